// Stand-in server (written for this mod's build): plays the Minecraft dedicated server that hosts the
// mod, with its console. main() has the Fabric loader stand-in load the mod once, starts a server on
// <game folder>/world, fires END_SERVER_TICK 20 times a second and reads console lines:
//   join <name> | leave <name> | <name> /<command> | /<command> | tab <name> /<partial command>
//   metier <name> <job> | stop
// Tests use the same class: start() a server on a world folder, join players, run lines, tick().
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.norralor.salary.api.DynastySalaryAPI;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3312;
import net.minecraft.server.MinecraftServer;

public final class StandInServer {
    /** Players seen in this JVM stay known after leaving, as in a server's profile cache. */
    private static final class_3312 PROFILES = new class_3312();

    public final MinecraftServer server;
    public final class_2168 console;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Map<String, class_3222> players = new HashMap<>();

    private StandInServer(Path worldDir) {
        server = new MinecraftServer(worldDir, PROFILES);
        console = new class_2168(server, null);
    }

    public static StandInServer start(Path worldDir) {
        StandInServer s = new StandInServer(worldDir);
        CommandRegistrationCallback.EVENT.invoker().register(s.dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(s.server);
        return s;
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    /** Offline-mode UUID: the same name is the same player after a restart. */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public class_3222 join(String name) {
        GameProfile profile = new GameProfile(uuid(name), name);
        PROFILES.add(profile);
        class_3222 p = players.computeIfAbsent(name, n -> new class_3222(profile));
        if (!server.method_3760().method_14571().contains(p)) {
            server.method_3760().method_14571().add(p);
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(p), null, server);
        }
        return p;
    }

    public void leave(String name) {
        server.method_3760().method_14571().remove(players.get(name));
    }

    /** Runs a command line (without its slash) as the named player, or as the console when name is null. */
    public void run(String name, String command) {
        class_2168 source = name == null ? console : new class_2168(server, online(name));
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** The suggestions for a partial line (without its slash) typed by the named player. */
    public List<String> tab(String name, String partial) throws CommandSyntaxException {
        return dispatcher.getCompletionSuggestions(partial, new class_2168(server, online(name))).join().getList();
    }

    private class_3222 online(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException(name + " n'est pas connecté");
        return p;
    }

    private void console(String line) {
        String[] w = line.split(" ", 3);
        try {
            if (line.startsWith("/")) {
                run(null, line.substring(1));
            } else if (w.length == 2 && w[0].equals("join")) {
                join(w[1]);
            } else if (w.length == 2 && w[0].equals("leave")) {
                leave(w[1]);
            } else if (w.length == 3 && w[0].equals("metier")) {
                DynastySalaryAPI.setJob(uuid(w[1]), w[2]);
            } else if (w.length == 3 && w[0].equals("tab") && w[2].startsWith("/")) {
                System.out.println("[" + w[1] + "] suggestions : " + tab(w[1], w[2].substring(1)));
            } else if (w.length >= 2 && line.indexOf(" /") == w[0].length()) {
                run(w[0], line.substring(w[0].length() + 2));
            } else if (!line.isEmpty()) {
                System.out.println("join <nom> | leave <nom> | <nom> /<commande> | /<commande> | "
                        + "tab <nom> /<début> | metier <nom> <métier> | stop");
            }
        } catch (Exception e) {
            System.out.println("! " + e.getMessage());
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Path game = Path.of(args.length > 0 ? args[0] : "run");
        FabricLoader.load(game);
        StandInServer s = start(game.resolve("world"));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(() -> s.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String l = line;
            thread.submit(() -> s.console(l)).get();
        }
        thread.submit(s::stop).get();
        thread.shutdown();
    }
}
