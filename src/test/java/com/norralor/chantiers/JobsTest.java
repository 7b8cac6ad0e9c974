/*
 * Drives each job of the chantier mod through typed commands, on a new TestServer started on an
 * empty JUnit temp folder before every test and stopped after it. Commands go through t.run, which
 * returns only what the sender received for that line. State is read back from the world's saved
 * chantiers.json with t.chantier and t.status, so the checks also cover what was written to disk.
 * The tests follow an order from PROPOSE through EN_COURS and TERMINE to VALIDE, with the REFUSE,
 * ANNULE and EXPIRE branches, and use s.leave and s.join to check what offline players catch up on
 * at their next join.
 */
package com.norralor.chantiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norralor.salary.api.DynastySalaryAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** One test a job of the mod, through the commands that players type on the stand-in server. */
class JobsTest {
    /**
     * JUnit gives each test its own empty folder, so every test's first order is chantier #1.
     */
    @TempDir
    Path world;
    TestServer t;

    @BeforeEach
    void start() {
        t = new TestServer(world);
    }

    /**
     * t.start() replaces t.s, so after a restart inside a test this stops the latest server.
     */
    @AfterEach
    void stop() {
        t.s.stop();
    }

    /** Alice orders a Taverne from Lumen: chantier #id. */
    private void order(int id) throws Exception {
        // The caller passes the id it expects the new order to get; if no chantier with that id
        // was saved, t.chantier gives null and status throws, failing the test.
        t.run(t.alice, "commande chantier taverne @Lumen");
        assertEquals("PROPOSE", t.status(id));
    }

    /**
     * Leaves chantier #id in EN_COURS, the state the finish, validate and contest tests start
     * from.
     */
    private void orderAndAccept(int id) throws Exception {
        order(id);
        t.run(t.lumen, "commande accepter " + id);
    }

    @Test
    void startWritesConfigAndChantiersSurviveRestart() throws Exception {
        // The config file lives in the game folder that TestServer.GAME shares across all tests,
        // not in the per-test world.
        assertTrue(Files.readString(TestServer.GAME.resolve("config/dynasty_chantiers/config.json"))
                .contains("\"max_commandes_par_client\""));
        assertTrue(SalaryBridge.isReady());
        order(1);
        // Stopping and starting on the same world folder makes the mod reload its chantiers from
        // disk; t.start() also rejoins both players.
        t.s.stop();
        t.start();
        assertTrue(t.run(t.alice, "chantier liste").contains("#1 Taverne par Lumen — en attente du builder"));
        // Getting #2 shows that the next id was saved along with the chantier.
        assertTrue(t.run(t.alice, "commande chantier tour @Lumen").contains("Commande #2 « Tour »"));
    }

    @Test
    void helpAndUsage() {
        // The bare commands and the aide subcommand all print the same help; cmd is the assertion
        // message, naming the line that failed.
        for (String cmd : List.of("commande", "chantier", "chantier aide")) {
            assertTrue(t.run(t.alice, cmd).contains("/chantier liste§7 — tes chantiers"), cmd);
        }
        assertEquals("[Chantier] Usage : /commande chantier <type> <@builder>  (ex. : /commande chantier Taverne @Lumen)",
                t.run(t.alice, "commande chantier"));
    }

    @Test
    void orderReachesOnlineOrOfflineBuilder() throws Exception {
        // A type of several words is kept whole, with its first letter raised (grande taverne
        // gives Grande taverne), and @lumen finds Lumen whatever the case.
        assertEquals("[Chantier] Commande #1 « Grande taverne » envoyée à Lumen. [Annuler](/commande annuler 1)",
                t.run(t.alice, "commande chantier grande taverne @lumen"));
        // The online builder is offered the order at once; refuser is a suggest button, so its
        // line is put in chat, with a trailing space left for a reason, rather than run.
        assertTrue(TestServer.said(t.lumen).contains(
                "[Accepter](/commande accepter 1)  [Refuser](suggest: /commande refuser 1 )"));
        t.s.leave("Lumen");
        // The @ before the builder is optional, and an offline builder still gets the order.
        assertTrue(t.run(t.alice, "commande chantier tour Lumen")
                .endsWith("Lumen n'est pas connecté : il verra ta commande à sa prochaine connexion."));
        assertEquals("Tour", t.chantier(2).get("type").getAsString());
    }

    @Test
    void suggestionsOfferTypesThenOnlineBuilders() throws Exception {
        t.s.join("Bob");
        // The lowercase prefix t matches the three types that start with T, so type suggestions
        // ignore case.
        assertEquals(List.of("Taverne", "Tour", "Temple"), t.s.tab("Alice", "commande chantier t"));
        // Only builders are suggested: Bob, online without the builder job, is left out.
        assertEquals(List.of("@Lumen"), t.s.tab("Alice", "commande chantier Taverne @"));
        // Lumen typing the line gets nothing, so a builder is not offered to himself.
        assertEquals(List.of(), t.s.tab("Lumen", "commande chantier Taverne @"));
    }

    @Test
    void listShowsLatestFirstWithTheRoleButton() throws Exception {
        assertTrue(t.run(t.alice, "chantier liste").contains("Aucun chantier."));
        order(1);
        t.run(t.alice, "commande chantier tour @Lumen");
        String list = t.run(t.lumen, "commande liste");
        // The newest order, #2, is listed before #1.
        assertTrue(list.indexOf("#2 Tour pour Alice") < list.indexOf("#1 Taverne pour Alice"), list);
        assertTrue(list.contains("[Accepter](/commande accepter 1)"));
        // Accepter shows only in the builder's list, never in the client's.
        assertFalse(t.run(t.alice, "chantier liste").contains("[Accepter]"));
    }

    @Test
    void acceptWithoutIdNeedsOneCandidate() throws Exception {
        assertTrue(t.run(t.lumen, "commande accepter").contains("Aucun chantier à accepter."));
        order(1);
        order(2);
        // Two proposals make a bare accept ambiguous: it lists one button per candidate and
        // changes nothing. Accepter in capitals is taken like accepter.
        String choice = t.run(t.lumen, "commande Accepter");
        assertTrue(choice.contains("[#1](/commande accepter 1)") && choice.contains("[#2](/commande accepter 2)"));
        assertEquals("PROPOSE", t.status(1));
        // Refusing #2 leaves #1 as the only candidate, so the bare accept that follows takes it.
        t.run(t.lumen, "commande refuser 2");
        assertTrue(t.run(t.lumen, "commande accepter").contains("Chantier #1 « Taverne » accepté."));
        assertEquals("EN_COURS", t.status(1));
        assertTrue(TestServer.said(t.alice).contains("Lumen a accepté ta commande #1 « Taverne » !"));
    }

    @Test
    void acceptIsRefusedToOthersAndOutOfTurn() throws Exception {
        orderAndAccept(1);
        assertTrue(t.run(t.lumen, "commande accepter 1").contains("Le chantier #1 « Taverne » est en cours."));
        order(2);
        // Only the addressed builder may accept; the client may not.
        assertTrue(t.run(t.alice, "commande accepter 2").contains("Ce chantier ne te concerne pas."));
        // Lumen's job changes after the order, so the builder job is checked again at accept time.
        DynastySalaryAPI.setJob(StandInServer.uuid("Lumen"), "fermier");
        assertTrue(t.run(t.lumen, "commande accepter 2").contains("Tu n'es plus builder"));
        assertEquals("PROPOSE", t.status(2));
    }

    @Test
    void refuseTellsTheClientTheTrimmedReason() throws Exception {
        order(1);
        // The reason is what follows the id and one space, here "  trop loin  ", and it is saved
        // and sent trimmed to "trop loin".
        t.run(t.lumen, "commande refuser 1   trop loin  ");
        assertEquals("REFUSE", t.status(1));
        assertEquals("trop loin", t.chantier(1).get("note").getAsString());
        assertTrue(TestServer.said(t.alice).contains("Lumen a refusé ta commande #1 « Taverne » : trop loin"));
    }

    @Test
    void cancelByTheClient() throws Exception {
        order(1);
        // A bare cancel picks the client's only open order.
        t.run(t.alice, "commande annuler");
        assertEquals("ANNULE", t.status(1));
        assertTrue(TestServer.said(t.lumen).contains("Alice a annulé sa commande #1 « Taverne »."));
        orderAndAccept(2);
        // Cancelling is still allowed once the builder has accepted.
        t.run(t.alice, "commande Annuler 2");
        assertEquals("ANNULE", t.status(2));
        orderAndAccept(3);
        t.run(t.lumen, "chantier terminé");
        // Once the chantier is finished, the client can no longer cancel and is pointed to
        // validate or contest, and the state stays TERMINE.
        assertTrue(t.run(t.alice, "commande annuler 3").contains("valide-le ou conteste-le"));
        assertEquals("TERMINE", t.status(3));
    }

    @Test
    void finishTellsTheClientNowOrFlagsTheNextJoin() throws Exception {
        orderAndAccept(1);
        t.run(t.lumen, "chantier terminé");
        assertEquals("TERMINE", t.status(1));
        assertTrue(TestServer.said(t.alice).contains(
                "[Valider](/chantier validé 1)  [Contester](suggest: /chantier contester 1 )"));
        // The online client got the buttons at once, so no flag is left for the next join.
        assertFalse(t.chantier(1).get("clientAPrevenir").getAsBoolean());
        orderAndAccept(2);
        // With the client offline, finishing sets clientAPrevenir instead;
        // joinCatchesUpProposalsAndFinishedChantiers checks that the join clears it.
        t.s.leave("Alice");
        t.run(t.lumen, "chantier Terminé 2");
        assertTrue(t.chantier(2).get("clientAPrevenir").getAsBoolean());
    }

    @Test
    void validatePaysTheBuilderNowOrAtTheNextJoin() throws Exception {
        orderAndAccept(1);
        // Validating before the builder has finished is refused.
        assertTrue(t.run(t.alice, "chantier validé 1").contains("pas encore signalé la fin"));
        // termine without its accent is taken like terminé.
        t.run(t.lumen, "chantier termine 1");
        t.run(t.alice, "chantier validé");
        assertEquals("VALIDE", t.status(1));
        assertTrue(TestServer.said(t.lumen).contains("ton salaire est versé !"));

        orderAndAccept(2);
        t.run(t.lumen, "chantier terminé 2");
        // With the builder offline, validating sets paiementEnAttente for his next join.
        t.s.leave("Lumen");
        t.run(t.alice, "chantier Validé 2");
        assertTrue(t.chantier(2).get("paiementEnAttente").getAsBoolean());
        // The builder changes job while away, so at his join the pending pay is not made; he gets
        // a message and the flag is cleared.
        DynastySalaryAPI.setJob(StandInServer.uuid("Lumen"), "fermier");
        t.s.join("Lumen");
        assertTrue(TestServer.said(t.lumen).contains("mais ton métier actuel n'est pas payé à la construction."));
        assertFalse(t.chantier(2).get("paiementEnAttente").getAsBoolean());
    }

    @Test
    void contestSendsTheChantierBackWithTheReason() throws Exception {
        orderAndAccept(1);
        t.run(t.lumen, "chantier terminé");
        // Contesting a finished chantier sends it back to EN_COURS, saves the reason as its note
        // and gives the builder a Terminé button.
        t.run(t.alice, "chantier contester 1 il manque le toit");
        assertEquals("EN_COURS", t.status(1));
        assertEquals("il manque le toit", t.chantier(1).get("note").getAsString());
        assertTrue(TestServer.said(t.lumen).contains("Alice conteste le chantier #1 « Taverne » : il manque le toit"));
        assertTrue(TestServer.said(t.lumen).contains("[Terminé](/chantier terminé 1)"));
        t.run(t.lumen, "chantier terminé");
        // Finishing again removes the contest note from the saved chantier.
        assertFalse(t.chantier(1).has("note"));
    }

    @Test
    void adminListShowsOpenChantiers() throws Exception {
        // A null player runs the line from the console, which passes the admin check.
        assertEquals("[Chantier] Aucun chantier ouvert.", t.run(null, "chantier admin liste"));
        order(1);
        assertTrue(t.run(null, "chantier admin liste").contains(
                "#1 Taverne — Alice → Lumen — en attente du builder [Annuler](suggest: /chantier admin annuler 1)"));
    }

    @Test
    void adminCancelAnyChantier() throws Exception {
        orderAndAccept(1);
        // The admin can cancel a chantier already EN_COURS; the note records the console's name,
        // Server, and both players are told.
        assertTrue(t.run(null, "chantier admin annuler 1").contains("Chantier #1 « Taverne » annulé."));
        assertEquals("ANNULE", t.status(1));
        assertEquals("annulé par Server", t.chantier(1).get("note").getAsString());
        assertTrue(TestServer.said(t.alice).contains("a été annulé par l'administration."));
        assertTrue(TestServer.said(t.lumen).contains("a été annulé par l'administration."));
        assertTrue(t.run(null, "chantier admin annuler 7").contains("Chantier introuvable"));
    }

    @Test
    void adminValidatePaysOnce() throws Exception {
        orderAndAccept(1);
        // The admin can validate straight from EN_COURS, without the builder finishing first, and
        // the builder is paid.
        t.run(null, "chantier admin valider 1");
        assertEquals("VALIDE", t.status(1));
        assertTrue(TestServer.said(t.lumen).contains("ton salaire est versé !"));
        // Before each line, run clears what every online player received, so the empty builder log
        // below shows that the second validate paid nothing.
        assertTrue(t.run(null, "chantier admin valider 1").contains("Ce chantier est déjà validé."));
        assertTrue(TestServer.said(t.lumen).isEmpty());
    }

    @Test
    void adminReloadReadsTheConfig() throws Exception {
        Path file = ChantierConfig.file();
        String saved = Files.readString(file);
        try {
            Files.writeString(file, "{\"types_suggeres\": [\"Forge\"], \"max_commandes_par_client\": 1}");
            t.run(null, "chantier admin recharger");
            assertEquals(List.of("Forge"), ChantierConfig.types);
            assertEquals(1, ChantierConfig.maxCommandesParClient);
            // After a broken file, the reply still contains rechargée and the types keep their
            // last good value.
            Files.writeString(file, "{ pas du json");
            assertTrue(t.run(null, "chantier admin recharger").contains("rechargée"));
            assertEquals(List.of("Forge"), ChantierConfig.types);
        } finally {
            // The config file and ChantierConfig's static fields are shared by every test in the
            // JVM, so both are put back.
            Files.writeString(file, saved);
            ChantierConfig.load();
        }
    }

    @Test
    void joinCatchesUpProposalsAndFinishedChantiers() throws Exception {
        t.s.leave("Lumen");
        order(1);
        t.s.join("Lumen");
        assertTrue(TestServer.said(t.lumen).contains("[Accepter](/commande accepter 1)"));
        t.run(t.lumen, "commande accepter 1");
        t.s.leave("Alice");
        t.run(t.lumen, "chantier terminé 1");
        // Cleared by hand so the check sees only what Alice's join delivers.
        t.alice.received.clear();
        t.s.join("Alice");
        assertTrue(TestServer.said(t.alice).contains("[Valider](/chantier validé 1)"));
        // Delivering the finish notice at the join clears clientAPrevenir.
        assertFalse(t.chantier(1).get("clientAPrevenir").getAsBoolean());
    }

    @Test
    void unansweredOrdersExpire() throws Exception {
        order(1);
        t.s.stop();
        Path file = world.resolve("dynasty_chantiers/chantiers.json");
        // With the server stopped, every majLe in the saved file is set to 0 (only #1 exists yet),
        // so #1 looks last changed long ago, and the restart loads it so.
        Files.writeString(file, Files.readString(file).replaceAll("\"majLe\": \\d+", "\"majLe\": 0"));
        t.start();
        order(2);
        int minutes = ChantierConfig.expirationMinutes;
        try {
            // At 0 minutes even the aged #1 stays PROPOSE, so 0 turns expiry off.
            ChantierConfig.expirationMinutes = 0;
            t.s.tick(600);
            assertEquals("PROPOSE", t.status(1));
            // At 1 minute #1 expires while #2, made after the restart, does not; the finally puts
            // back the shared static value.
            ChantierConfig.expirationMinutes = 1;
            t.s.tick(600);
        } finally {
            ChantierConfig.expirationMinutes = minutes;
        }
        assertEquals("EXPIRE", t.status(1));
        assertEquals("PROPOSE", t.status(2));
        assertTrue(TestServer.said(t.alice).contains("Ta commande #1 « Taverne » a expiré : Lumen n'a pas répondu."));
    }

    @Test
    void adminNeedsOperatorLevel() throws Exception {
        // For a player without operator level the admin branch does not exist: running it gives
        // the unknown-command error, and tab completion does not offer it.
        assertTrue(t.run(t.alice, "chantier admin liste").startsWith("Unknown or incomplete command"));
        assertFalse(t.s.tab("Alice", "chantier a").contains("admin"));
        assertEquals("[Chantier] Aucun chantier ouvert.", t.run(null, "chantier admin liste"));
    }
}
