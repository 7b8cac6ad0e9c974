// Stand-in for Fabric API's command registration event (written for this mod's build). The registry
// access and the environment are not used here, so they are plain Objects.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT =
            new Event<>(ls -> (dispatcher, access, env) -> ls.forEach(l -> l.register(dispatcher, access, env)));

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
