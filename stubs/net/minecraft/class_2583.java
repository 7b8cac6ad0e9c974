// Stand-in for Minecraft's text style (written for this mod's build): the click event, which the console
// shows beside the text. Nothing is rendered here, so the hover event is not kept.
package net.minecraft;

public class class_2583 {
    class_2558 click;

    /** Sets the click event. */
    public class_2583 method_10958(class_2558 click) {
        this.click = click;
        return this;
    }

    /** Sets the hover event. */
    public class_2583 method_10949(class_2568 hover) {
        return this;
    }
}
