/*
 * Adapts the abandoned_cabins structures to the torsarel_api library. At construction it fills
 * translated config descriptions, looks up the API, creates a config under abandoned_cabins and
 * registers this class by its full name. The static methods then answer resource lookups by path.
 * getResources and handleResource name the worldgen folders and JSON files this class supplies,
 * isResourceListened filters exact file paths, and getJson builds each file's text from config
 * values read through getValueMethod. Static fields carry state between these steps: language, the
 * debug flag, whether structures spawn and which structure type to emit, set first in the
 * constructor and then in onConfigLoaded.
 */
package org.torsarel.torsarel_api_for_ac;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.events.Comment;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.torsarel.torsarel_api.Torsarel_api;
import org.torsarel.torsarel_api.torsarel_api_main;
import org.slf4j.Logger;

@Mod("torsarel_api_for_ac") // Набор информации о этом файле


//
// ВНИМАНИЕ: данный файл нельзя переименовывать и перемещать в другие директории
//
public class torsarel_api {
    // Составные части
    public static final String MODID = "torsarel_api_for_ac";
    /**
     * Namespace for everything this class builds: config values are read as originalMODID:name,
     * and structure, start pool and template pool ids are prefixed with it, while MODID tags log
     * lines and filters config load events.
     */
    public static final String originalMODID = "abandoned_cabins";
    /**
     * Passed to torsarel_api_main.createConfig as the config's name; inside createStructureSetJson
     * a parameter with the same name hides this field.
     */
    public static final String configName = "AbandonedCabins";
    /**
     * Fully qualified name of this class, handed to torsarel_api_main.registerMod, so it must
     * match the package and class name above.
     */
    public static final String modMainFile = "org.torsarel.torsarel_api_for_ac.torsarel_api";


    // Дополнительные функции
    private static final Gson GSON = new Gson();
    /**
     * Shares the library's logger; Debug adds a [torsarel_api_for_ac] prefix to each message it
     * writes.
     */
    private static final Logger LOGGER = Torsarel_api.LOGGER;
    /**
     * Holds whatever Torsarel_api.getAPI returns; stays null unless torsarel_api is loaded.
     */
    public static Object TorsarelAPInstance = null;

    /**
     * Reflected getValue(String) of the API object's runtime class, looked up once in the
     * constructor.
     */
    public static Method getValue = null;

    // Значения конфигурации
    public static boolean debugMode = true;
    /**
     * Cleared when the config's DisableStructures is true; getJson then gives both structures an
     * empty biome list.
     */
    public static boolean spawnStructures = true;
    public static boolean spawnTemplateStructures = true;
    /**
     * Set to true in the constructor when the API version is 2 or higher; createStructureJson then
     * writes customStructuresType instead of minecraft:jigsaw.
     */
    public static boolean useNewStructuresType = false;
    public static String customStructuresType = "torsarel_api:torsarel_structures_extra";
    public static boolean extendedConfigVersion = false;


    // Языки (переводы)
    public static String language = "en_us";
    /**
     * Maps a language code to its key-to-text map, filled in the constructor. Because these maps
     * are static, a second construction overwrites the same keys rather than adding new ones.
     */
    public static final Map<String, Map<String, String>> translations = new HashMap<>();
    public static final Map<String, String> enTranslations = new HashMap<>();
    public static final Map<String, String> ruTranslations = new HashMap<>();
    public static final Map<String, String> itTranslations = new HashMap<>();


    // Ресурсы, которые надо возвращать из события
    public static List<String> listOfResources = List.of(
        "worldgen/structure",
        "worldgen/structure_set",
        "worldgen/template_pool"
    );
    /**
     * Exact file paths isResourceListened accepts; they are the same six paths handleResource
     * returns and getJson has cases for, so a new structure needs an entry in all three places.
     */
    public static List<String> listOfResourcesToReturn = List.of(
        "worldgen/structure/abandoned_cabin.json",
        "worldgen/structure/regular_cabin.json",
        "worldgen/structure_set/abandoned_cabin.json",
        "worldgen/structure_set/regular_cabin.json",
        "worldgen/template_pool/abandoned_cabin.json",
        "worldgen/template_pool/regular_cabin.json"

    );
    // Значения структуры abandoned_cabin
    public static final String abandoned_cabinStructureName = "abandoned_cabins:abandanedcabin3";
    /**
     * Written as the placement salt in this structure's structure set JSON by getJson.
     */
    public static final int abandoned_cabinStructureSalt = 1113151588;
    public static final int abandoned_cabinStructureSize = 1;
    public static final int abandoned_cabinStructureMaxDistance = 64;
    public static final String abandoned_cabinStructureStep = "surface_structures";
    public static final String abandoned_cabinStructureAdaptation = "beard_box";
    public static final int abandoned_cabinStructureStartHeight = 0;
    public static final String abandoned_cabinStructureStartProject = "WORLD_SURFACE_WG";
    // Значения структуры regular_cabin
    public static final String regular_cabinStructureName = "abandoned_cabins:regularcabin3";
    /**
     * Same role for regular_cabin; the two salts differ, so the two structure sets get separate
     * placement salts.
     */
    public static final int regular_cabinStructureSalt = 737847245;
    public static final int regular_cabinStructureSize = 1;
    public static final int regular_cabinStructureMaxDistance = 64;
    public static final String regular_cabinStructureStep = "surface_structures";
    public static final String regular_cabinStructureAdaptation = "beard_box";
    public static final int regular_cabinStructureStartHeight = 0;
    public static final String regular_cabinStructureStartProject = "WORLD_SURFACE_WG";



    // Логика модификации (инициализация и константы)
    public torsarel_api()
    {
        // The mod event bus from this context receives the config listener, while the game-wide
        // Forge bus gets this instance itself.
        final FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        final IEventBus bus = context.getModEventBus();
        MinecraftForge.EVENT_BUS.register(this);
        bus.addListener(this::onConfigLoaded);

        // Default translations
        // English translations
        enTranslations.put("description1", "Average distance between two neighboring generation attempts.");
        enTranslations.put("description2", "Minimum distance between two neighboring attempts.");
        enTranslations.put("description3", "Defines the list of biomes where this structure can spawn.");
        enTranslations.put("description4", "Turn off all structures?");
        enTranslations.put("description5", "Whether the structure will appear.");
        enTranslations.put("description6", "Include undefined structures. (structures that originally had only a template or the author did not add their appearance)");
        // These two keys map to themselves in every language, so getText returns the key text just
        // as it would for a missing key.
        enTranslations.put("description:enable_regular_structures", "description:enable_regular_structures");
        enTranslations.put("description:use_custom_structure_type", "description:use_custom_structure_type");

        // Russian translations
        ruTranslations.put("description1", "Среднее расстояние между двумя соседними попытками генерации.");
        ruTranslations.put("description2", "Минимальное расстояние между двумя соседними попытками.");
        ruTranslations.put("description3", "Биомы в которых будут появляться эта структура.");
        ruTranslations.put("description4", "Выключить все структуры?");
        ruTranslations.put("description5", "Будет ли появляться структура.");
        ruTranslations.put("description6", "Включить недобавленные структуры. (структуры у которых изначально была только заготовка или автор не добавил их появление)");
        ruTranslations.put("description:enable_regular_structures", "description:enable_regular_structures");
        ruTranslations.put("description:use_custom_structure_type", "description:use_custom_structure_type");

        // Italian translations
        itTranslations.put("description1", "Distanza media tra due tentativi di generazione ravvicinati.");
        itTranslations.put("description2", "Distanza minima tra due tentativi di generazione ravvicinati.");
        itTranslations.put("description3", "Definisce la lista di biomi dove puo generarsi questa struttura.");
        itTranslations.put("description4", "Rimuovere ogni struttura?");
        itTranslations.put("description5", "Definisce se la struttura apparirà.");
        itTranslations.put("description6", "Includere strutture indefinite (Strutture che originalmente erano solo template o che lo sviluppatore non ne ha aggiunto l'apparizione)");
        itTranslations.put("description:enable_regular_structures", "description:enable_regular_structures");
        itTranslations.put("description:use_custom_structure_type", "description:use_custom_structure_type");


        // Register languages
        translations.put("en_us", enTranslations);
        translations.put("ru_ru", ruTranslations);
        translations.put("it_it", itTranslations);

        // Загрузка доп. модов
        // Загрузка torsarel_api
        if (ModList.get().isLoaded("torsarel_api"))
        {
            // Запись в консоль. Mod found
            if (debugMode) Debug("mod torsarel_api is founded. access to API...");
            // Получение доступа к API
            TorsarelAPInstance = Torsarel_api.getAPI();
        }
        else LOGGER.error("mod torsarel_api is not loaded.");

        // Stays null when torsarel_api is absent. Then no config is created and the mod is never
        // registered; only the error above is logged.
        if (TorsarelAPInstance != null)
        {
            try
            {
                // getMethod only finds a public getValue(String); if it is absent, the catch below
                // turns NoSuchMethodException into a RuntimeException and mod construction fails.
                getValue = TorsarelAPInstance.getClass().getMethod("getValue", String.class);
                // Replaces the en_us default before createConfig calls getText, so the config
                // descriptions come out in the API's language.
                language = torsarel_api_main.getLanguage();

                // Custom structures type
                int apiVersion = torsarel_api_main.getVersion();
                // Logged without checking debugMode, which still holds its default true at this
                // point.
                Debug("API version is " + apiVersion);
                // Example: version 1 keeps minecraft:jigsaw; version 2 or 3 makes
                // createStructureJson write customStructuresType.
                if (apiVersion >= 2)
                {
                    useNewStructuresType = true;
                }
            }
            catch (NoSuchMethodException e)
            {
                throw new RuntimeException("Error: " + e);
            }

            // Запись в консоль. Mod torsarel_api_for_ac is loaded
            Debug("Mod torsarel_api_for_ac (abandoned_cabins) is loaded");

            createConfig();
            // registerMod does not use its context argument; it passes originalMODID and
            // modMainFile to the library.
            registerMod(context);
        }
    }
    /**
     * Runs on the mod event bus whenever a config finishes loading; the id check skips configs
     * belonging to other mods.
     */
    public void onConfigLoaded(final ModConfigEvent.Loading event)
    {
        if (event.getConfig().getModId().equals(MODID))
        {
            // Replaces the default true with the library's debug setting.
            debugMode = torsarel_api_main.isDebugMode();
            // DisableStructures is inverted, so true in the config means spawnStructures is false.
            // Both values must be Booleans, since the casts unbox them; the defaults false and
            // true leave structures and template structures on.
            spawnStructures = !(boolean) getValueMethod("DisableStructures");
            spawnTemplateStructures = (boolean) getValueMethod("EnableTemplateStructures");

            // Запись в консоль. Debug mode enabled.
            if (debugMode)
            Debug("debug mode enabled.");
        }
    }

    // Вспомогательные методы
    // Создание конфигурации
    public void createConfig()
    {
        // Fetched again here to hand to torsarel_api_main.createConfig.
        final FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();

        // Создаем LinkedHashMap для хранения параметров конфигурации
        Map<String, List<Object>> configParams = new LinkedHashMap<>();

        // non-structure Section (Section: [Top-Level])
        configParams.put("DisableStructures", Arrays.asList(Boolean.class, getText("description4"), false, null, null));
        // A LinkedHashMap keeps insertion order, so entries reach createConfig in the order
        // written: top-level flags, then each structure's comment line and settings. Each value is
        // a five-element list of type, description, default and two more slots.
        configParams.put("EnableTemplateStructures", Arrays.asList(Boolean.class, getText("description6"), true, null, null));

        // Comment
        configParams.put("abandoned_cabinComment", Arrays.asList(Comment.class, "--------------------------------------------abandoned_cabin Settings--------------------------------------------", null, null, null));

        // abandoned_cabin
        configParams.put("abandoned_cabinSpawning", Arrays.asList(Boolean.class, getText("description5"), true, null, null));
        // Integer entries carry 0 and 4096 in the last two slots, and other types carry null.
        // Spacing defaults to 100 and separation to 60, the values createStructureSetJson later
        // reads back.
        configParams.put("abandoned_cabinSpacing", Arrays.asList(Integer.class, getText("description1"), 100, 0, 4096));
        configParams.put("abandoned_cabinSeparation", Arrays.asList(Integer.class, getText("description2"), 60, 0, 4096));
        // Biome names are plain strings such as taiga; getJson passes the list read back from the
        // config to createStructureJson, which quotes each name unchanged.
        configParams.put("abandoned_cabinBiomes", Arrays.asList(List.class, getText("description3"), List.of("old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga", "snowy_taiga"), null, null));

        // Comment
        configParams.put("regular_cabinComment", Arrays.asList(Comment.class, "--------------------------------------------regular_cabin Settings--------------------------------------------", null, null, null));

        // regular_cabin
        configParams.put("regular_cabinSpawning", Arrays.asList(Boolean.class, getText("description5"), true, null, null));
        // The regular_cabin keys use the same structure-name prefix, so createStructureSetJson can
        // form regular_cabinSpacing and regular_cabinSeparation from the name alone.
        configParams.put("regular_cabinSpacing", Arrays.asList(Integer.class, getText("description1"), 100, 0, 4096));
        configParams.put("regular_cabinSeparation", Arrays.asList(Integer.class, getText("description2"), 60, 0, 4096));
        configParams.put("regular_cabinBiomes", Arrays.asList(List.class, getText("description3"), List.of("old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga", "snowy_taiga"), null, null));

        // Registered under originalMODID, the same prefix getValueMethod puts in front of every
        // key.
        torsarel_api_main.createConfig(originalMODID, configName, context, configParams);
    }
    public void registerMod(FMLJavaModLoadingContext context)
    {
        torsarel_api_main.registerMod(originalMODID, modMainFile);
    }
    // Методы-контроллеры
    // Controller that return translation by code (English include).
    public static String getText(String key)
    {
        // Получаем Map для текущего языка
        Map<String, String> selectedTranslations = translations.getOrDefault(language, enTranslations);
        // Возвращаем перевод или ключ, если перевод отсутствует
        return selectedTranslations.getOrDefault(key, key);
    }
    // Return value
    public static Object getValueMethod(String varName){return getValueMethod(varName, originalMODID);}
    /**
     * Builds the key as modID:varName, e.g. getValueMethod("DisableStructures") asks for
     * abandoned_cabins:DisableStructures. The result's type depends on the config entry, so
     * callers cast it.
     */
    public static Object getValueMethod(String varName, String modID){return torsarel_api_main.getValue(modID + ":" + varName);}

    // Return Resources name (worldgen/structure)
    public static List<String> getResources()
    {
        // Directory prefixes only; handleResource expands each one to its two JSON file paths.
        return listOfResources;
    }
    public static JsonObject createElement(String location)
    {
        // Builds the single template pool entry: weight 100, a rigid single_pool_element at the
        // given location, and a block_ignore processor listing minecraft:structure_block, so those
        // blocks are dropped when the template is placed.
        JsonObject element = new JsonObject();
        // Weight only counts relative to other entries, and createTemplatePoolJson puts just this
        // one in the pool.
        element.addProperty("weight", 100);

        JsonObject elementDetails = new JsonObject();
        elementDetails.addProperty("element_type", "minecraft:single_pool_element");
        elementDetails.addProperty("location", location);
        elementDetails.addProperty("projection", "rigid");

        // Создаем массив блоков
        JsonArray blocks = new JsonArray();
        JsonObject structureBlock = new JsonObject();
        structureBlock.addProperty("Name", "minecraft:structure_block");
        blocks.add(structureBlock);

        // Создаем массив процессоров
        JsonArray processorArray = new JsonArray();
        JsonObject processor = new JsonObject();
        processor.addProperty("processor_type", "minecraft:block_ignore");
        processor.add("blocks", blocks);
        processorArray.add(processor);
        // Создаем процессоры
        JsonObject processors = new JsonObject();
        // The processor list sits in an object under processors, and that object goes under the
        // element's own processors key, giving processors.processors in the output.
        processors.add("processors", processorArray);
        elementDetails.add("processors", processors);
        element.add("element", elementDetails);
        return element;
    }
    public static boolean isResourceListened(String path)
    {
        // Exact string match: a directory such as worldgen/structure does not match, only the six
        // listed file paths.
        return listOfResourcesToReturn.contains(path);
    }
    // Handle resources (to patch)
    public static List<String> handleResource(String path)
    {
        // Unknown paths get this empty list back, not null.
        List<String> data = new ArrayList<>();
        if (path.equals("worldgen/structure_set"))
        {
            data.add("worldgen/structure_set/abandoned_cabin.json");
            data.add("worldgen/structure_set/regular_cabin.json");
        }
        else if (path.equals("worldgen/structure"))
        {
            data.add("worldgen/structure/abandoned_cabin.json");
            data.add("worldgen/structure/regular_cabin.json");
        }
        else if (path.equals("worldgen/template_pool"))
        {
            data.add("worldgen/template_pool/abandoned_cabin.json");
            data.add("worldgen/template_pool/regular_cabin.json");
        }
        // Example: worldgen/structure yields [worldgen/structure/abandoned_cabin.json,
        // worldgen/structure/regular_cabin.json].
        if (debugMode) Debug("handle resource: input: " + path + ", output: " + data + " (" + MODID + ")");
        return data;
    }
    // Return Json (Structure set, structure, template_pool)
    public static String getJson(String jsonFileName)
    {
        // Запись в консоль. getJsonMethod for a structure
        if (debugMode) Debug("getJsonMethod for %s.".formatted(jsonFileName));

        // Paths other than the six cases return null. Structure and structure set files read the
        // config on each call, so their text reflects the values loaded at that moment.
        switch (jsonFileName) {
            case "worldgen/template_pool/abandoned_cabin.json":
                return createTemplatePoolJson("abandoned_cabin", abandoned_cabinStructureName);
            case "worldgen/structure/abandoned_cabin.json":
                List<String> biomes = List.of();
                // Both flags must be true; otherwise the structure keeps an empty list and its
                // JSON gets an empty biomes array.
                if (spawnStructures && (boolean) getValueMethod("abandoned_cabinSpawning"))
                {
                    // Unchecked cast: the config value is taken as List<String> without checking
                    // its elements.
                    biomes = (List<String>) getValueMethod("abandoned_cabinBiomes");
                }
                return createStructureJson(
                        "abandoned_cabin",
                        biomes);
            case "worldgen/structure_set/abandoned_cabin.json":
                return createStructureSetJson("abandoned_cabin", "abandoned_cabin", abandoned_cabinStructureSalt);
            case "worldgen/template_pool/regular_cabin.json":
                return createTemplatePoolJson("regular_cabin", regular_cabinStructureName);
            case "worldgen/structure/regular_cabin.json":
                // Reuses the biomes variable declared in the abandoned_cabin case, because all
                // cases share one scope. It must be assigned here, since that declaration's
                // initializer only runs on its own case.
                biomes = List.of();
                if (spawnStructures && (boolean) getValueMethod("regular_cabinSpawning"))
                {
                    biomes = (List<String>) getValueMethod("regular_cabinBiomes");
                }
                return createStructureJson(
                        "regular_cabin",
                        biomes);
            case "worldgen/structure_set/regular_cabin.json":
                return createStructureSetJson("regular_cabin", "regular_cabin", regular_cabinStructureSalt);
            default:
                return null;
        }
    }

    // Create Structure json
    public static String createStructureJson(String nameLocation, List<String> biomes)
    {
        String type = useNewStructuresType ?
                customStructuresType
                :
                "minecraft:jigsaw";
        // Joins names as quoted, comma-separated text; e.g. [taiga, snowy_taiga] becomes "taiga",
        // "snowy_taiga", with no comma after the last one.
        StringBuilder biomesJson = new StringBuilder();
        for (int i = 0; i < biomes.size(); i++)
        {
            biomesJson.append("\"").append(biomes.get(i)).append("\"");
            if (i < biomes.size() - 1)
            {
                biomesJson.append(", ");
            }
        }

        // formatted applies only to the first text block, because a method call binds tighter than
        // +; the biome list and closing text are appended unformatted. start_pool becomes e.g.
        // abandoned_cabins:abandoned_cabin, the id createTemplatePoolJson gives the pool.
        String data =
          """
          {
            "type": "%s",
            "start_pool": "%s:%s",
            "size": 1,
            "max_distance_from_center": 100,
            "spawn_overrides": {},
            "step": "surface_structures",
            "terrain_adaptation": "beard_box",
            "start_height": {
              "absolute": 0
            },
            "project_start_to_heightmap": "MOTION_BLOCKING",
            "biomes": [
          """.formatted(
                  type,
                  originalMODID,
                  nameLocation
            )
            + biomesJson
            +"""
              ],
              "use_expansion_hack": false
            }
            """;

        if (debugMode) Debug("createStructure by %s returns: ".formatted(MODID) + data);
        return data;
    }

    // Create StructureSet json
    public static String createStructureSetJson(String nameLocation, String configName, int salt)
    {
        // Spacing and separation are the config values printed through %s, 100 and 60 by default,
        // and the salt is the structure's fixed constant. The structure id takes the form
        // originalMODID:nameLocation, e.g. abandoned_cabins:regular_cabin.
        String data =
        """
        {
          "structures": [
            {
              "structure": "%s:%s",
              "weight": 1
            }
          ],
          "placement": {
            "type": "minecraft:random_spread",
            "spacing": %s,
            "separation": %s,
            "salt": %s
          }
        }
        """
                .formatted(
                        originalMODID, // Mod NAME
                        nameLocation, // Location of structure
                        getValueMethod(String.format("%sSpacing", configName)), // Spacing из конфигурации
                        getValueMethod(String.format("%sSeparation", configName)), // Separation из конфигурации
                        salt // Salt есть у каждой структуры уникальая
                );
        // The bracketed note names only the separation key.
        if (debugMode) Debug("createStructureSet by %s returns: ".formatted(MODID) + data + " [config: " + String.format("%sSeparation", configName) + " ]");
        return data;
    }
    public static String createTemplatePoolJson(String name, String structureName)
    {
        JsonObject root = new JsonObject();
        // Pool id is originalMODID:name, e.g. abandoned_cabins:regular_cabin, matching the
        // start_pool that createStructureJson writes.
        root.addProperty("name", String.format("%s:%s", originalMODID, name));
        root.addProperty("fallback", "minecraft:empty");

        JsonArray elements = new JsonArray();
        elements.add(createElement(structureName));
        root.add("elements", elements);
        // Gson writes compact JSON with no added whitespace.
        return GSON.toJson(root);
    }

    // Debug
    public static void Debug(String msg, String type)
    {
        // Any type other than info, warn or error logs nothing.
        if (type.equals("info"))
        LOGGER.info("[%s] %s".formatted(MODID, msg));
        else if (type.equals("warn"))
        LOGGER.warn("[%s] %s".formatted(MODID, msg));
        else if (type.equals("error"))
        LOGGER.error("[%s] %s".formatted(MODID, msg));
    }
    /**
     * Always logs at info; callers that want the message to be optional check debugMode first.
     */
    public static void Debug(String msg){Debug(msg, "info");}
}
