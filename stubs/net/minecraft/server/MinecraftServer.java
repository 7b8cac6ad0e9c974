// Stand-in for Minecraft's server (written for this mod's build): its world folder, player list and
// profile cache. standin.StandInServer runs it.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3312 profiles;
    private final class_3324 players = new class_3324();

    public MinecraftServer(Path worldDir, class_3312 profiles) {
        this.worldDir = worldDir;
        this.profiles = profiles;
    }

    /** The player list. */
    public class_3324 method_3760() {
        return players;
    }

    /** The profile cache. */
    public class_3312 method_3793() {
        return profiles;
    }

    /** A path in the world folder. */
    public Path method_27050(class_5218 path) {
        return worldDir.resolve(path.relativePath);
    }
}
