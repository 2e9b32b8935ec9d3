// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Player;

/** The client's own player. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** Tells the server the menu closed, then closes the screen. */
    @Override
    public void closeContainer() {
        if (containerMenu != null) Minecraft.getInstance().getConnection().send(new ServerboundContainerClosePacket(containerMenu.containerId));
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
