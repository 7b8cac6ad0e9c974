/*
 * Keeps every chantier in memory in an insertion-ordered map keyed by id and mirrors the whole map
 * to a JSON file in the world folder. load must run first: it sets the file path, and until then
 * save does nothing. Each save rewrites the entire file, and create saves by itself. The service
 * calls save after its other mutations. nextId is persisted and also raised above every loaded id,
 * so new ids never reuse an old one.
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
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Persistance des commandes dans
 *  <world>/dynasty_chantiers/chantiers.json. */
public class ChantierStore {
    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyChantiers/Store");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Map<Integer, Chantier> chantiers = new LinkedHashMap<>();
    private int nextId = 1;
    /**
     * Null until load runs; save returns early while it is null.
     */
    private Path file;

    public void load(Path worldDir) {
        // Clearing and resetting lets a load for another world start empty. The path is set before
        // the existence check, so the first save creates the file.
        chantiers.clear();
        nextId = 1;
        file = worldDir.resolve("dynasty_chantiers").resolve("chantiers.json");
        if (!Files.exists(file)) {
            return;
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            if (root.has("prochainId")) {
                nextId = root.get("prochainId").getAsInt();
            }
            // A missing chantiers array throws here, and the outer catch logs it with the map
            // still empty.
            for (JsonElement el : root.getAsJsonArray("chantiers")) {
                try {
                    Chantier c = Chantier.fromJson(el.getAsJsonObject());
                    chantiers.put(c.id, c);
                    // Guards against a stale counter: with prochainId 5 stored and a chantier 9
                    // loaded, nextId becomes 10.
                    nextId = Math.max(nextId, c.id + 1);
                } catch (Exception e) {
                    // A bad entry is skipped on its own; the other entries still load.
                    LOGGER.warn("Chantier illisible ignoré : {}", el);
                }
            }
            LOGGER.info("{} chantiers chargés.", chantiers.size());
        } catch (Exception e) {
            LOGGER.error("Lecture de {} impossible", file, e);
        }
    }

    /** Écriture atomique : fichier temporaire puis déplacement. */
    public void save() {
        if (file == null) {
            return;
        }
        JsonObject root = new JsonObject();
        root.addProperty("prochainId", nextId);
        JsonArray arr = new JsonArray();
        chantiers.values().forEach(c -> arr.add(c.toJson()));
        root.add("chantiers", arr);
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling("chantiers.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            // REPLACE_EXISTING overwrites the previous file; if writing the temp file fails, the
            // old file is left untouched.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.error("Sauvegarde de {} impossible", file, e);
        }
    }

    public Chantier create(String type, UUID client, String clientName, UUID builder, String builderName) {
        // Post-increment: with nextId 7 the chantier gets id 7 and the counter moves to 8.
        Chantier c = new Chantier(nextId++, type, client, clientName, builder, builderName,
                System.currentTimeMillis());
        chantiers.put(c.id, c);
        save();
        return c;
    }

    public Chantier get(int id) {
        return chantiers.get(id);
    }

    /** Chantiers vérifiant {@code filter}, du moins récemment au plus récemment modifié. */
    public List<Chantier> find(Predicate<Chantier> filter) {
        List<Chantier> out = new ArrayList<>();
        for (Chantier c : chantiers.values()) {
            if (filter.test(c)) {
                out.add(c);
            }
        }
        // Ascending by updatedAt. The sort is stable, so ties keep the map's insertion order.
        out.sort(Comparator.comparingLong(c -> c.updatedAt));
        return out;
    }

    /** Les {@code limit} chantiers les plus récents où le joueur est impliqué,
     *  du plus récent au plus ancien. */
    public List<Chantier> involving(UUID player, int limit) {
        List<Chantier> list = find(c -> c.clientId.equals(player) || c.builderId.equals(player));
        List<Chantier> out = new ArrayList<>();
        // Walks from the newest end. With 10 matches and a limit of 3 it returns positions 9, 8
        // and 7; a limit of 0 or less returns an empty list.
        for (int i = list.size() - 1; i >= 0 && out.size() < limit; i--) {
            out.add(list.get(i));
        }
        return out;
    }
}
