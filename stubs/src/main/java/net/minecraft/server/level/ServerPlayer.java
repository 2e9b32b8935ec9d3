// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;
    /**
     * Sends only single slot changes with state id 0; the game's synchronizer also sends whole
     * contents, the carried item and data values, with the menu's state id.
     */
    private final ContainerSynchronizer containerSynchronizer = (menu, slot, stack) ->
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, 0, slot, stack));

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        inventoryMenu.setSynchronizer(containerSynchronizer);
    }

    /** Each tick the client hears of the slots that changed, and a menu no longer valid closes. */
    @Override
    public void tick() {
        super.tick();
        inventoryMenu.broadcastChanges();
        if (containerMenu == null) return;
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    /** As /gamemode does: the player's abilities follow the new mode. */
    public boolean setGameMode(GameType mode) {
        // Only the abilities change: the mode is not stored, and true comes back even when it is
        // unchanged, unlike the game.
        mode.updatePlayerAbilities(getAbilities());
        return true;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Builds the menu, sends its type, title and extra data to the client, and keeps it open. */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        // Closes the old menu without telling the client, where the game's closeContainer sends a
        // close packet first.
        if (containerMenu != null) doCloseContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(data);
        byte[] bytes = new byte[data.readableBytes()];
        data.readBytes(bytes);
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName(), bytes));
        menu.setSynchronizer(containerSynchronizer);
        menu.broadcastChanges();
        // No PlayerContainerEvent.Open is posted here, unlike NeoForge.
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** The server closes the menu and tells the client to close it too. */
    @Override
    public void closeContainer() {
        connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    /** The server's side of closing a menu, when the client says it closed it. */
    public void doCloseContainer() {
        super.closeContainer();
    }
}
