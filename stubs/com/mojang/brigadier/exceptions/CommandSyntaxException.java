// Stand-in for brigadier's CommandSyntaxException (written for this mod's build): a command error with
// a readable message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
