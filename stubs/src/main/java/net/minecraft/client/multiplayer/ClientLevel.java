// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's copy of a level, filled from what the server sends. */
public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public List<Player> players() {
        return players;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        if (entity instanceof Player player && !players.contains(player)) players.add(player);
        return true;
    }

    @Override
    public void entityRemoved(Entity entity) {
        super.entityRemoved(entity);
        if (entity instanceof Player player) players.remove(player);
    }

    public void tick() {
        // Minecraft ticks client entities in a separate call; here one call advances time,
        // entities and block entities.
        gameTime++;
        tickEntities();
        tickBlockEntities();
    }
}
