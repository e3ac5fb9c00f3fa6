// Stand-in for torsarel_api, the mod that torsarel_api_for_ac plugs into (its maker's other mod,
// which may not be fetched), written from that mod's calls alone: its logger and its API object.
package org.torsarel.torsarel_api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Torsarel_api {
    public static final Logger LOGGER = LoggerFactory.getLogger("torsarel_api");
    private static final torsarel_api_main API = new torsarel_api_main();

    /** The API object: its public getValue(String) reads a config value. */
    public static torsarel_api_main getAPI() {
        return API;
    }
}
