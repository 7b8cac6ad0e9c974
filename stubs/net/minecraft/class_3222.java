// Stand-in for Minecraft's server player (written for this mod's build): its profile, and the
// messages that it receives, kept in order and printed as "[Name] message".
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3222 {
    private final GameProfile profile;
    public final List<class_2561> received = new ArrayList<>();

    public class_3222(GameProfile profile) {
        this.profile = profile;
    }

    /** The UUID. */
    public UUID method_5667() {
        return profile.getId();
    }

    /** The name. */
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    /** Sends a chat message. */
    public void method_7353(class_2561 message, boolean overlay) {
        received.add(message);
        System.out.println("[" + profile.getName() + "] " + message);
    }
}
