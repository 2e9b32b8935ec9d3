// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** Adventure and spectator players may not place or break blocks; creative ones build from nothing. */
    public void updatePlayerAbilities(Abilities abilities) {
        // Minecraft also sets flight and invulnerability here.
        abilities.mayBuild = this != ADVENTURE && this != SPECTATOR;
        abilities.instabuild = this == CREATIVE;
    }
}
