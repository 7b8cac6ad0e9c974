// Stand-in for brigadier's Message (written for this mod's build): a text with a plain string form.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
