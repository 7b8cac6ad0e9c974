package com.norralor.chantiers;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/** Petits utilitaires d'affichage en jeu : préfixe, boutons cliquables, descriptions. */
public final class Msg {
    private Msg() {}

    /** Préfixe "[Chantier] " stylé. */
    public static class_5250 prefix() {
        // info, ok and error all build on this, so the bracket and label colours stay the same for
        // every message kind.
        return class_2561.method_43470("[").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("Chantier").method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063));
    }

    /** Ligne d'info (préfixe + texte gris). */
    public static class_5250 info(String text) {
        return prefix().method_10852(class_2561.method_43470(text).method_27692(class_124.field_1080));
    }

    /** Ligne de succès (préfixe + texte vert). */
    public static class_5250 ok(String text) {
        return prefix().method_10852(class_2561.method_43470(text).method_27692(class_124.field_1060));
    }

    /** Ligne d'erreur (préfixe + texte rouge). */
    public static class_5250 error(String text) {
        return prefix().method_10852(class_2561.method_43470(text).method_27692(class_124.field_1061));
    }

    /** Texte mis en valeur (jaune). */
    public static class_5250 hl(String text) {
        return class_2561.method_43470(text).method_27692(class_124.field_1065);
    }

    /** Texte secondaire gris. */
    public static class_5250 gray(String text) {
        return class_2561.method_43470(text).method_27692(class_124.field_1080);
    }

    /** Bouton cliquable [label] qui envoie une commande au clic. */
    public static class_5250 button(String label, String command, String hover, class_124 color) {
        // Same as suggest except for the click action: this one runs the command on click, while
        // suggest only fills the command bar. The given colour is applied together with a fixed
        // second formatting.
        return class_2561.method_43470("[" + label + "]")
                .method_27695(color, class_124.field_1067)
                .method_27694(s -> s
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hover))));
    }

    /** Bouton cliquable qui pré-remplit la barre de commande (sans exécuter). */
    public static class_5250 suggest(String label, String command, String hover, class_124 color) {
        // Only the click action differs from button, so the player can edit the command before
        // sending it.
        return class_2561.method_43470("[" + label + "]")
                .method_27695(color, class_124.field_1067)
                .method_27694(s -> s
                        .method_10958(new class_2558(class_2558.class_2559.field_11745, command))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hover))));
    }

    /** "#id « type »" — description courte d'un chantier. */
    public static String describe(Chantier c) {
        // Worked example: id 12 and type "mur" give "#12 « mur »". Both fields are joined by
        // string concatenation, so a null type shows as "null".
        return "#" + c.id + " « " + c.type + " »";
    }

    /** Envoie un message à un joueur s'il n'est pas null. */
    public static void send(class_3222 player, class_2561 text) {
        // A null player is skipped silently, so callers can pass a player who may be absent
        // without checking first.
        if (player != null) player.method_7353(text, false);
    }
}
