// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    /** Every key mapping of the game, the mods' ones included. */
    public final java.util.List<KeyMapping> keyMappings = new java.util.ArrayList<>();
}
