// Stand-in for the Fabric loader's ModInitializer (written for this mod's build): the main entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
