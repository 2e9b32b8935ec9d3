// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** The client's own player. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public boolean isSpectator() {
        // Reads the local game mode, where Minecraft reads the player's entry in the connection's
        // player list.
        return Minecraft.getInstance().gameMode.getPlayerMode() == GameType.SPECTATOR;
    }

    /** Tells the server the menu closed, then closes the screen. */
    @Override
    public void closeContainer() {
        if (containerMenu != null) Minecraft.getInstance().getConnection().send(new ServerboundContainerClosePacket(containerMenu.containerId));
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
