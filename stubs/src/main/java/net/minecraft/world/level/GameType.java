// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
