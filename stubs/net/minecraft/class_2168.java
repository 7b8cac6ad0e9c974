// Stand-in for Minecraft's command source (written for this mod's build): a player (operator level 0)
// or the server console (level 4, named "Server"). Feedback and errors go to the player, or are kept
// in the console's received list and printed as "[Server] message".
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    public final List<class_2561> received = new ArrayList<>();

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    /** The player, or an error when the source is no player. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** The player, or null. */
    public class_3222 method_44023() {
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /** The name. */
    public String method_9214() {
        return player == null ? "Server" : player.method_5477().getString();
    }

    /** Whether the source has this operator level. */
    public boolean method_9259(int level) {
        return (player == null ? 4 : 0) >= level;
    }

    /** Sends feedback. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    /** Sends an error. */
    public void method_9213(class_2561 message) {
        send(message);
    }

    private void send(class_2561 message) {
        if (player != null) {
            player.method_7353(message, false);
        } else {
            received.add(message);
            System.out.println("[Server] " + message);
        }
    }
}
