/*
 * Builds command-source predicates over permission nodes through the fabric-permissions API:
 * joueur grants by default when no provider decides, and staff falls back to operator level 2.
 */
package com.norralor.chantiers;

import java.util.function.Predicate;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_2168;

/** Deux niveaux : joueur (autorisé par défaut) et staff (opérateur niveau 2 par défaut). */
public final class ChantierPerms {
    public static final String UTILISER = "dynasty.chantiers.utiliser";
    public static final String COMMANDER = "dynasty.chantiers.commander";
    public static final String ADMIN = "dynasty.chantiers.admin";

    private ChantierPerms() {
    }

    public static Predicate<class_2168> joueur(String node) {
        return src -> Permissions.check(src, node, true);
    }

    public static Predicate<class_2168> staff(String node) {
        return src -> Permissions.check(src, node, 2);
    }
}
