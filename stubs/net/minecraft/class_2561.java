// Stand-in for Minecraft's chat text (written for this mod's build).
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    /** A literal text. */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }
}
