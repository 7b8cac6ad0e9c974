// Stand-in for fabric-permissions-api (written for this mod's build), with no permission provider:
// a check answers with its default, or with the source's operator level.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_2168;

public final class Permissions {
    private Permissions() {
    }

    public static boolean check(class_2168 source, String permission, boolean defaultValue) {
        return defaultValue;
    }

    public static boolean check(class_2168 source, String permission, int defaultRequiredLevel) {
        return source.method_9259(defaultRequiredLevel);
    }
}
