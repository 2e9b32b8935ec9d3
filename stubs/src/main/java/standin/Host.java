// Stand-in for NeoForge's launcher and Minecraft's integrated server and client (the host), written from how vsie calls it; not the real code.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import com.lowdragmc.photon.client.fx.FXRuntime;
import com.simibubi.create.AllBlocks;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlock;
import com.mojang.blaze3d.platform.Window;
import com.simibubi.create.AllItems;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinhelpers.sublevel_render.vanilla.VanillaSubLevelBlockEntityRenderer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.dispatcher.FancySubLevelRenderDispatcher;
import dev.ryanhcode.sable.sublevel.render.fancy.FancySubLevelOcclusionData;
import dev.ryanhcode.sable.sublevel.render.fancy.FancySubLevelRenderData;
import foundry.veil.api.client.render.CullFrustum;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.FrustumIntersection;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.minecraft.server.packs.PackType;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.joml.Matrix4f;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.ritchiesprojectilelib.RitchiesProjectileLib;
import org.joml.Quaternionf;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does NeoForge's part for one physical client: loads the mod named in the mods.toml, registers
 * its event subscribers, posts the mod-bus loading events, runs an integrated server with an
 * overworld and one player, and ticks it.
 */
public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger("standin");
    private static Host instance;
    private final Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();
    private final List<ModContainer> standInMods = new ArrayList<>();
    private final List<Object> modInstances = new ArrayList<>();
    private final Minecraft client;
    private final VanillaSubLevelBlockEntityRenderer shipBlockEntities;
    private final FancySubLevelRenderDispatcher shipSections = new FancySubLevelRenderDispatcher();
    private static final ShaderInstance SOLID_SHADER = new ShaderInstance();
    private MinecraftServer server;
    private ServerPlayer player;
    private Loopback loopback;
    private GuiGraphics lastGui;

    private Host(Path gameDir) {
        this.gameDir = gameDir;
        this.client = new Minecraft();
        this.shipBlockEntities = new VanillaSubLevelBlockEntityRenderer(client.renderBuffers());
    }

    /** The host of this JVM, with the mod loaded; the game folder is made fresh in the temp folder. */
    public static synchronized Host get() {
        if (instance == null) {
            try {
                Path folder = Files.createTempDirectory("vsie-game");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(folder)));
                instance = load(folder);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return instance;
    }

    private static void delete(Path folder) {
        try (Stream<Path> files = Files.walk(folder)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
            // A folder left in the temp folder does no harm.
        }
    }

    public static void main(String[] args) {
        Path gameDir = Path.of("run");
        int ticks = 100;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
            else if (args[i].equals("--ticks")) ticks = Integer.parseInt(args[++i]);
        }
        Host host = load(gameDir);
        instance = host;
        host.startServer();
        host.tick(ticks);
        LOGGER.info("Ticked the server {} times; overworld game time {}", ticks, host.server.overworld().getGameTime());
        host.stopServer();
    }

    static Host load(Path gameDir) {
        Host host = new Host(gameDir.toAbsolutePath());
        FMLPaths.setGameDir(host.gameDir);
        Bootstrap.bootStrap();
        host.loadMods();
        return host;
    }

    /** The libraries stood in under stubs/, loaded beside the mod as the real ones would be. */
    private void loadStandInMods() {
        for (String modId : List.of("minecraft", "neoforge", "create", "createbigcannons", "ritchiesprojectilelib", "sable", "photon", "ldlib2", "geckolib", "veil", "offroad", "sable_schematic_api", "sablespawner")) {
            ModContainer container = new ModContainer(modId);
            ModList.get().add(container);
            standInMods.add(container);
        }
        Object[] touched = {NeoForgeRegistries.FLUID_TYPES};
        AllBlocks.register(ModList.get().getModContainerById("create").orElseThrow().getEventBus());
        CBCEntityTypes.register();
        AllItems.register();
        WheelMountBlock.register();
        CBCBlocks.register();
        RitchiesProjectileLib.init();
    }

    private void loadMods() {
        loadStandInMods();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<URL> tomls;
        List<String> modIds = new ArrayList<>();
        List<ClassScan> scans = new ArrayList<>();
        try {
            tomls = java.util.Collections.list(loader.getResources("META-INF/neoforge.mods.toml"));
            // Every mods.toml on the class path is a mod; those of a test class folder (test-only
            // content) load after the others.
            tomls.sort(java.util.Comparator.comparing(url -> url.getPath().contains("/test-classes/")));
            for (URL toml : tomls) {
                ClassScan scan = ClassScan.of(toml);
                try (InputStream input = toml.openStream()) {
                    Config config = new TomlParser().parse(new InputStreamReader(input, StandardCharsets.UTF_8));
                    List<Config> entries = config.get("mods");
                    for (Config entry : entries) {
                        modIds.add(entry.get("modId"));
                        scans.add(scan);
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        if (tomls.isEmpty()) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        // Mods are constructed in class-path order, with test folders last; NeoForge sorts mods by
        // the dependency ordering declared in their mods.toml.
        for (int index = 0; index < modIds.size(); index++) {
            String modId = modIds.get(index);
            ClassScan scan = scans.get(index);
            ModContainer container = new ModContainer(modId);
            ModList.get().add(container);
            mods.add(container);
            String modClass = scan.modClasses.get(modId);
            if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
            modInstances.add(construct(loader, modClass, container));
            LOGGER.info("Constructed mod {} ({})", modId, modClass);
            for (ClassScan.Subscriber subscriber : scan.subscribers) {
                if (!subscriber.modId().equals(modId) || !subscriber.dists().contains(Dist.CLIENT.name())) continue;
                IEventBus bus = subscriber.modBus() ? container.getEventBus() : NeoForge.EVENT_BUS;
                bus.register(classFor(loader, subscriber.className()));
                LOGGER.info("Registered @EventBusSubscriber {} on the {} bus", subscriber.className(), subscriber.modBus() ? "mod" : "game");
            }
        }
        for (Registry<?> registry : BuiltInRegistries.all()) {
            RegisterEvent event = new RegisterEvent(registry.key(), registry);
            for (ModContainer mod : mods) mod.getEventBus().post(event);
        }
        BuiltInRegistries.all().forEach(Registry::freeze);
        for (ModContainer mod : mods) mod.getEventBus().post(new RegisterPayloadHandlersEvent());
        for (ModContainer mod : standInMods) mod.getEventBus().post(new RegisterCapabilitiesEvent());
        for (ModContainer mod : mods) mod.getEventBus().post(new RegisterCapabilitiesEvent());
        reloadConfigs();
        for (ModContainer mod : mods) {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            mod.getEventBus().post(setup);
            setup.runEnqueuedWork();
        }
        for (ModContainer mod : mods) mod.getEventBus().post(new RegisterKeyMappingsEvent(client.options.keyMappings));
        for (ModContainer mod : mods) mod.getEventBus().post(new EntityRenderersEvent.RegisterRenderers(client.getBlockEntityRenderDispatcher()));
        for (ModContainer mod : mods) mod.getEventBus().post(new RegisterMenuScreensEvent());
        for (ModContainer mod : mods) {
            FMLClientSetupEvent setup = new FMLClientSetupEvent();
            mod.getEventBus().post(setup);
            setup.runEnqueuedWork();
        }
        for (ModContainer mod : mods) mod.getEventBus().post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, client.getResourcePackRepository()::addSource));
        client.reloadResourcePacks();
        for (ModContainer mod : mods) {
            mod.getEventBus().post(new RegisterClientExtensionsEvent());
            mod.getEventBus().post(new RegisterColorHandlersEvent.Item(client.getItemColors()));
            mod.getEventBus().post(new ModelEvent.BakingCompleted());
        }
        for (ModContainer mod : mods) {
            mod.getConfigs().forEach(config -> LOGGER.info("Config {} {} ({})", mod.getModId(), config.getFileName(), config.getType()));
            for (Registry<?> registry : BuiltInRegistries.all()) {
                for (var id : registry.keySet()) if (id.getNamespace().equals(mod.getModId())) LOGGER.info("Registered {} {}", registry.key().location().getPath(), id);
            }
        }
        NetworkRegistry.entries().forEach(entry -> LOGGER.info("Payload {} ({}, protocol {})", entry.type().id(), entry.flow(), entry.version()));
        client.options.keyMappings.forEach(mapping -> LOGGER.info("Key mapping {} ({})", mapping.getName(), mapping.getCategory()));
    }

    private static Object construct(ClassLoader loader, String className, ModContainer container) {
        try {
            Class<?> type = classFor(loader, className);
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                Object[] arguments = new Object[parameters.length];
                boolean usable = true;
                for (int i = 0; i < parameters.length; i++) {
                    if (parameters[i] == IEventBus.class) arguments[i] = container.getEventBus();
                    else if (parameters[i] == ModContainer.class) arguments[i] = container;
                    else if (parameters[i] == Dist.class) arguments[i] = Dist.CLIENT;
                    else usable = false;
                }
                if (usable) return constructor.newInstance(arguments);
            }
            throw new IllegalStateException(className + " has no constructor NeoForge can call");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct " + className, exception);
        }
    }

    private static Class<?> classFor(ClassLoader loader, String className) {
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** Loads every client and common config: the first time as the game's start does, later as an edit of the file does. */
    public void reloadConfigs() {
        for (ModContainer mod : mods) {
            for (ModConfig config : mod.getConfigs()) {
                // Server configs are never loaded by this host; NeoForge loads them when a server
                // starts, from the world's serverconfig folder.
                if (config.getType() != ModConfig.Type.SERVER) ConfigTracker.load(config, FMLPaths.CONFIGDIR.get());
            }
        }
    }

    /** Starts a fresh integrated server with an overworld and joins the player. */
    public void startServer() {
        startServer(gameDir.resolve("saves").resolve("world-" + UUID.randomUUID()));
    }

    /** Starts an integrated server on the world in this folder (new, or as a stop left it) and joins the player. */
    public void startServer(Path world) {
        if (server != null) stopServer();
        server = new MinecraftServer(world);
        server.startServer();
        ServerLevel overworld = server.overworld();
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) overworld.getChunk(x, z);
        LOGGER.info("Integrated server started");
        joinPlayer();
    }

    /** The player logs out and back in: a new player and client join the running server. */
    public void rejoin() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player));
        server.getPlayerList().remove(player);
        joinPlayer();
    }

    private void joinPlayer() {
        ServerLevel overworld = server.overworld();
        loopback = new Loopback();
        player = new ServerPlayer(server, overworld, UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        player.connection = new ServerGamePacketListenerImpl(loopback, player);
        // Connected before the log-in, so what the server sends then reaches the client.
        loopback.connect(player, client);
        player.moveTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        LOGGER.info("{} joined {}", player.getScoreboardName(), overworld.dimension().location());
        joinClient();
    }

    /** The client side of the join: its level, its player and the chunks the server sends. */
    private void joinClient() {
        ClientLevel level = new ClientLevel(player.level().dimension());
        client.level = level;
        client.setConnection(new ClientPacketListener(client, loopback));
        LocalPlayer local = new LocalPlayer(level, player.getUUID(), player.getScoreboardName());
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        level.addFreshEntity(local);
        client.player = local;
        for (LevelChunk chunk : server.overworld().loadedChunks()) player.connection.send(new ClientboundLevelChunkWithLightPacket(chunk));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
        LOGGER.info("Client joined with the local player {}", local.getScoreboardName());
    }

    public void stopServer() {
        if (server == null) return;
        if (client.player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player));
        FXRuntime.destroyAll();
        client.setScreen(null);
        client.level = null;
        client.player = null;
        client.setConnection(null);
        server.stopServer();
        LOGGER.info("Integrated server stopped after {} ticks", server.getTickCount());
        server = null;
        player = null;
        loopback = null;
    }

    /** One game tick each: the server's, then the client's tick and a drawn frame. */
    public void tick(int ticks) {
        // Server and client take turns on this one thread; Minecraft's integrated server ticks on
        // a thread of its own, alongside the client.
        for (int i = 0; i < ticks; i++) {
            loopback.serverTick();
            server.tickServer(() -> true);
            Ships.tickServer(server);
            clientTick();
            renderFrame(1.0F);
        }
    }

    /** Client ticks and frames alone, as while the server lags: nothing new comes from it. */
    public void tickClient(int ticks) {
        for (int i = 0; i < ticks; i++) {
            clientTick();
            renderFrame(1.0F);
        }
    }

    private void clientTick() {
        loopback.clientTick();
        // Ship updates arrive with the tick's other packets, before the client level ticks.
        if (client.level != null) Ships.syncClient(client.level, server.getLevel(client.level.dimension()), player.getUUID());
        LocalPlayer local = client.player;
        // The local player is copied from the server player each tick; in Minecraft the client
        // player moves from its own input and reports its position to the server.
        if (local != null) local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        client.runTick(true);
        FXRuntime.tickAll();
        if (client.screen != null) client.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws one frame: the level stages with the camera at the player's eyes, then the HUD and the screen. */
    public void renderFrame(float partialTick) {
        if (client.level == null) return;
        Camera camera = client.gameRenderer.getMainCamera();
        camera.setup(client.level, client.player, false, false, partialTick);
        Matrix4f modelView = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
        Window window = client.getWindow();
        // The field of view is fixed at 70 degrees and the far plane at 1024; Minecraft takes the
        // field of view from the options and the far plane from the render distance.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), (float) window.getScreenWidth() / window.getScreenHeight(), 0.05F, 1024.0F);
        DeltaTracker delta = DeltaTracker.of(partialTick);
        renderShipSections(camera, modelView, projection, partialTick);
        // Only these three stages are posted; NeoForge also posts stages after the sky, after each
        // block layer, after the block entities and after the level.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                RenderLevelStageEvent.Stage.AFTER_WEATHER)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), modelView, projection, delta, camera));
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) renderBlockEntities(camera, partialTick);
        }
        FXRuntime.renderAll(camera, partialTick);
        MultiBufferSource.BufferSource bufferSource = client.renderBuffers().bufferSource();
        bufferSource.endBatch();
        GuiGraphics gui = new GuiGraphics(client, bufferSource);
        for (ResourceLocation layer : VanillaGuiLayers.ORDER) {
            // Pre and Post go out back to back with nothing drawn between them, and a cancelled
            // Pre changes nothing; Minecraft with NeoForge draws the vanilla layer between them
            // and skips both the layer and Post when Pre is cancelled.
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(gui, delta, layer));
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(gui, delta, layer));
        }
        if (client.screen != null) {
            client.screen.render(gui, (int) (client.mouseHandler.xpos() / window.getGuiScale()),
                    (int) (client.mouseHandler.ypos() / window.getGuiScale()), partialTick);
        }
        gui.flush();
        lastGui = gui;
    }

    /**
     * The ships' solid sections through Sable's fancy renderer: each ship's sections are tested
     * against the view (the projection's far plane included), then the ships with one in view are drawn.
     */
    private void renderShipSections(Camera camera, Matrix4f modelView, Matrix4f projection, float partialTick) {
        Vec3 eye = camera.getPosition();
        FrustumIntersection view = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
        CullFrustum frustum = (center, radius) -> view.testSphere((float) (center.x() - eye.x), (float) (center.y() - eye.y),
                (float) (center.z() - eye.z), radius);
        List<ClientSubLevel> visible = new ArrayList<>();
        for (ClientSubLevel ship : ((ClientSubLevelContainer) SubLevelContainer.getContainer(client.level)).getAllSubLevels()) {
            FancySubLevelOcclusionData occlusion = new FancySubLevelOcclusionData(new FancySubLevelRenderData(ship));
            occlusion.update(frustum);
            if (!occlusion.getVisibleSections().isEmpty()) visible.add(ship);
        }
        shipSections.clearDraws();
        shipSections.renderSectionLayer(visible, RenderType.solid(), SOLID_SHADER, eye.x, eye.y, eye.z, modelView, projection, partialTick);
    }

    /** The ship section layers the last frame drew. */
    public FancySubLevelRenderDispatcher shipSections() {
        return shipSections;
    }

    /** Each block entity of the client level through its renderer; a ship's through Sable's, under the ship's pose. */
    private void renderBlockEntities(Camera camera, float partialTick) {
        BlockEntityRenderDispatcher dispatcher = client.getBlockEntityRenderDispatcher();
        dispatcher.prepare(camera);
        MultiBufferSource.BufferSource buffers = client.renderBuffers().bufferSource();
        Vec3 eye = camera.getPosition();
        // The block entities of every loaded chunk are drawn; Minecraft draws only those in the
        // sections it found visible that frame, plus the global ones.
        for (LevelChunk chunk : List.copyOf(client.level.loadedChunks())) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                SubLevel ship = Sable.HELPER.getContaining(client.level, blockEntity.getBlockPos());
                if (ship == null) {
                    dispatcher.render(blockEntity, partialTick, new PoseStack(), buffers);
                    continue;
                }
                // Seen from the eye in plot coordinates: world - eye = orientation * scale * (plot - eyeInPlot).
                Pose3d pose = ship.logicalPose();
                Vec3 eyeInPlot = pose.transformPositionInverse(eye);
                PoseStack poseStack = new PoseStack();
                poseStack.mulPose(new Quaternionf().set(pose.orientation()));
                poseStack.scale((float) pose.scale().x(), (float) pose.scale().y(), (float) pose.scale().z());
                shipBlockEntities.renderSingleBE(blockEntity, poseStack, partialTick, eyeInPlot.x, eyeInPlot.y, eyeInPlot.z);
            }
        }
    }

    public Minecraft client() {
        return client;
    }

    /** The GUI drawing of the last frame: what the HUD and the screen drew besides text. */
    public GuiGraphics lastGui() {
        return lastGui;
    }

    public Path gameDir() {
        return gameDir;
    }

    public List<ModContainer> mods() {
        return mods;
    }

    public List<Object> modInstances() {
        return modInstances;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    public ServerPlayer player() {
        return player;
    }

    /** Reads the class files beside the mods.toml (without loading them) for @Mod and @EventBusSubscriber. */
    private static final class ClassScan {
        private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
        private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
        final java.util.Map<String, String> modClasses = new java.util.HashMap<>();
        final List<Subscriber> subscribers = new ArrayList<>();

        record Subscriber(String className, String modId, List<String> dists, boolean modBus) {
        }

        static ClassScan of(URL toml) {
            ClassScan scan = new ClassScan();
            try {
                // Only class folders are scanned; NeoForge also finds mods packed in jar files.
                if (!toml.getProtocol().equals("file")) throw new IllegalStateException("The mod must be loaded from a class folder: " + toml);
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                        scan.read(Files.readAllBytes(file));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (java.net.URISyntaxException exception) {
                throw new IllegalStateException(exception);
            }
            return scan;
        }

        private void read(byte[] bytes) {
            ClassReader reader = new ClassReader(bytes);
            String className = reader.getClassName().replace('/', '.');
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals(MOD)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if (name.equals("value")) modClasses.put((String) value, className);
                            }
                        };
                    }
                    if (!descriptor.equals(SUBSCRIBER)) return null;
                    String[] modId = {""};
                    List<String> dists = new ArrayList<>();
                    boolean[] modBus = {false};
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("modid")) modId[0] = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            if (name.equals("bus")) modBus[0] = value.equals("MOD");
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String ignored, String descriptor, String value) {
                                    dists.add(value);
                                }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            if (dists.isEmpty()) dists.addAll(List.of(Dist.CLIENT.name(), Dist.DEDICATED_SERVER.name()));
                            subscribers.add(new Subscriber(className, modId[0], dists, modBus[0]));
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }
}
