// Stand-in for the game: starts torsarel_api_for_ac as Forge does, then makes the calls that
// torsarel_api makes on each mod registered with it and writes the answers as a datapack.
// Arguments: [game folder, default run] [--without-torsarel-api]
package net.minecraftforge.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.torsarel.torsarel_api.torsarel_api_main;

public class GameLauncher {
    public static final String MOD_CLASS = "org.torsarel.torsarel_api_for_ac.torsarel_api";

    public static void main(String[] args) throws Exception {
        List<String> list = List.of(args);
        String game = list.stream().filter(arg -> !arg.startsWith("--")).findFirst().orElse("run");
        launch(Path.of(game), !list.contains("--without-torsarel-api"));
    }

    public static void launch(Path game, boolean withApi) throws Exception {
        // The mod class is fixed by name here, whereas Forge finds mod classes by scanning the
        // loaded jars for the @Mod annotation; the annotation's value still supplies the mod id.
        Class<?> modClass = Class.forName(MOD_CLASS);
        String modId = modClass.getAnnotation(Mod.class).value();
        ModList.set(new ModList(withApi ? Set.of(modId, "torsarel_api") : Set.of(modId)));
        torsarel_api_main.start(game.resolve("config"));

        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
        FMLJavaModLoadingContext.set(context);
        modClass.getConstructor().newInstance();
        for (ModConfig config : context.getConfigs()) {
            context.getModEventBus().post(new ModConfigEvent.Loading(config));
        }

        for (Map.Entry<String, String> mod : torsarel_api_main.getMods().entrySet()) {
            Class<?> api = Class.forName(mod.getValue());
            Path data = game.resolve("datapack/data").resolve(mod.getKey());
            for (Object folder : (List<?>) api.getMethod("getResources").invoke(null)) {
                for (Object path : (List<?>) api.getMethod("handleResource", String.class).invoke(null, folder)) {
                    if ((boolean) api.getMethod("isResourceListened", String.class).invoke(null, path)) {
                        Path file = data.resolve((String) path);
                        Files.createDirectories(file.getParent());
                        Files.writeString(file, (String) api.getMethod("getJson", String.class).invoke(null, path));
                        System.out.println(file);
                    }
                }
            }
        }
    }
}
