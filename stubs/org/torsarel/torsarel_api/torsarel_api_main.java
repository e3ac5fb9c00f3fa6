// Stand-in for torsarel_api, the mod that torsarel_api_for_ac plugs into (its maker's other mod,
// which may not be fetched), written from that mod's calls alone: the API's settings, the TOML
// configs it keeps for mods, and the mods registered with it.
package org.torsarel.torsarel_api;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.events.Comment;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class torsarel_api_main {
    private static Path configDir = Path.of("config");
    private static final Map<String, Object> values = new HashMap<>();
    private static final Map<String, String> mods = new LinkedHashMap<>();

    /** Starts the API with the game: configs go to configDir, and nothing is held or registered. */
    public static void start(Path dir) {
        configDir = dir;
        values.clear();
        mods.clear();
    }

    public static String getLanguage() {
        return System.getProperty("torsarel_api.language", "en_us");
    }

    public static int getVersion() {
        return Integer.getInteger("torsarel_api.version", 2);
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("torsarel_api.debug");
    }

    /**
     * Each entry is [type, description, default, min, max]. A Comment entry is a section heading,
     * written above the entries that follow it. A missing value, one of another type, or an
     * Integer outside min..max becomes the default.
     */
    public static void createConfig(String modId, String configName, FMLJavaModLoadingContext context,
                                    Map<String, List<Object>> params) {
        configDir.toFile().mkdirs();
        try (CommentedFileConfig file = CommentedFileConfig.builder(configDir.resolve(configName + ".toml"))
                .preserveInsertionOrder().build()) {
            file.load();
            String heading = null;
            for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
                String key = entry.getKey();
                List<Object> param = entry.getValue();
                Class<?> type = (Class<?>) param.get(0);
                if (type == Comment.class) {
                    heading = (String) param.get(1);
                    continue;
                }
                Object value = file.get(key);
                if (!type.isInstance(value) || type == Integer.class
                        && ((Integer) value < (Integer) param.get(3) || (Integer) value > (Integer) param.get(4))) {
                    value = param.get(2);
                }
                file.set(key, value);
                file.setComment(key, heading == null ? (String) param.get(1) : heading + "\n" + param.get(1));
                heading = null;
                values.put(modId + ":" + key, value);
            }
            file.save();
        }
        context.registerConfig();
    }

    /** The held value of "modId:key". */
    public static Object getValue(String key) {
        return values.get(key);
    }

    public static void registerMod(String modId, String className) {
        mods.put(modId, className);
    }

    /** The registered mods: mod id to the name of the class that answers the API's calls. */
    public static Map<String, String> getMods() {
        return mods;
    }
}
