// Stand-in for brigadier's ArgumentType (written for this mod's build): reads one argument's word,
// or the rest of the line when greedy.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;

    default boolean greedy() {
        return false;
    }
}
