/*
 * Drives each chantier through its lifecycle. Every public action checks that the caller owns the
 * chantier and that its status allows the step, changes the status, persists through store.save,
 * then messages the parties. online finds players through the server given to setServer, and until
 * that is set every lookup yields null, so everyone counts as offline. Offline gaps are covered by
 * two flags, paymentPending for builders and clientToNotify for clients, and onJoin replays
 * proposals, finished notices and pending payments. expireOld is called periodically to close
 * proposals nobody answered. Caps and the delay are read from ChantierConfig on every call, so a
 * reload applies at once.
 */
package com.norralor.chantiers;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Le workflow : commandes, acceptations, validations et paiements passent tous ici. */
public class ChantierService {
    private final ChantierStore store;
    /**
     * Null until setServer is called from the SERVER_STARTED hook; actions before that see every
     * player as offline.
     */
    private MinecraftServer server;

    public ChantierService(ChantierStore store) {
        this.store = store;
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    public ChantierStore store() {
        return store;
    }

    private class_3222 online(UUID id) {
        // Returns null while no server is set; otherwise returns the result of the id lookup on
        // method_3760, which callers test against null to mean offline.
        return server == null ? null : server.method_3760().method_14602(id);
    }

    // --- client ----------------------------------------------------------------

    public void order(class_3222 client, String type, UUID builderId, String builderName) {
        // The self-order check runs before the builder check, so a builder ordering from himself
        // gets this message rather than accepting his own order.
        if (builderId.equals(client.method_5667())) {
            Msg.send(client, Msg.error("Tu ne peux pas te commander un chantier à toi-même."));
            return;
        }
        // Builder status is checked here and checked again in accept, because it can change
        // between ordering and accepting.
        if (!SalaryBridge.isBuilder(builderId)) {
            Msg.send(client, Msg.error(builderName
                    + " n'est pas builder : seuls les builders peuvent recevoir une commande de chantier."));
            return;
        }
        int max = ChantierConfig.maxCommandesParClient;
        // Counts this client's open orders (PROPOSE, EN_COURS, TERMINE). With max 3 and three
        // open, a fourth is refused; refused, cancelled, expired and validated orders free a slot.
        // max 0 skips the query entirely.
        if (max > 0 && store.find(c -> c.clientId.equals(client.method_5667()) && c.status.isOpen()).size() >= max) {
            Msg.send(client, Msg.error("Tu as déjà " + max
                    + " commandes en cours. Valide ou annule-en une d'abord."));
            return;
        }
        // create assigns the id and saves at once, so the order is on disk before anyone is
        // notified.
        Chantier c = store.create(type, client.method_5667(), client.method_5477().getString(),
                builderId, builderName);
        Msg.send(client, Msg.ok("Commande " + Msg.describe(c) + " envoyée à " + builderName + ".")
                .method_10852(class_2561.method_43470(" ")).method_10852(Msg.button("Annuler",
                        "/commande annuler " + c.id, "Annuler cette commande", class_124.field_1061)));

        class_3222 builder = online(builderId);
        if (builder != null) {
            notifyProposal(builder, c);
        } else {
            // Nothing is flagged for an offline builder: onJoin finds the order again through its
            // PROPOSE status.
            Msg.send(client, Msg.info(builderName + " n'est pas connecté : il verra ta commande "
                    + "à sa prochaine connexion."));
        }
    }

    /**
     * Refuse goes through Msg.suggest with a trailing space after the id, leaving room to type a
     * reason, while Accept is a plain button.
     */
    private void notifyProposal(class_3222 builder, Chantier c) {
        Msg.send(builder, Msg.prefix()
                .method_10852(Msg.hl("@" + c.clientName)).method_10852(Msg.gray(" a commandé "))
                .method_10852(Msg.hl(c.type)).method_10852(Msg.gray(" (#" + c.id + "). Voulez-vous accepter ? ")));
        Msg.send(builder, class_2561.method_43470("   ")
                .method_10852(Msg.button("Accepter", "/commande accepter " + c.id,
                        "Accepter le chantier #" + c.id, class_124.field_1060))
                .method_10852(class_2561.method_43470("  "))
                .method_10852(Msg.suggest("Refuser", "/commande refuser " + c.id + " ",
                        "Refuser (tu peux ajouter une raison)", class_124.field_1061)));
    }

    // --- builder ---------------------------------------------------------------

    public void accept(class_3222 builder, Chantier c) {
        // Checks run in order: ownership, then status, then builder status, then cap. A stranger
        // therefore never learns the chantier's status.
        if (!c.builderId.equals(builder.method_5667())) {
            notYours(builder);
            return;
        }
        if (c.status != ChantierStatus.PROPOSE) {
            wrongStatus(builder, c);
            return;
        }
        if (!SalaryBridge.isBuilder(builder.method_5667())) {
            Msg.send(builder, Msg.error("Tu n'es plus builder : tu ne peux pas accepter de chantier."));
            return;
        }
        int max = ChantierConfig.maxChantiersParBuilder;
        // Only EN_COURS and TERMINE count toward the cap; pending proposals do not. With max 3,
        // two EN_COURS and one TERMINE block a new acceptance until one is validated.
        if (max > 0 && store.find(x -> x.builderId.equals(builder.method_5667())
                && (x.status == ChantierStatus.EN_COURS || x.status == ChantierStatus.TERMINE)).size() >= max) {
            Msg.send(builder, Msg.error("Tu as déjà " + max
                    + " chantiers en cours. Termine-en un avant d'en accepter un autre."));
            return;
        }
        c.setStatus(ChantierStatus.EN_COURS);
        store.save();
        Msg.send(builder, Msg.ok("Chantier " + Msg.describe(c) + " accepté. Quand il est fini : ")
                .method_10852(Msg.button("Terminé", "/chantier terminé " + c.id,
                        "Signaler la fin du chantier", class_124.field_1075)));
        Msg.send(online(c.clientId),
                Msg.ok(c.builderName + " a accepté ta commande " + Msg.describe(c) + " !"));
    }

    public void refuse(class_3222 builder, Chantier c, String reason) {
        if (!c.builderId.equals(builder.method_5667())) {
            notYours(builder);
            return;
        }
        if (c.status != ChantierStatus.PROPOSE) {
            wrongStatus(builder, c);
            return;
        }
        c.setStatus(ChantierStatus.REFUSE);
        // The reason may be null, in which case the client's message ends with a period instead of
        // " : reason".
        c.note = reason;
        store.save();
        Msg.send(builder, Msg.info("Commande " + Msg.describe(c) + " refusée."));
        Msg.send(online(c.clientId), Msg.error(c.builderName + " a refusé ta commande "
                + Msg.describe(c)
                + (reason != null ? " : " + reason : ".")));
    }

    public void cancel(class_3222 client, Chantier c) {
        if (!c.clientId.equals(client.method_5667())) {
            notYours(client);
            return;
        }
        // The client can withdraw only before the builder reports completion. A TERMINE chantier
        // gets a hint to validate or contest, and any other status reports its label.
        if (c.status != ChantierStatus.PROPOSE && c.status != ChantierStatus.EN_COURS) {
            Msg.send(client, Msg.error(c.status == ChantierStatus.TERMINE
                    ? "Le builder a terminé ce chantier : valide-le ou conteste-le."
                    : "Ce chantier est déjà " + c.status.label + "."));
            return;
        }
        c.setStatus(ChantierStatus.ANNULE);
        store.save();
        Msg.send(client, Msg.info("Commande " + Msg.describe(c) + " annulée."));
        Msg.send(online(c.builderId),
                Msg.error(c.clientName + " a annulé sa commande " + Msg.describe(c) + "."));
    }

    public void finish(class_3222 builder, Chantier c) {
        if (!c.builderId.equals(builder.method_5667())) {
            notYours(builder);
            return;
        }
        if (c.status != ChantierStatus.EN_COURS) {
            wrongStatus(builder, c);
            return;
        }
        c.setStatus(ChantierStatus.TERMINE);
        // Clears any earlier contest reason. clientToNotify records that the client was offline
        // when the work was reported finished.
        c.note = null;
        class_3222 client = online(c.clientId);
        c.clientToNotify = client == null;
        store.save();
        Msg.send(builder, Msg.ok("Chantier " + Msg.describe(c) + " signalé terminé. "
                + c.clientName + " doit maintenant le valider pour que tu sois payé."));
        if (client != null) {
            notifyFinished(client, c);
        }
    }

    // --- client suite ----------------------------------------------------------

    private void notifyFinished(class_3222 client, Chantier c) {
        Msg.send(client, Msg.prefix()
                .method_10852(Msg.hl(c.builderName)).method_10852(Msg.gray(" a terminé ton chantier "))
                .method_10852(Msg.hl(c.type)).method_10852(Msg.gray(" (#" + c.id + "). Va le voir, puis : ")));
        Msg.send(client, class_2561.method_43470("   ")
                .method_10852(Msg.button("Valider", "/chantier validé " + c.id,
                        "Le chantier est conforme : le builder est payé", class_124.field_1060))
                .method_10852(class_2561.method_43470("  "))
                .method_10852(Msg.suggest("Contester", "/chantier contester " + c.id + " ",
                        "Il manque quelque chose (ajoute une raison)", class_124.field_1065)));
    }

    public void validate(class_3222 client, Chantier c) {
        if (!c.clientId.equals(client.method_5667())) {
            notYours(client);
            return;
        }
        if (c.status != ChantierStatus.TERMINE) {
            Msg.send(client, Msg.error(c.status == ChantierStatus.EN_COURS
                    ? "Le builder n'a pas encore signalé la fin de ce chantier."
                    : "Ce chantier est " + c.status.label + "."));
            return;
        }
        // Ownership and status were checked above, because markValidated does neither itself.
        markValidated(c);
        Msg.send(client, Msg.ok("Merci ! Chantier " + Msg.describe(c) + " validé."));
    }

    /** Si le builder est hors ligne, le paiement attend sa prochaine connexion. */
    public void markValidated(Chantier c) {
        // Clearing clientToNotify drops the finished-notice flag, since the chantier is no longer
        // TERMINE.
        c.setStatus(ChantierStatus.VALIDE);
        c.clientToNotify = false;
        class_3222 builder = online(c.builderId);
        if (builder != null) {
            pay(builder, c);
        } else {
            // The builder is offline, so payment is deferred: onJoin pays every VALIDE chantier
            // with this flag set. The save below persists either branch.
            c.paymentPending = true;
        }
        store.save();
    }

    private void pay(class_3222 builder, Chantier c) {
        // The flag is cleared before the payment attempt, so a chantier is paid at most once even
        // when payConstruction reports false. The caller saves afterwards.
        c.paymentPending = false;
        boolean paid = SalaryBridge.payConstruction(builder);
        if (paid) {
            Msg.send(builder, Msg.ok(c.clientName + " a validé le chantier "
                    + Msg.describe(c) + " : ton salaire est versé !"));
        } else {
            Msg.send(builder, Msg.info(c.clientName + " a validé le chantier "
                    + Msg.describe(c) + ", mais ton métier actuel n'est pas payé à la construction."));
        }
    }

    public void contest(class_3222 client, Chantier c, String reason) {
        if (!c.clientId.equals(client.method_5667())) {
            notYours(client);
            return;
        }
        if (c.status != ChantierStatus.TERMINE) {
            wrongStatus(client, c);
            return;
        }
        // Returning to EN_COURS keeps the builder's cap count unchanged, because TERMINE was
        // already counted, so the cap is not rechecked.
        c.setStatus(ChantierStatus.EN_COURS);
        c.note = reason;
        c.clientToNotify = false;
        store.save();
        Msg.send(client, Msg.info("Chantier " + Msg.describe(c) + " renvoyé au builder."));
        class_3222 builder = online(c.builderId);
        Msg.send(builder, Msg.error(c.clientName + " conteste le chantier " + Msg.describe(c)
                + (reason != null ? " : " + reason : ".")));
        // A fresh Terminé button lets the builder report completion again, which re-enters finish.
        Msg.send(builder, class_2561.method_43470("   ")
                .method_10852(Msg.button("Terminé", "/chantier terminé " + c.id,
                        "Signaler à nouveau la fin du chantier", class_124.field_1075)));
    }

    // --- administration --------------------------------------------------------

    public void adminCancel(Chantier c, String by) {
        // No ownership or status check: any chantier, in any status, becomes ANNULE, and the note
        // records who cancelled it.
        c.setStatus(ChantierStatus.ANNULE);
        c.note = "annulé par " + by;
        store.save();
        Msg.send(online(c.clientId),
                Msg.error("Le chantier " + Msg.describe(c) + " a été annulé par l'administration."));
        Msg.send(online(c.builderId),
                Msg.error("Le chantier " + Msg.describe(c) + " a été annulé par l'administration."));
    }

    // --- connexion -------------------------------------------------------------

    /** Récupère tout ce qui a été fait pendant que le joueur était hors ligne. */
    public void onJoin(class_3222 player) {
        // Three passes over the store, then a single save only if a flag actually changed.
        UUID id = player.method_5667();
        boolean changed = false;
        // Pays each deferred validation; pay clears paymentPending, which makes the save
        // necessary.
        for (Chantier c : store.find(x -> x.builderId.equals(id) && x.status == ChantierStatus.VALIDE
                && x.paymentPending)) {
            pay(player, c);
            changed = true;
        }
        // Pending proposals are re-sent on every login for as long as they stay PROPOSE.
        for (Chantier c : store.find(x -> x.builderId.equals(id) && x.status == ChantierStatus.PROPOSE)) {
            notifyProposal(player, c);
        }
        // Finished notices go out on every login while the chantier is TERMINE; clientToNotify
        // only decides whether a save is needed after clearing it.
        for (Chantier c : store.find(x -> x.clientId.equals(id) && x.status == ChantierStatus.TERMINE)) {
            notifyFinished(player, c);
            if (c.clientToNotify) {
                c.clientToNotify = false;
                changed = true;
            }
        }
        if (changed) {
            store.save();
        }
    }

    // --- expiration ------------------------------------------------------------

    public void expireOld() {
        int minutes = ChantierConfig.expirationMinutes;
        // A value of 0 disables expiration, and load already clamps negatives to 0.
        if (minutes <= 0) {
            return;
        }
        // The long literal keeps the product from overflowing, which an int would do from 35792
        // minutes up. With 1440 minutes the limit is now minus 86,400,000 ms.
        long limit = System.currentTimeMillis() - minutes * 60_000L;
        // Only unanswered proposals expire, measured from updatedAt; accepted work never times out
        // here.
        List<Chantier> expired = store.find(c -> c.status == ChantierStatus.PROPOSE && c.updatedAt < limit);
        if (expired.isEmpty()) {
            return;
        }
        for (Chantier c : expired) {
            c.setStatus(ChantierStatus.EXPIRE);
            Msg.send(online(c.clientId), Msg.info("Ta commande " + Msg.describe(c)
                    + " a expiré : " + c.builderName + " n'a pas répondu."));
        }
        // One save after the whole batch instead of one per chantier.
        store.save();
    }

    // --- erreurs ---------------------------------------------------------------

    private static void notYours(class_3222 p) {
        Msg.send(p, Msg.error("Ce chantier ne te concerne pas."));
    }

    private static void wrongStatus(class_3222 p, Chantier c) {
        Msg.send(p, Msg.error("Le chantier " + Msg.describe(c)
                + " est " + c.status.label + "."));
    }
}
