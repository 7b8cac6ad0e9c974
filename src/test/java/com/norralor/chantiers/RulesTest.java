/*
 * Checks the rules under the jobs: Chantier's JSON form, ChantierStore loading and numbering,
 * ChantierConfig bounds, and the checks on typed orders, limits and reasons. The first three tests
 * call those classes directly, with no server; the others create a TestServer in t, which stop
 * ends only if a test made one. The config test changes the file and static fields shared by every
 * test in the JVM and restores both in finally.
 */
package com.norralor.chantiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on: saved data, configuration, limits and typed text. */
class RulesTest {
    @TempDir
    Path world;
    /** The stand-in server of the tests that need one. */
    TestServer t;

    @AfterEach
    void stop() {
        if (t != null) t.s.stop();
    }

    @Test
    void chantierJsonRoundTripAndOldEntries() {
        // Built with id 4 and 100 as its last argument, then set TERMINE with pay pending, so the
        // round trip covers state and flag.
        Chantier c = new Chantier(4, "Tour", UUID.randomUUID(), "Alice", UUID.randomUUID(), "Lumen", 100);
        c.setStatus(ChantierStatus.TERMINE);
        c.paymentPending = true;
        Chantier back = Chantier.fromJson(c.toJson());
        // Equal JSON forms mean each field toJson writes survives a write and read.
        assertEquals(c.toJson(), back.toJson());
        // A chantier without a note writes no note key at all.
        assertFalse(c.toJson().has("note"));

        JsonObject old = c.toJson();
        // An older entry without majLe and paiementEnAttente, and with an unknown status, still
        // loads: updatedAt falls back to 100, the constructor's value, the status becomes ANNULE
        // and the flag false.
        old.remove("majLe");
        old.remove("paiementEnAttente");
        old.addProperty("statut", "DISPARU");
        Chantier loaded = Chantier.fromJson(old);
        assertEquals(100, loaded.updatedAt);
        assertEquals(ChantierStatus.ANNULE, loaded.status);
        assertFalse(loaded.paymentPending);
    }

    @Test
    void storeLoadSkipsBadEntriesAndNeverReusesIds() throws Exception {
        ChantierStore store = new ChantierStore();
        // Loading a world with no saved file gives an empty store.
        store.load(world);
        assertTrue(store.find(c -> true).isEmpty());
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        assertEquals(1, store.create("Tour", a, "Alice", b, "Lumen").id);

        JsonObject entry = store.get(1).toJson();
        // The file is rewritten with prochainId 5, the good entry renumbered 9, and an entry
        // holding only an id.
        entry.addProperty("id", 9);
        Files.writeString(world.resolve("dynasty_chantiers/chantiers.json"),
                "{\"prochainId\": 5, \"chantiers\": [" + entry + ", {\"id\": 3}]}");
        store.load(world);
        // The incomplete entry is skipped instead of failing the whole load.
        assertEquals(1, store.find(c -> true).size());
        // The next id is 10, above the highest loaded id 9 although the file said 5, so no id is
        // given twice.
        assertEquals(10, store.create("Pont", a, "Alice", b, "Lumen").id);
        // Creating a chantier saves at once, with the counter already moved on to 11.
        assertEquals(11, JsonParser.parseString(Files.readString(world.resolve("dynasty_chantiers/chantiers.json")))
                .getAsJsonObject().get("prochainId").getAsInt());
    }

    @Test
    void configClampsNegativesAndIgnoresTypesThatAreNoList() throws Exception {
        Path file = TestServer.GAME.resolve("config/dynasty_chantiers/config.json");
        String saved = Files.readString(file);
        List<String> types = ChantierConfig.types;
        try {
            // types_suggeres is a string instead of a list, and the three limits are negative.
            Files.writeString(file, "{\"types_suggeres\": \"Forge\", \"expiration_minutes\": -5,"
                    + " \"max_chantiers_par_builder\": -1, \"max_commandes_par_client\": -2}");
            ChantierConfig.load();
            // The types keep the list they had before the load.
            assertEquals(types, ChantierConfig.types);
            // Each negative number is clamped to 0.
            assertEquals(0, ChantierConfig.expirationMinutes);
            assertEquals(0, ChantierConfig.maxChantiersParBuilder);
            assertEquals(0, ChantierConfig.maxCommandesParClient);
        } finally {
            Files.writeString(file, saved);
            ChantierConfig.load();
        }
    }

    @Test
    void orderIsRefusedWhenTheLineOrThePlayersDoNotFit() throws Exception {
        t = new TestServer(world);
        t.s.join("Bob");
        // Each refused line makes no chantier, so only the 48-character type gets #1.
        assertTrue(t.run(t.alice, "commande chantier @Lumen").contains("Précise le type de chantier ET le builder"));
        // The type limit is 48 characters: 49 are refused, 48 accepted.
        assertTrue(t.run(t.alice, "commande chantier " + "a".repeat(49) + " @Lumen").contains("Type de chantier trop long"));
        assertTrue(t.run(t.alice, "commande chantier " + "a".repeat(48) + " @Lumen").contains("Commande #1"));
        assertTrue(t.run(t.alice, "commande chantier Tour @Zed").contains("Joueur introuvable : Zed"));
        assertTrue(t.run(t.alice, "commande chantier Tour @Alice").contains("à toi-même"));
        // Bob is online but has no builder job.
        assertTrue(t.run(t.alice, "commande chantier Tour @Bob").contains("Bob n'est pas builder"));
    }

    @Test
    void openOrdersPerClientAndActiveChantiersPerBuilderAreLimited() throws Exception {
        t = new TestServer(world);
        for (int i = 1; i <= 3; i++) t.run(t.alice, "commande chantier Tour @Lumen");
        // Three open orders reach the client limit, which the reply gives as 3.
        assertTrue(t.run(t.alice, "commande chantier Tour @Lumen").contains("Tu as déjà 3 commandes en cours."));
        // Refusing #3 frees a slot, and the next order gets #4, not a reused 3.
        t.run(t.lumen, "commande refuser 3");
        assertTrue(t.run(t.alice, "commande chantier Tour @Lumen").contains("Commande #4"));

        // #1 is now EN_COURS and #2 TERMINE, and both count toward the builder limit of 2 set
        // below.
        t.run(t.lumen, "commande accepter 1");
        t.run(t.lumen, "commande accepter 2");
        t.run(t.lumen, "chantier terminé 2");
        int max = ChantierConfig.maxChantiersParBuilder;
        ChantierConfig.maxChantiersParBuilder = 2;
        try {
            assertTrue(t.run(t.lumen, "commande accepter 4").contains("Tu as déjà 2 chantiers en cours."));
            // Validating #2 takes it out of the count, so #4 can now be accepted.
            t.run(t.alice, "chantier validé 2");
            assertTrue(t.run(t.lumen, "commande accepter 4").contains("accepté"));
        } finally {
            ChantierConfig.maxChantiersParBuilder = max;
        }
    }

    @Test
    void reasonIsCutAt120AndBlankIsNone() throws Exception {
        t = new TestServer(world);
        t.run(t.alice, "commande chantier Tour @Lumen");
        t.run(t.alice, "commande chantier Pont @Lumen");
        // A 150-character reason is cut to its first 120.
        t.run(t.lumen, "commande refuser 1 " + "x".repeat(150));
        assertEquals("x".repeat(120), t.chantier(1).get("note").getAsString());
        // A reason of spaces only counts as none: no note key is saved, and the refusal message
        // ends after the type.
        t.run(t.lumen, "commande refuser 2    ");
        assertNull(t.chantier(2).get("note"));
        assertTrue(TestServer.said(t.alice).endsWith("a refusé ta commande #2 « Pont »."));
    }
}
