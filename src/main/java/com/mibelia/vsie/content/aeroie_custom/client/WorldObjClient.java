/*
 * Keeps the client-side state for world OBJ assets. Chunked asset packets are rebuilt into decoded
 * assets, turned into meshes with registered dynamic textures, and drawn bone by bone for block
 * entities. Rendering asks the server for a missing asset at most once per interval. A finished
 * transfer can queue an editor screen, which the client tick opens once the anchor block entity
 * carries the same asset id. All static maps belong to the current connection: session() wipes
 * them when the connection object changes, and so does logout. Capture reads a region locally and
 * uploads it in chunks.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.export.RegionExportSelection;
import com.mibelia.vsie.content.aeroie_custom.export.client.RegionObjExporter;
import com.mibelia.vsie.content.worldobj.WorldObjAsset;
import com.mibelia.vsie.content.worldobj.WorldObjBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjBone;
import com.mibelia.vsie.content.worldobj.WorldObjPackets;
import com.mibelia.vsie.content.worldobj.WorldObjSpace;
import com.mibelia.vsie.content.worldobj.WorldObjTransfer;
import com.mibelia.vsie.registries.ModNetworking;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client transfer cache, OBJ GPU objects and preview access. Visuals are
 * bounded by entry count and bytes and reclaimed by least-recently-used
 * eviction.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "vsie")
public final class WorldObjClient {
    /**
     * Budget checked against the sum of Visual.weight estimates, not measured GPU memory.
     */
    private static final long MAX_VISUAL_BYTES = 128L * 1024L * 1024L;
    private static final int MAX_VISUALS = 64;
    /**
     * Minimum milliseconds between repeated requests for the same asset id.
     */
    private static final int REQUEST_INTERVAL_MS = 5000;
    /**
     * Access-ordered (third argument true), so get and put move an entry to the end and iteration
     * starts at the least recently used visual, which eviction in accept relies on.
     */
    private static final LinkedHashMap<UUID, Visual> VISUALS = new LinkedHashMap<>(16, 0.75F, true);
    private static final Map<UUID, WorldObjTransfer> TRANSFERS = new HashMap<>();
    /**
     * Time in epoch milliseconds of the last request per asset id, used to throttle renderBone.
     */
    private static final Map<UUID, Long> REQUESTED = new HashMap<>();
    /**
     * Block entities that have rendered, keyed by an immutable copy of their position.
     */
    private static final Map<BlockPos, WorldObjBlockEntity> ANCHORS = new HashMap<>();
    private static WorldObjPackets.Asset pendingOpen;
    /**
     * Held as Object because only its identity is compared in session().
     */
    private static Object connection;
    /**
     * Not reset by clear(), so a new texture location never reuses one registered earlier in this
     * client run.
     */
    private static long textureSequence;

    private WorldObjClient() {
    }

    /**
     * Close releases only the registered texture; the mesh holds no resource that close touches.
     */
    public static final class Visual implements AutoCloseable {
        private final CustomObjMesh mesh;
        private final ResourceLocation texture;
        private final long weight;

        private Visual(WorldObjAsset asset) throws IOException {
            mesh = CustomObjMesh.loadMemory(asset.obj());
            NativeImage image = NativeImage.read(new ByteArrayInputStream(asset.png()));
            // Rough byte estimate: four per OBJ character plus four per pixel, e.g. 1000
            // characters and a 256x256 image give 4000 + 262144 = 266144.
            weight = asset.obj().length() * 4L + (long) image.getWidth() * image.getHeight() * 4L;
            texture = ResourceLocation.fromNamespaceAndPath("vsie",
                    "world_obj/session_" + textureSequence++);
            // Registration is the last step, so a failure while parsing the mesh or reading the
            // PNG leaves no texture registered.
            Minecraft.getInstance().getTextureManager().register(texture, new DynamicTexture(image));
        }

        public void render(PoseStack stack, MultiBufferSource buffers, int light) {
            mesh.render(stack, buffers.getBuffer(WorldObjRenderTypes.world(texture)), light);
        }

        public void renderPreview(PoseStack stack, MultiBufferSource buffers) {
            // Preview ignores world light and lights the mesh locally.
            mesh.renderLocallyLit(stack, buffers.getBuffer(WorldObjRenderTypes.preview(texture)));
        }

        @Override
        public void close() {
            Minecraft.getInstance().getTextureManager().release(texture);
        }
    }

    /**
     * Returns null for a null export; the Visual is not put in VISUALS, so the caller must close
     * it.
     */
    public static Visual context(RegionObjExporter.PreviewExport context) throws IOException {
        return context == null ? null : new Visual(context.asset());
    }

    /**
     * Compares by identity; the first call after the connection changes, including to or from
     * null, clears all cached state.
     */
    private static void session() {
        Object current = Minecraft.getInstance().getConnection();
        if (connection != current) {
            clear();
            connection = current;
        }
    }

    /**
     * Visuals are closed before the map is cleared so their textures are released from the texture
     * manager.
     */
    private static void clear() {
        VISUALS.values().forEach(Visual::close);
        VISUALS.clear();
        TRANSFERS.clear();
        REQUESTED.clear();
        ANCHORS.clear();
        pendingOpen = null;
    }

    public static void track(WorldObjBlockEntity block) {
        session();
        // Runs on every normal render, so ANCHORS fills with whatever block entities are being
        // drawn.
        ANCHORS.put(block.getBlockPos().immutable(), block);
    }

    public static void untrack(WorldObjBlockEntity block) {
        // The two-argument remove drops the entry only when it still maps to this block, so a
        // newer block at the same position stays tracked.
        ANCHORS.remove(block.getBlockPos(), block);
    }

    public static List<WorldObjBlockEntity> previewNeighbors(WorldObjBlockEntity edited) {
        session();
        BlockPos origin = edited.sourceOrigin();
        // Grows the source region by 5 blocks on each side, e.g. origin (10,64,10) with size 3x2x4
        // gives (5,59,5) to (18,71,19).
        AABB bounds = new AABB(origin.getX() - 5, origin.getY() - 5, origin.getZ() - 5,
                origin.getX() + edited.width() + 5, origin.getY() + edited.height() + 5,
                origin.getZ() + edited.depth() + 5);
        UUID space = WorldObjSpace.id(edited.getLevel(), edited.getBlockPos());
        return ANCHORS.values().stream()
                .filter(other -> other != edited && !other.isRemoved()
                        && other.getLevel() == edited.getLevel()
                        && Objects.equals(space, WorldObjSpace.id(other.getLevel(), other.getBlockPos()))
                        && bounds.intersects(other.renderBounds()))
                .toList();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        connection = null;
    }

    /**
     * Clearing REQUESTED too lets the next render request a removed asset again at once.
     */
    public static void remove(List<UUID> assets) {
        for (UUID id : assets) {
            Visual visual = VISUALS.remove(id);
            if (visual != null) {
                visual.close();
            }
            TRANSFERS.remove(id);
            REQUESTED.remove(id);
        }
        if (pendingOpen != null && assets.contains(pendingOpen.id())) {
            pendingOpen = null;
        }
    }

    public static void capture(WorldObjPackets.Capture packet) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level nothing is sent, not even the empty failure upload.
        if (mc.level == null) {
            return;
        }
        try {
            RegionExportSelection selection = new RegionExportSelection(mc.level.dimension().location(),
                    packet.first(), packet.second());
            RegionObjExporter.LocalExport captured = RegionObjExporter.captureLocal(mc.level, selection);
            byte[] bundle = captured.bundle();
            // Splits the bundle into CHUNK_BYTES uploads. A 50000-byte bundle goes as offsets 0,
            // 24000 and 48000, with a 2000-byte last chunk. An empty bundle sends nothing.
            for (int offset = 0; offset < bundle.length; offset += WorldObjAsset.CHUNK_BYTES) {
                ModNetworking.sendToServer(new WorldObjPackets.Upload(packet.token(), captured.fingerprint(),
                        offset, bundle.length, Arrays.copyOfRange(
                                bundle, offset, Math.min(bundle.length, offset + WorldObjAsset.CHUNK_BYTES))));
            }
        } catch (IOException | RuntimeException e) {
            // On failure an upload with fingerprint 0, total 0 and no bytes still goes out under
            // the packet's token.
            ModNetworking.sendToServer(new WorldObjPackets.Upload(packet.token(), 0L, 0, 0, new byte[0]));
            error(e.getMessage());
        }
    }

    public static void accept(WorldObjPackets.Asset packet) {
        session();
        try {
            // A chunk at offset 0 always starts a fresh transfer, replacing any partial one for
            // the same id.
            if (packet.offset() == 0) {
                TRANSFERS.put(packet.id(), new WorldObjTransfer(packet.total()));
            }
            WorldObjTransfer transfer = TRANSFERS.get(packet.id());
            // Chunks for an id with no transfer started are dropped.
            if (transfer == null) {
                return;
            }
            transfer.append(packet.offset(), packet.total(), packet.chunk());
            if (!transfer.complete()) {
                return;
            }
            TRANSFERS.remove(packet.id());
            // Clearing the timestamp lets a later eviction be re-requested without waiting out the
            // interval.
            REQUESTED.remove(packet.id());
            Visual visual = new Visual(WorldObjAsset.decode(transfer.bytes()));
            Visual old = VISUALS.put(packet.id(), visual);
            if (old != null) {
                // A replaced visual is closed so its texture is released.
                old.close();
            }
            // Evicts the least recently used entry until there are at most 64 and the weights fit
            // the budget. The size > 1 guard keeps a single oversized visual. The new visual was
            // just put at the end, so it goes last.
            while (VISUALS.size() > MAX_VISUALS || VISUALS.size() > 1 && VISUALS.values().stream()
                    .mapToLong(v -> v.weight).sum() > MAX_VISUAL_BYTES) {
                Iterator<Map.Entry<UUID, Visual>> iterator = VISUALS.entrySet().iterator();
                Map.Entry<UUID, Visual> entry = iterator.next();
                entry.getValue().close();
                iterator.remove();
            }
            if (packet.open()) {
                // Opening is deferred to tick(), which checks that the anchor block entity
                // matches.
                pendingOpen = packet;
            }
        } catch (IOException | RuntimeException e) {
            // REQUESTED is kept here, so a failed asset is requested again only after the
            // interval.
            TRANSFERS.remove(packet.id());
            error(e.getMessage());
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (pendingOpen == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.level.getBlockEntity(pendingOpen.anchor()) instanceof WorldObjBlockEntity block
                && pendingOpen.id().equals(block.assetId())) {
            open(pendingOpen.anchor(), pendingOpen.id());
            pendingOpen = null;
        }
    }

    public static void open(BlockPos pos, UUID id) {
        session();
        Minecraft mc = Minecraft.getInstance();
        // The screen opens only when the block at pos still carries this asset id.
        if (mc.level != null && mc.level.getBlockEntity(pos) instanceof WorldObjBlockEntity block
                && id.equals(block.assetId())) {
            mc.setScreen(new WorldObjEditorScreen(block));
        }
    }

    public static void render(WorldObjBlockEntity block, PoseStack stack, MultiBufferSource buffers, int light) {
        track(block);
        render(block, stack, buffers, light, false);
    }

    public static void renderPreview(WorldObjBlockEntity block, PoseStack stack, MultiBufferSource buffers) {
        // Preview uses full brightness and does not add the block to ANCHORS.
        render(block, stack, buffers, LightTexture.FULL_BRIGHT, true);
    }

    private static void render(WorldObjBlockEntity block, PoseStack stack, MultiBufferSource buffers, int light, boolean preview) {
        session();
        // A block with no asset id draws nothing, even if it has bones.
        if (block.assetId() == null) {
            return;
        }
        for (WorldObjBone bone : block.bones()) {
            renderBone(block, bone, stack, buffers, light, preview);
        }
    }

    private static void renderBone(WorldObjBlockEntity block, WorldObjBone bone, PoseStack stack,
            MultiBufferSource buffers, int light, boolean preview) {
        // This lookup also refreshes the access order, so visuals drawn every frame are evicted
        // last.
        Visual visual = VISUALS.get(bone.asset());
        if (visual == null) {
            long now = System.currentTimeMillis();
            // A missing timestamp counts as 0, so the first request goes out. After a request at
            // t=1000 the next is sent only once now exceeds 6000, and the bone is skipped
            // meanwhile.
            if (now - REQUESTED.getOrDefault(bone.asset(), 0L) > REQUEST_INTERVAL_MS) {
                REQUESTED.put(bone.asset(), now);
                ModNetworking.sendToServer(new WorldObjPackets.Request(block.getBlockPos(), bone.asset()));
            }
            return;
        }
        // Push and pop keep one bone's transform from carrying over to the next bone.
        stack.pushPose();
        stack.mulPose(bone.transform().matrix());
        if (preview) {
            visual.renderPreview(stack, buffers);
        } else {
            visual.render(stack, buffers, light);
        }
        stack.popPose();
    }

    private static void error(String message) {
        // With no player the failure is not shown at all.
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.displayClientMessage(
                    Component.translatable("message.vsie.world_obj.failed", message), false);
        }
    }
}
