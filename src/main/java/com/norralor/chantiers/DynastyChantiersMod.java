/*
 * Wires the mod into Fabric: it loads the config, initialises the salary bridge, registers the
 * commands, then hooks server events. A single ChantierStore is shared by the service and the
 * lifecycle hooks. It is loaded from the world folder once the server has started and saved when
 * the server stops. Player joins replay what happened while a player was offline, and a tick
 * counter triggers expiration periodically.
 */
package com.norralor.chantiers;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_5218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynastyChantiersMod implements ModInitializer {
    public static final String MOD_ID = "dynasty_chantiers";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** ~30 s (20 ticks/s) entre deux passages d'expiration. */
    private static final int EXPIRE_CHECK_TICKS = 600;

    private final ChantierStore store = new ChantierStore();
    private final ChantierService service = new ChantierService(store);
    private int ticks = 0;

    @Override
    public void onInitialize() {
        ChantierConfig.load();
        SalaryBridge.init();

        new ChantierCommands(service).register();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The server is handed to the service before the store loads, so player lookups work
            // from the first action.
            service.setServer(server);
            store.load(server.method_27050(class_5218.field_24188).normalize());
        });
        // Final save on shutdown, in addition to the saves made after each change.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> store.save());

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                service.onJoin(handler.field_14140));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The counter resets on each run, so expireOld runs every 600 ticks, about every 30
            // seconds at 20 ticks per second.
            if (++ticks >= EXPIRE_CHECK_TICKS) {
                ticks = 0;
                service.expireOld();
            }
        });

        LOGGER.info("[Dynasty Chantiers] Prêt.");
    }
}
