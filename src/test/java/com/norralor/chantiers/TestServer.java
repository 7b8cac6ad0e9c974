package com.norralor.chantiers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norralor.salary.api.DynastySalaryAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import standin.StandInServer;

/**
 * Loads the mod once per JVM (as the loader does), then runs a stand-in server on a world folder with
 * Alice (a client) and Lumen (a builder) online.
 */
final class TestServer {
    static final Path GAME = boot();

    final Path world;
    StandInServer s;
    class_3222 alice;
    class_3222 lumen;

    TestServer(Path world) {
        this.world = world;
        DynastySalaryAPI.setJob(StandInServer.uuid("Lumen"), "builder");
        start();
    }

    private static Path boot() {
        try {
            Path game = Files.createTempDirectory("chantiers-game");
            FabricLoader.load(game);
            return game;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void start() {
        s = StandInServer.start(world);
        alice = s.join("Alice");
        lumen = s.join("Lumen");
    }

    /** Runs a command line as the player (null: the console); returns what that source received. */
    String run(class_3222 player, String command) {
        s.server.method_3760().method_14571().forEach(p -> p.received.clear());
        s.console.received.clear();
        s.run(player == null ? null : player.method_5477().getString(), command);
        return player == null ? s.console.received.stream().map(Object::toString).collect(Collectors.joining("\n"))
                : said(player);
    }

    /** What the player received since the last run, buttons shown with their commands. */
    static String said(class_3222 player) {
        return player.received.stream().map(Object::toString).collect(Collectors.joining("\n"));
    }

    /** Chantier #id as saved in the world's chantiers.json. */
    JsonObject chantier(int id) throws Exception {
        JsonObject root = JsonParser.parseString(Files.readString(
                world.resolve("dynasty_chantiers").resolve("chantiers.json"))).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("chantiers")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    String status(int id) throws Exception {
        return chantier(id).get("statut").getAsString();
    }
}
