package com.norralor.chantiers;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pont réflexif vers l'API de Dynasty Salary (DynastySalaryAPI).
 *
 * On passe par Class.forName + Method. Sans Salary (ou si la classe/les
 * méthodes manquent), le pont se met en statut "indisponible" au démarrage
 * et chaque fonction renvoie false.
 */
public final class SalaryBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("DynastyChantiers/Salary");

    private static final String API_CLASS = "com.norralor.salary.api.DynastySalaryAPI";
    private static final String TRIGGER_CLASS = "com.norralor.salary.job.SalaryTrigger";

    /**
     * These handles are set only by init and are used without checks once ready is true.
     */
    private static Method isBuilder;
    private static Method recordEvent;
    private static Object constructionTrigger; // valeur de l'enum SalaryTrigger.CONSTRUCTION
    private static boolean ready = false;

    private SalaryBridge() {}

    /**
     * Résout l'API au démarrage. Toute exception (classe absente, méthode ou
     * enum manquant…) est attrapée et journalisée : le bridge passe alors en
     * statut "indisponible".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void init() {
        try {
            Class<?> api = Class.forName(API_CLASS);
            Class<? extends Enum> trigger = (Class<? extends Enum>) Class.forName(TRIGGER_CLASS);
            // Enum.valueOf throws if CONSTRUCTION is missing. That lands in the catch and leaves
            // the bridge unavailable.
            constructionTrigger = Enum.valueOf(trigger, "CONSTRUCTION");
            isBuilder = api.getMethod("isBuilder", UUID.class);
            recordEvent = api.getMethod("recordEvent", class_3222.class, trigger, int.class);
            // Set only after every lookup has succeeded, so a partial resolution never reports
            // ready.
            ready = true;
            LOGGER.info("[Dynasty Chantiers] Connecté à Dynasty Salary.");
        } catch (Throwable t) {
            ready = false;
            LOGGER.error("[Dynasty Chantiers] Dynasty Salary 2.2.0 ou plus est introuvable : les builders ne pourront pas être payés. Installe la dernière version de Dynasty Salary.", t);
        }
    }

    public static boolean isReady() {
        return ready;
    }

    /** Le joueur est-il builder ? Faux si Salary indisponible. */
    public static boolean isBuilder(UUID player) {
        if (!ready) return false;
        try {
            // The methods are invoked as static, so the receiver is null. Any failure, including
            // unboxing a null result, is reported as false.
            return (boolean) isBuilder.invoke(null, player);
        } catch (Throwable t) {
            LOGGER.error("[Dynasty Chantiers] Erreur en vérifiant le métier de {}", player, t);
            return false;
        }
    }

    /** Crédite une tranche de paie "construction" au builder. Renvoie false si Salary indisponible. */
    public static boolean payConstruction(class_3222 builder) {
        if (!ready) return false;
        try {
            // One unit is passed per call. A false result from Salary is returned to the caller
            // unchanged.
            return (boolean) recordEvent.invoke(null, builder, constructionTrigger, 1);
        } catch (Throwable t) {
            LOGGER.error("[Dynasty Chantiers] Erreur pendant le paiement de {}", builder.method_5477().getString(), t);
            return false;
        }
    }
}
