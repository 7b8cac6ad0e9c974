/*
 * Loads the tunable settings (suggested chantier types, expiration delay, builder and client caps)
 * from a JSON file in the Fabric config folder into public static fields that other code reads
 * directly on each use. On first run, when the file is absent, it writes the current defaults out
 * instead of reading anything. On later runs each key that is present overrides its field, and
 * absent keys keep their current value. Any parse or I/O error is logged and leaves the fields as
 * they were. Numbers are clamped to at least 0, where 0 means unlimited or never.
 */
package com.norralor.chantiers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Paramètres modifiables : config/dynasty_chantiers/config.json */
public final class ChantierConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyChantiers/Config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Types de chantier suggérés par l'autocomplétion. */
    public static List<String> types = defaultTypes();
    /** Minutes avant qu'une commande sans réponse du builder expire. 0 = jamais. */
    public static int expirationMinutes = 24 * 60;
    /** Chantiers actifs maximum par builder. 0 = illimité. */
    public static int maxChantiersParBuilder = 3;
    /** Commandes ouvertes maximum par client. 0 = illimité. */
    public static int maxCommandesParClient = 3;

    private ChantierConfig() {
    }

    /**
     * Wraps the immutable List.of in an ArrayList, so the default is a mutable list, like the one
     * load builds.
     */
    private static List<String> defaultTypes() {
        return new ArrayList<>(List.of("Maison", "Boutique", "Taverne", "Ferme", "Tour", "Pont", "Muraille",
                "Temple", "Jardin", "Écurie", "Atelier", "Décoration intérieure"));
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("dynasty_chantiers").resolve("config.json");
    }

    public static void load() {
        Path f = file();
        try {
            // First-run path: creates the parent folders, writes the defaults and returns without
            // reading, so every field keeps its default.
            if (!Files.exists(f)) {
                Files.createDirectories(f.getParent());
                try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
                    GSON.toJson(toJson(), w);
                }
                return;
            }
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                // A present but non-array value leaves types untouched. The list is assigned only
                // after the whole array is read, so an element that getAsString rejects aborts the
                // load with types unchanged.
                if (o.has("types_suggeres") && o.get("types_suggeres").isJsonArray()) {
                    List<String> t = new ArrayList<>();
                    for (JsonElement e : o.getAsJsonArray("types_suggeres")) {
                        t.add(e.getAsString());
                    }
                    types = t;
                }
                if (o.has("expiration_minutes")) {
                    // Negative values are clamped: -5 becomes 0, which expireOld treats as never
                    // expire. A non-numeric value throws and lands in the catch below.
                    expirationMinutes = Math.max(0, o.get("expiration_minutes").getAsInt());
                }
                if (o.has("max_chantiers_par_builder")) {
                    maxChantiersParBuilder = Math.max(0, o.get("max_chantiers_par_builder").getAsInt());
                }
                if (o.has("max_commandes_par_client")) {
                    maxCommandesParClient = Math.max(0, o.get("max_commandes_par_client").getAsInt());
                }
            }
        } catch (Exception e) {
            // Also catches a root that is not a JSON object and write failures on first run;
            // fields already assigned earlier in this pass keep their new values.
            LOGGER.error("config.json illisible, valeurs par défaut conservées", e);
        }
    }

    /**
     * Only called on first run, so it serialises the defaults; the _aide key is written for humans
     * and never read back by load.
     */
    private static JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("_aide", "Après modification : /chantier admin recharger. 0 = illimité / jamais.");
        JsonArray t = new JsonArray();
        types.forEach(t::add);
        o.add("types_suggeres", t);
        o.addProperty("expiration_minutes", expirationMinutes);
        o.addProperty("max_chantiers_par_builder", maxChantiersParBuilder);
        o.addProperty("max_commandes_par_client", maxCommandesParClient);
        return o;
    }
}
