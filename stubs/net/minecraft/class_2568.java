// Stand-in for Minecraft's hover event (written for this mod's build): a text shown on hover.
package net.minecraft;

public class class_2568 {
    public <T> class_2568(class_5247<T> action, T value) {
    }

    public static final class class_5247<T> {
        /** Shows a text. */
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
    }
}
