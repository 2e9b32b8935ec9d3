// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.client.renderer.entity.ItemRenderer;

/** The client: its copy of the level, the player, the screen and the per-frame tick. */
public class Minecraft {
    public static final boolean ON_OSX = false;
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private ClientPacketListener connection;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemColors itemColors = new ItemColors();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PackRepository resourcePackRepository = new PackRepository();
    private ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of());
    private int fps = 20;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Closes the open screen (telling it so) and opens the new one, laid out for the window. */
    public void setScreen(Screen next) {
        // Passing null here only closes the screen. The game instead opens the title screen when
        // there is no level, or the death screen for a dead player, and it also grabs or frees the
        // mouse.
        if (screen != null && screen != next) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Scans the pack sources again and serves resources from the selected packs. */
    public CompletableFuture<Void> reloadResourcePacks() {
        // This finishes at once here. The game reloads in the background behind a loading overlay
        // and completes the future only when that is done.
        resourcePackRepository.reload();
        resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES,
                resourcePackRepository.getSelectedPacks().stream().map(Pack::open).toList());
        return CompletableFuture.completedFuture(null);
    }

    public Window getWindow() {
        return window;
    }

    public int getFps() {
        return fps;
    }

    /** The host's game is single player, so an open pausing screen pauses it. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /** Runs the task on the client thread, at the start of the next tick. */
    public void execute(Runnable task) {
        // Tasks are always queued here. The game runs a task at once when it is called on the
        // client thread outside another task.
        tasks.add(task);
    }

    /** One client frame: queued tasks, then the level. */
    public void runTick(boolean renderLevel) {
        // This ticks the level once per call and ignores renderLevel. The game runs as many ticks
        // as its timer owes, possibly none, after the queued tasks, and then renders.
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (level != null) level.tick();
    }
}
