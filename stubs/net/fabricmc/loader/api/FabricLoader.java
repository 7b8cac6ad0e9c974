// Stand-in for the Fabric loader (written for this mod's build). load() does the loader's part once
// per JVM: it reads fabric.mod.json from the classpath, creates each "main" entrypoint and calls its
// onInitialize(). The config folder is <game folder>/config.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public static synchronized void load(Path gameDir) throws Exception {
        if (instance != null) return;
        instance = new FabricLoader(gameDir);
        try (Reader r = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            for (JsonElement main : JsonParser.parseReader(r).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }
}
