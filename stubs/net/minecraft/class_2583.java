// Stand-in for Minecraft's text style (written for this mod's build): formattings, click and hover
// events.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public class class_2583 {
    final Set<class_124> formats = EnumSet.noneOf(class_124.class);
    class_2558 click;
    class_2568 hover;

    /** Sets the click event. */
    public class_2583 method_10958(class_2558 click) {
        this.click = click;
        return this;
    }

    /** Sets the hover event. */
    public class_2583 method_10949(class_2568 hover) {
        this.hover = hover;
        return this;
    }
}
