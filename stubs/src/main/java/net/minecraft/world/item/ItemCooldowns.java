// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

/** Items a player may not use again until a game time. */
public class ItemCooldowns {
    private final Player player;
    private final Map<Item, Long> until = new HashMap<>();

    public ItemCooldowns(Player player) {
        this.player = player;
    }

    public void addCooldown(Item item, int ticks) {
        // Expiry is read from the level's game time; Minecraft counts its own ticks, advanced by
        // tick().
        until.put(item, player.level().getGameTime() + ticks);
    }

    public boolean isOnCooldown(Item item) {
        return until.getOrDefault(item, Long.MIN_VALUE) > player.level().getGameTime();
    }
}
