// Stand-in for Minecraft's mutable chat text (written for this mod's build): a literal part with its
// click event and the parts appended to it. getString() joins the plain text of all parts; toString() shows
// each clickable part followed by its command, e.g. "[Annuler](/commande annuler 1)", or
// "(suggest: /commande refuser 1 )" when the click only fills the command bar.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String text;
    private class_2583 style = new class_2583();
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) {
        this.text = text;
    }

    /** Adds a formatting (colours are not shown on the console). */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    /** Adds several formattings. */
    public class_5250 method_27695(class_124... formattings) {
        return this;
    }

    /** Changes the style. */
    public class_5250 method_27694(UnaryOperator<class_2583> change) {
        style = change.apply(style);
        return this;
    }

    /** Appends a part. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(text);
        class_2558 click = style.click;
        if (click != null) {
            out.append(click.action == class_2558.class_2559.field_11745 ? "(suggest: " : "(").append(click.value).append(')');
        }
        siblings.forEach(out::append);
        return out.toString();
    }
}
