/*
 * Drives the mod class torsarel_api through whole game launches and checks what ends up on disk.
 * Before each test, System.err is redirected into a buffer, and the API's system properties and
 * the mod's useNewStructuresType flag are reset. Each test then launches a fresh folder through
 * GameLauncher, which constructs the mod, posts config loading, and writes every registered mod's
 * JSON answers as a datapack. The assertions read the generated TOML config and datapack files
 * back, or call the mod's static methods directly. Mod settings live in static fields and outlast
 * each test, so any test that relaunches or edits them resets what it depends on.
 */
package org.torsarel.torsarel_api_for_ac;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.fml.GameLauncher;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.torsarel.torsarel_api.torsarel_api_main;

/** Runs the mod as the launcher in stubs/ runs it, in game folders under target/. */
class torsarel_apiTest {
    /**
     * Folder inside a game folder where GameLauncher writes the answers for the mod id
     * abandoned_cabins, the id that loadWithApiCreatesConfigAndRegisters expects to be registered.
     */
    private static final String DATA = "datapack/data/abandoned_cabins/";
    /**
     * Buffer that receives everything written to System.err during a test; every assertion on log
     * text searches it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * The real error stream, kept so that restoreLog can put it back after each test.
     */
    private final PrintStream err = System.err;

    @BeforeEach
    void resetSettingsAndCaptureLog() {
        // Autoflush pushes each printed line into the buffer at once, so a log read straight after
        // a call already holds that call's output.
        System.setErr(new PrintStream(log, true));
        // With these properties cleared, the stub API falls back to en_us, version 2 and debug
        // off.
        System.clearProperty("torsarel_api.language");
        System.clearProperty("torsarel_api.version");
        System.clearProperty("torsarel_api.debug");
        // The flag is static and survives from one test to the next, so it is cleared here before
        // any launch.
        torsarel_api.useNewStructuresType = false;
    }

    @AfterEach
    void restoreLog() {
        System.setErr(err);
    }

    /** Starts a new game in target/games/name, with the given config file if not null. */
    private Path launch(String name, String config, boolean withApi) throws Exception {
        Path game = Path.of("target/games", name);
        // Removes any leftovers from an earlier run so that the existence checks only see files
        // written by this launch.
        if (Files.exists(game)) {
            try (Stream<Path> files = Files.walk(game)) {
                // Reverse order sorts children before their parent directories, so each directory
                // is already empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        // A config written before launch is what createConfig reads, and any key it leaves out
        // gets its default.
        if (config != null) {
            Files.createDirectories(game.resolve("config"));
            Files.writeString(game.resolve("config/AbandonedCabins.toml"), config);
        }
        // The API counts as loaded only when withApi is true.
        GameLauncher.launch(game, withApi);
        return game;
    }

    private static JsonObject json(Path game, String path) throws Exception {
        // Fails with an exception if the file was never written or its top level is not a JSON
        // object.
        return JsonParser.parseString(Files.readString(game.resolve(DATA + path))).getAsJsonObject();
    }

    private static int biomes(Path game, String cabin) throws Exception {
        // A structure whose biomes array is empty is how the tests recognise that the structure
        // has been turned off.
        return json(game, "worldgen/structure/" + cabin + ".json").getAsJsonArray("biomes").size();
    }

    @Test
    void loadWithApiCreatesConfigAndRegisters() throws Exception {
        // With no config given, every value comes from its default.
        Path game = launch("with_api", null, true);
        String config = Files.readString(game.resolve("config/AbandonedCabins.toml"));
        for (String line : List.of("DisableStructures = false", "EnableTemplateStructures = true",
                "#-----abandoned_cabin Settings", "#-----regular_cabin Settings", "#Turn off all structures?",
                "abandoned_cabinSpawning = true", "regular_cabinSpacing = 100", "regular_cabinSeparation = 60",
                "abandoned_cabinBiomes = [\"old_growth_pine_taiga\", \"old_growth_spruce_taiga\", \"taiga\", \"snowy_taiga\"]")) {
            // The expected lines write section headings with a short run of dashes, and the
            // replace turns it into the long run used in the generated file.
            assertTrue(config.contains(line.replace("-----", "--------------------------------------------")), line);
        }
        // GameLauncher later loads this registered class name reflectively and makes the datapack
        // calls on it.
        assertEquals(torsarel_api.class, Class.forName(torsarel_api_main.getMods().get("abandoned_cabins")));
    }

    @Test
    void loadWithoutApiLogsAndDoesNothing() throws Exception {
        Path game = launch("without_api", null, false);
        // Without the API, the mod is expected to log this message and then create no config,
        // write no data and register nothing.
        assertTrue(log.toString().contains("mod torsarel_api is not loaded."));
        assertFalse(Files.exists(game.resolve("config/AbandonedCabins.toml")));
        assertFalse(Files.exists(game.resolve(DATA + "worldgen/structure/abandoned_cabin.json")));
        assertTrue(torsarel_api_main.getMods().isEmpty());
    }

    @Test
    void loadedConfigIsApplied() throws Exception {
        System.setProperty("torsarel_api.debug", "true");
        // Both switches are flipped, so both cabins are expected to end up with no biomes.
        Path game = launch("disabled", "DisableStructures = true\nEnableTemplateStructures = false\n", true);
        assertEquals(0, biomes(game, "abandoned_cabin"));
        assertEquals(0, biomes(game, "regular_cabin"));
        assertTrue(torsarel_api.debugMode);
        assertFalse(torsarel_api.spawnTemplateStructures);
        // Per-file log lines appear only while debug mode is on; the second launch checks that
        // they are gone.
        assertTrue(log.toString().contains("[torsarel_api_for_ac] getJsonMethod for"));

        // Another mod's config event changes nothing.
        torsarel_api.spawnStructures = true;
        // The context from the last launch is still current, and its listener should skip any
        // config whose mod id is not its own. That is why spawnStructures stays true, even though
        // the loaded file disables structures.
        FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(new ModConfig("other_mod")));
        assertTrue(torsarel_api.spawnStructures);

        System.clearProperty("torsarel_api.debug");
        log.reset();
        // Only one cabin is turned off here: regular_cabin keeps its 4 default biomes while
        // abandoned_cabin gets none.
        game = launch("one_cabin_off", "abandoned_cabinSpawning = false\n", true);
        assertEquals(0, biomes(game, "abandoned_cabin"));
        assertEquals(4, biomes(game, "regular_cabin"));
        assertFalse(torsarel_api.debugMode);
        assertFalse(log.toString().contains("getJsonMethod"));
        assertTrue(torsarel_api.spawnStructures);
    }

    @Test
    void descriptionsFollowTheApiLanguage() throws Exception {
        System.setProperty("torsarel_api.language", "ru_ru");
        Path game = launch("russian", null, true);
        // The config comments are written in the language the API reports at the moment the config
        // is created.
        assertTrue(Files.readString(game.resolve("config/AbandonedCabins.toml")).contains("#Выключить все структуры?"));

        // Setting the field directly changes later getText lookups without a new launch.
        torsarel_api.language = "it_it";
        assertEquals("Rimuovere ogni struttura?", torsarel_api.getText("description4"));
        torsarel_api.language = "de_de";
        // A language with no translation falls back to the English text.
        assertEquals("Turn off all structures?", torsarel_api.getText("description4"));
        // An unknown key comes back unchanged.
        assertEquals("description7", torsarel_api.getText("description7"));
    }

    @Test
    void resourceQueriesAreAnswered() throws Exception {
        Path game = launch("resources", null, true);
        // Every file listed for every folder must exist on disk, which shows the launcher found it
        // listened and wrote its JSON.
        for (String folder : torsarel_api.getResources()) {
            List<String> files = torsarel_api.handleResource(folder);
            assertEquals(List.of(folder + "/abandoned_cabin.json", folder + "/regular_cabin.json"), files);
            for (String file : files) {
                assertTrue(Files.exists(game.resolve(DATA + file)), file);
            }
        }
        assertEquals(3, torsarel_api.getResources().size());
        // A folder that the mod does not serve yields an empty list, and a file it does not know
        // is not listened.
        assertEquals(List.of(), torsarel_api.handleResource("worldgen/biome"));
        assertFalse(torsarel_api.isResourceListened("worldgen/structure/other_cabin.json"));
    }

    @Test
    void worldgenJsonFollowsTheConfig() throws Exception {
        // Spacing and separation come from the config, while the salts checked below are fixed per
        // cabin and stay the same.
        Path game = launch("json", "abandoned_cabinSpacing = 200\nabandoned_cabinSeparation = 50\n", true);
        JsonObject placement = json(game, "worldgen/structure_set/abandoned_cabin.json").getAsJsonObject("placement");
        assertEquals(200, placement.get("spacing").getAsInt());
        assertEquals(50, placement.get("separation").getAsInt());
        assertEquals(1113151588, placement.get("salt").getAsInt());
        assertEquals(737847245, json(game, "worldgen/structure_set/regular_cabin.json")
                .getAsJsonObject("placement").get("salt").getAsInt());

        JsonObject pool = json(game, "worldgen/template_pool/regular_cabin.json");
        assertEquals("abandoned_cabins:regular_cabin", pool.get("name").getAsString());
        JsonObject element = pool.getAsJsonArray("elements").get(0).getAsJsonObject().getAsJsonObject("element");
        assertEquals("abandoned_cabins:regularcabin3", element.get("location").getAsString());
        assertEquals("minecraft:block_ignore", element.getAsJsonObject("processors").getAsJsonArray("processors")
                .get(0).getAsJsonObject().get("processor_type").getAsString());
        assertEquals("abandoned_cabins:abandanedcabin3", json(game, "worldgen/template_pool/abandoned_cabin.json")
                .getAsJsonArray("elements").get(0).getAsJsonObject().getAsJsonObject("element").get("location").getAsString());

        JsonObject structure = json(game, "worldgen/structure/abandoned_cabin.json");
        // With the default API version 2, structures use the API's own type.
        assertEquals("torsarel_api:torsarel_structures_extra", structure.get("type").getAsString());
        assertEquals("abandoned_cabins:abandoned_cabin", structure.get("start_pool").getAsString());
        // getJson answers null for a path it does not serve.
        assertNull(torsarel_api.getJson("worldgen/structure/other_cabin.json"));

        // Cleared again, as the before-each step does, so that only the version property differs
        // between the two launches.
        torsarel_api.useNewStructuresType = false;
        System.setProperty("torsarel_api.version", "1");
        game = launch("json_version_1", null, true);
        // Under API version 1 the same structure falls back to the vanilla jigsaw type.
        assertEquals("minecraft:jigsaw", json(game, "worldgen/structure/regular_cabin.json").get("type").getAsString());
    }

    @Test
    void debugLogsKnownTypesOnly() {
        // Called directly with no launch; each known type logs at its matching level through the
        // torsarel_api logger.
        torsarel_api.Debug("first", "info");
        torsarel_api.Debug("second", "warn");
        torsarel_api.Debug("third", "error");
        torsarel_api.Debug("fourth", "trace");
        String text = log.toString();
        assertTrue(text.contains("INFO torsarel_api - [torsarel_api_for_ac] first"), text);
        assertTrue(text.contains("WARN torsarel_api - [torsarel_api_for_ac] second"), text);
        assertTrue(text.contains("ERROR torsarel_api - [torsarel_api_for_ac] third"), text);
        // A type other than info, warn or error is dropped without any output.
        assertFalse(text.contains("fourth"), text);
    }
}
