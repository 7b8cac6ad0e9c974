// Stand-in for Minecraft's world save paths (written for this mod's build): the world folder itself.
package net.minecraft;

public final class class_5218 {
    /** The world folder. */
    public static final class_5218 field_24188 = new class_5218(".");

    public final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }
}
