// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.entity.player;

/** What the player's game mode lets it do. */
public class Abilities {
    public boolean mayBuild = true;
    public boolean instabuild;
}
