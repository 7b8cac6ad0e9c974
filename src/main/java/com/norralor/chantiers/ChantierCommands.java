/*
 * Builds two Brigadier command trees, /commande and /chantier, which let players order a
 * commission, move it through its statuses and list it, with each state change forwarded to
 * ChantierService. Most action subcommands come in two forms. With an explicit id, the chantier is
 * fetched from the store. Without one, withChantier filters the store by the caller's UUID and the
 * status the action expects, and acts only when exactly one chantier matches. Admin subcommands
 * sit under /chantier admin behind a staff permission.
 */
package com.norralor.chantiers;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_5250;

/**
 * Commandes du module Chantiers.
 */
public class ChantierCommands {

    /**
     * Upper bound on the length of a chantier type given to /commande chantier. Longer types are
     * refused before any builder lookup.
     */
    private static final int MAX_TYPE_LENGTH = 48;

    private final ChantierService service;

    public ChantierCommands(ChantierService service) {
        this.service = service;
    }

    public void register() {
        // Both roots are built inside the registration callback, so they are added to whichever
        // dispatcher each firing of the event supplies.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            registerCommande(dispatcher);
            registerChantier(dispatcher);
        });
    }

    // ── /commande ─────────────────────────────────────────────────────────────
    private void registerCommande(CommandDispatcher<class_2168> d) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("commande")
                .requires(ChantierPerms.joueur(ChantierPerms.UTILISER))
                .executes(ctx -> help(ctx));

        // The greedy details argument carries both the type and the builder name in one string;
        // cmdOrder splits it at the last space.
        root.then(class_2170.method_9247("chantier")
                .requires(ChantierPerms.joueur(ChantierPerms.COMMANDER))
                .executes(ctx -> usage(ctx, "/commande chantier <type> <@builder>  (ex. : /commande chantier Taverne @Lumen)"))
                .then(class_2170.method_9244("details", StringArgumentType.greedyString())
                        .suggests(this::suggestOrder)
                        .executes(this::cmdOrder)));

        root.then(class_2170.method_9247("liste").executes(this::cmdList));

        // Brigadier literals are case-sensitive, hence the two spellings. Without an id, the
        // candidates are chantiers the caller builds that are still PROPOSE. With an id, the
        // chantier is handed to service.accept without any filtering in this class.
        for (String kw : List.of("accepter", "Accepter")) {
            root.then(class_2170.method_9247(kw)
                    .executes(ctx -> withChantier(ctx, null, builderOf(ctx, ChantierStatus.PROPOSE),
                            "accepter", "/commande accepter",
                            c -> service.accept(player(ctx), c)))
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> withChantier(ctx, id(ctx), null, null, null,
                                    c -> service.accept(player(ctx), c)))));
        }

        // The optional raison argument is trimmed and capped by reason. The two shorter forms pass
        // a null reason.
        for (String kw : List.of("refuser", "Refuser")) {
            root.then(class_2170.method_9247(kw)
                    .executes(ctx -> withChantier(ctx, null, builderOf(ctx, ChantierStatus.PROPOSE),
                            "refuser", "/commande refuser",
                            c -> service.refuse(player(ctx), c, null)))
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> withChantier(ctx, id(ctx), null, null, null,
                                    c -> service.refuse(player(ctx), c, null)))
                            .then(class_2170.method_9244("raison", StringArgumentType.greedyString())
                                    .executes(ctx -> withChantier(ctx, id(ctx), null, null, null,
                                            c -> service.refuse(player(ctx), c, reason(ctx)))))));
        }

        for (String kw : List.of("annuler", "Annuler")) {
            root.then(class_2170.method_9247(kw)
                    .executes(ctx -> withChantier(ctx, null,
                            clientOf(ctx, c -> c.status == ChantierStatus.PROPOSE
                                    || c.status == ChantierStatus.EN_COURS),
                            "annuler", "/commande annuler",
                            c -> service.cancel(player(ctx), c)))
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> withChantier(ctx, id(ctx), null, null, null,
                                    c -> service.cancel(player(ctx), c)))));
        }

        d.register(root);
    }

    // ── /chantier ─────────────────────────────────────────────────────────────
    private void registerChantier(CommandDispatcher<class_2168> d) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("chantier")
                .requires(ChantierPerms.joueur(ChantierPerms.UTILISER))
                .executes(ctx -> help(ctx))
                .then(class_2170.method_9247("aide").executes(ctx -> help(ctx)));

        root.then(class_2170.method_9247("liste").executes(this::cmdList));

        // Builder : signaler la fin
        for (String kw : List.of("Terminé", "terminé", "termine")) {
            // The three spellings, accented and plain, all lead to the same finish action on the
            // builder's EN_COURS chantier.
            root.then(class_2170.method_9247(kw)
                    .executes(ctx -> withChantier(ctx, null, builderOf(ctx, ChantierStatus.EN_COURS),
                            "terminer", "/chantier terminé",
                            c -> service.finish(player(ctx), c)))
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> withChantier(ctx, id(ctx), null, null, null,
                                    c -> service.finish(player(ctx), c)))));
        }

        // Client : valider (payement)
        for (String kw : List.of("Validé", "validé", "valide")) {
            // Client validation without an id only considers the caller's own chantiers in
            // TERMINE.
            root.then(class_2170.method_9247(kw)
                    .executes(ctx -> withChantier(ctx, null,
                            clientOf(ctx, c -> c.status == ChantierStatus.TERMINE),
                            "valider", "/chantier validé",
                            c -> service.validate(player(ctx), c)))
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> withChantier(ctx, id(ctx), null, null, null,
                                    c -> service.validate(player(ctx), c)))));
        }

        // Client : contester
        root.then(class_2170.method_9247("contester")
                .executes(ctx -> withChantier(ctx, null,
                        clientOf(ctx, c -> c.status == ChantierStatus.TERMINE),
                        "contester", "/chantier contester",
                        c -> service.contest(player(ctx), c, null)))
                .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                        .executes(ctx -> withChantier(ctx, id(ctx), null, null, null,
                                c -> service.contest(player(ctx), c, null)))
                        .then(class_2170.method_9244("raison", StringArgumentType.greedyString())
                                .executes(ctx -> withChantier(ctx, id(ctx), null, null, null,
                                        c -> service.contest(player(ctx), c, reason(ctx)))))));

        // Administration
        root.then(class_2170.method_9247("admin")
                .requires(ChantierPerms.staff(ChantierPerms.ADMIN))
                .then(class_2170.method_9247("liste").executes(this::cmdAdminList))
                .then(class_2170.method_9247("annuler").then(class_2170.method_9244("id", IntegerArgumentType.integer(1)).executes(ctx -> {
                    Chantier c = service.store().get(id(ctx));
                    if (c == null) return notFound(ctx);
                    // Unlike valider below, admin cancel applies whatever the current status is.
                    service.adminCancel(c, ctx.getSource().method_9214());
                    ctx.getSource().method_9226(() -> Msg.ok("Chantier " + Msg.describe(c) + " annulé."), true);
                    return 1;
                })))
                .then(class_2170.method_9247("valider").then(class_2170.method_9244("id", IntegerArgumentType.integer(1)).executes(ctx -> {
                    Chantier c = service.store().get(id(ctx));
                    if (c == null) return notFound(ctx);
                    // Chantiers that are no longer open are rejected, so markValidated is never
                    // applied to a closed chantier from this command.
                    if (!c.status.isOpen()) {
                        ctx.getSource().method_9213(Msg.error("Ce chantier est déjà " + c.status.label + "."));
                        return 0;
                    }
                    service.markValidated(c);
                    ctx.getSource().method_9226(() -> Msg.ok(
                            "Chantier " + Msg.describe(c) + " validé par l'administration."), true);
                    return 1;
                })))
                .then(class_2170.method_9247("recharger").executes(ctx -> {
                    ChantierConfig.load();
                    ctx.getSource().method_9226(() -> Msg.ok("Configuration des chantiers rechargée."), true);
                    return 1;
                })));

        d.register(root);
    }

    // ── Actions ───────────────────────────────────────────────────────────────
    private int cmdOrder(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 client = ctx.getSource().method_9207();
        String raw = StringArgumentType.getString(ctx, "details").trim();
        // Splitting at the last space lets the type itself contain spaces. For example, "Grande
        // Taverne @Lumen" gives cut 14, type "Grande Taverne" and builder "@Lumen", which becomes
        // "Lumen". A single word gives cut -1 and is refused. Because raw is trimmed, cut can
        // never be 0.
        int cut = raw.lastIndexOf(' ');
        if (cut <= 0) {
            client.method_7353(Msg.error("Précise le type de chantier ET le builder : "
                    + "/commande chantier <type> <@builder>"), false);
            return 0;
        }
        String type = raw.substring(0, cut).trim();
        String builderName = raw.substring(cut + 1).trim();
        if (builderName.startsWith("@")) builderName = builderName.substring(1);
        // Because raw is trimmed, the type cannot be empty here. The builder name can be: a lone
        // "@" is stripped down to an empty string.
        if (type.isEmpty() || builderName.isEmpty()) {
            client.method_7353(Msg.error("Usage : /commande chantier <type> <@builder>"), false);
            return 0;
        }
        if (type.length() > MAX_TYPE_LENGTH) {
            client.method_7353(Msg.error("Type de chantier trop long (" + MAX_TYPE_LENGTH + " caractères max)."), false);
            return 0;
        }

        UUID builderId;
        String realName;
        // The name is first resolved through method_3760().method_14566. Only if that yields null
        // is the profile cache from method_3793 consulted, and a null cache counts as not found.
        // In both cases the stored name comes from the found object, not from what was typed.
        class_3222 online = ctx.getSource().method_9211().method_3760().method_14566(builderName);
        if (online != null) {
            builderId = online.method_5667();
            realName = online.method_5477().getString();
        } else {
            class_3312 cache = ctx.getSource().method_9211().method_3793();
            Optional<GameProfile> profile = cache != null ? cache.method_14515(builderName) : Optional.empty();
            if (profile.isEmpty()) {
                client.method_7353(Msg.error("Joueur introuvable : " + builderName), false);
                return 0;
            }
            builderId = profile.get().getId();
            realName = profile.get().getName();
        }
        // Only the first character is upper-cased, so "taverne" becomes "Taverne" and "grande
        // taverne" becomes "Grande taverne".
        service.order(client, capitalize(type), builderId, realName);
        return 1;
    }

    private int cmdList(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        // The store is queried with the caller's UUID and a limit of 10, which matches the count
        // shown in the header line.
        List<Chantier> list = service.store().involving(p.method_5667(), 10);
        if (list.isEmpty()) {
            p.method_7353(Msg.info("Aucun chantier. Pour en commander un : "
                    + "/commande chantier <type> <@builder>"), false);
            return 1;
        }
        p.method_7353(Msg.prefix().method_10852(Msg.hl("Tes chantiers (10 derniers)")), false);
        for (Chantier c : list) {
            // The caller's role on each line is decided only by comparing with builderId. Any
            // chantier where the caller is not the builder is shown from the client side.
            boolean isBuilder = c.builderId.equals(p.method_5667());
            String other = isBuilder ? "pour " + c.clientName : "par " + c.builderName;
            class_5250 line = class_2561.method_43470(" #" + c.id + " ").method_27692(class_124.field_1062)
                    .method_10852(class_2561.method_43470(c.type).method_27692(class_124.field_1068))
                    .method_10852(Msg.gray(" " + other + " — "))
                    .method_10852(class_2561.method_43470(c.status.label).method_27692(statusColor(c.status)));
            // A button appears only for the next step the caller can take: the builder accepts a
            // PROPOSE chantier, the builder finishes an EN_COURS one, and the client validates a
            // TERMINE one. Each button's command carries the id, so clicking it takes the
            // explicit-id path of withChantier.
            if (isBuilder && c.status == ChantierStatus.PROPOSE) {
                line.method_10852(class_2561.method_43470(" "))
                        .method_10852(Msg.button("Accepter", "/commande accepter " + c.id, "Accepter", class_124.field_1060));
            }
            if (isBuilder && c.status == ChantierStatus.EN_COURS) {
                line.method_10852(class_2561.method_43470(" "))
                        .method_10852(Msg.button("Terminé", "/chantier terminé " + c.id, "Signaler la fin", class_124.field_1075));
            }
            if (!isBuilder && c.status == ChantierStatus.TERMINE) {
                line.method_10852(class_2561.method_43470(" "))
                        .method_10852(Msg.button("Valider", "/chantier validé " + c.id, "Valider et payer le builder", class_124.field_1060));
            }
            p.method_7353(line, false);
        }
        return 1;
    }

    private int cmdAdminList(CommandContext<class_2168> ctx) {
        // Every open chantier is listed, with no limit. Each line offers Annuler and Valider
        // through Msg.suggest and carries the chantier's id, whereas the player lists use
        // Msg.button.
        List<Chantier> open = service.store().find(c -> c.status.isOpen());
        if (open.isEmpty()) {
            ctx.getSource().method_9226(() -> Msg.info("Aucun chantier ouvert."), false);
            return 1;
        }
        ctx.getSource().method_9226(
                () -> Msg.prefix().method_10852(Msg.hl(open.size() + " chantier(s) ouvert(s)")), false);
        for (Chantier c : open) {
            ctx.getSource().method_9226(() -> class_2561.method_43470(" #" + c.id + " ").method_27692(class_124.field_1062)
                    .method_10852(class_2561.method_43470(c.type).method_27692(class_124.field_1068))
                    .method_10852(Msg.gray(" — " + c.clientName + " → " + c.builderName + " — "))
                    .method_10852(class_2561.method_43470(c.status.label).method_27692(statusColor(c.status)))
                    .method_10852(class_2561.method_43470(" "))
                    .method_10852(Msg.suggest("Annuler", "/chantier admin annuler " + c.id,
                            "Annuler ce chantier", class_124.field_1061))
                    .method_10852(class_2561.method_43470(" "))
                    .method_10852(Msg.suggest("Valider", "/chantier admin valider " + c.id,
                            "Valider et payer le builder", class_124.field_1060)), false);
        }
        return 1;
    }

    private int help(CommandContext<class_2168> ctx) {
        // The lines embed § formatting codes and are sent as literal text.
        String[] lines = {
                "§6── Chantiers ──",
                "§bClient§7 : §f/commande chantier <type> <@builder>§7 — commander",
                "§7          §f/chantier validé [id]§7 — valider (le builder est payé)",
                "§7          §f/chantier contester [id] [raison]§7 — renvoyer au builder",
                "§7          §f/commande annuler [id]§7 — annuler une commande",
                "§bBuilder§7 : §f/commande accepter [id]§7 / §f/commande refuser [id] [raison]",
                "§7          §f/chantier terminé [id]§7 — signaler la fin",
                "§bTous§7 : §f/chantier liste§7 — tes chantiers"
        };
        for (String l : lines) ctx.getSource().method_9226(() -> class_2561.method_43470(l), false);
        return 1;
    }

    private int usage(CommandContext<class_2168> ctx, String text) {
        // Returns 0, so a bare subcommand without its arguments counts as unsuccessful.
        ctx.getSource().method_9226(() -> Msg.info("Usage : " + text), false);
        return 0;
    }

    // ── Résolution « implicite » quand l'id est omis ──────────────────────────
    private interface Action { void run(Chantier c) throws CommandSyntaxException; }

    /**
     * Resolves the target chantier in one of two ways. With an id, it looks the chantier up in the
     * store and falls back to notFound on null. Without one, it filters the store: no match sends
     * an error naming the verb; several matches send one clickable button per candidate, each
     * running command plus its id, and return 0; exactly one match runs the action. For example, a
     * builder with PROPOSE chantiers #3 and #7 who types /commande accepter gets buttons for
     * "/commande accepter 3" and "/commande accepter 7". verb and command are read only without an
     * id, which is why callers pass null for them with an id.
     */
    private int withChantier(CommandContext<class_2168> ctx, Integer id,
                             Predicate<Chantier> filter, String verb, String command, Action action)
            throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        Chantier c;
        if (id != null) {
            c = service.store().get(id);
            if (c == null) return notFound(ctx);
        } else {
            List<Chantier> candidates = service.store().find(filter);
            if (candidates.isEmpty()) {
                p.method_7353(Msg.error("Aucun chantier à " + verb + ". Voir /chantier liste"), false);
                return 0;
            }
            if (candidates.size() > 1) {
                p.method_7353(Msg.info("Plusieurs chantiers possibles, choisis lequel " + verb + " :"), false);
                for (Chantier x : candidates) {
                    p.method_7353(class_2561.method_43470("   ").method_10852(
                            Msg.button("#" + x.id, command + " " + x.id, verb + " ce chantier",
                                    class_124.field_1075))
                            .method_10852(Msg.gray(" " + x.type + " — " + x.clientName + " → " + x.builderName)), false);
                }
                return 0;
            }
            c = candidates.get(0);
        }
        // The method returns 1 once the action has run, whatever the service did inside it.
        action.run(c);
        return 1;
    }

    private Predicate<Chantier> builderOf(CommandContext<class_2168> ctx, ChantierStatus status) {
        // me is null when method_44023 returns null. Then equals(null) is false for every
        // chantier, so the filter matches nothing and the caller gets the "Aucun chantier"
        // message.
        UUID me = ctx.getSource().method_44023() != null ? ctx.getSource().method_44023().method_5667() : null;
        return c -> c.builderId.equals(me) && c.status == status;
    }

    private Predicate<Chantier> clientOf(CommandContext<class_2168> ctx, Predicate<Chantier> extra) {
        UUID me = ctx.getSource().method_44023() != null ? ctx.getSource().method_44023().method_5667() : null;
        // Because of the &&, the extra predicate is only evaluated for chantiers whose client is
        // the caller.
        return c -> c.clientId.equals(me) && extra.test(c);
    }

    // ── Suggestions ───────────────────────────────────────────────────────────
    private CompletableFuture<Suggestions> suggestOrder(CommandContext<class_2168> ctx,
                                                        SuggestionsBuilder builder) {
        // While the remaining input has no space, the user is still typing the type, so configured
        // types are offered by case-insensitive prefix. Once a space has been typed, builder names
        // are offered instead. This also means a type that contains a space switches to builder
        // suggestions as soon as that space is typed.
        String remaining = builder.getRemaining();
        int lastSpace = remaining.lastIndexOf(' ');
        if (lastSpace < 0) {
            // éditer le type
            String typed = remaining.toLowerCase(Locale.ROOT);
            for (String t : ChantierConfig.types) {
                if (t.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(t);
            }
            return builder.buildFuture();
        }
        // éditer le builder
        SuggestionsBuilder sub = builder.createOffset(builder.getStart() + lastSpace + 1);
        // Every "@" is removed, so "@lu" and "lu" match the same names.
        String typed = remaining.substring(lastSpace + 1).toLowerCase(Locale.ROOT).replace("@", "");
        UUID me = ctx.getSource().method_44023() != null ? ctx.getSource().method_44023().method_5667() : null;
        for (class_3222 p : ctx.getSource().method_9211().method_3760().method_14571()) {
            String name = p.method_5477().getString();
            // The caller is skipped, and only players that SalaryBridge.isBuilder accepts are
            // offered. cmdOrder itself does not repeat these checks, so a name typed by hand still
            // goes through.
            if (p.method_5667().equals(me)) continue;
            if (!SalaryBridge.isBuilder(p.method_5667())) continue;
            if (name.toLowerCase(Locale.ROOT).startsWith(typed)) sub.suggest("@" + name, class_2561.method_43470("Builder"));
        }
        return sub.buildFuture();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    private static class_3222 player(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        return ctx.getSource().method_9207();
    }

    private static int id(CommandContext<class_2168> ctx) {
        return IntegerArgumentType.getInteger(ctx, "id");
    }

    private static String reason(CommandContext<class_2168> ctx) {
        // The reason is trimmed, then an empty result becomes null and anything longer than 120
        // characters is cut. A 150-character reason keeps its first 120 characters.
        String r = StringArgumentType.getString(ctx, "raison").trim();
        return r.isEmpty() ? null : (r.length() > 120 ? r.substring(0, 120) : r);
    }

    private static int notFound(CommandContext<class_2168> ctx) {
        // Reports through method_9213 and returns 0 so the command counts as failed.
        ctx.getSource().method_9213(Msg.error("Chantier introuvable. Voir /chantier liste"));
        return 0;
    }

    private static String capitalize(String s) {
        // Upper-cases only the first char; an empty string is returned as is to avoid charAt(0)
        // throwing.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static class_124 statusColor(ChantierStatus s) {
        // PROPOSE, EN_COURS, TERMINE and VALIDE each get their own colour. Every other status,
        // ANNULE included, falls to the default.
        return switch (s) {
            case PROPOSE -> class_124.field_1054;
            case EN_COURS -> class_124.field_1075;
            case TERMINE -> class_124.field_1076;
            case VALIDE -> class_124.field_1060;
            default -> class_124.field_1063;
        };
    }
}
