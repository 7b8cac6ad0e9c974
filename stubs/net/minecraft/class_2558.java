// Stand-in for Minecraft's click event (written for this mod's build): run a command, or only put it
// in the command bar.
package net.minecraft;

public class class_2558 {
    final class_2559 action;
    final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public enum class_2559 {
        /** Runs the command. */
        field_11750,
        /** Puts the command in the command bar. */
        field_11745
    }
}
