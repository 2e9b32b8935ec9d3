// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
