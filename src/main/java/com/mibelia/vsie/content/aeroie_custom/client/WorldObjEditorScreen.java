/*
 * Provides a client screen that edits the transform of each bone of a WorldObj block entity while
 * the game keeps running. Twelve text fields hold the selected bone's transform. Typing in them,
 * or dragging the gizmo, parses the fields into `edited` and applies it locally to the block
 * entity at once. `apply()` sends an Edit packet to the server only when `edited` differs from
 * `sent`: every third tick, on bone switch, on mouse release, and when the screen is removed. The
 * 3D scene shows a captured region context, copies of nearby block entities and the bone preview,
 * and is recaptured when a fingerprint of the source region's block states changes.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.export.client.RegionObjExporter;
import com.mibelia.vsie.content.worldobj.WorldObjAsset;
import com.mibelia.vsie.content.worldobj.WorldObjBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjBone;
import com.mibelia.vsie.content.worldobj.WorldObjGizmo;
import com.mibelia.vsie.content.worldobj.WorldObjPackets;
import com.mibelia.vsie.content.worldobj.WorldObjPreviewScope;
import com.mibelia.vsie.content.worldobj.WorldObjSpace;
import com.mibelia.vsie.content.worldobj.WorldObjTransform;
import com.mibelia.vsie.foundation.client.CrispScreen;
import com.mibelia.vsie.registries.ModNetworking;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.lwjgl.opengl.GL11;

public final class WorldObjEditorScreen extends CrispScreen {
    /**
     * Row labels for the field grid: field i sits in row i / 3 under label GROUPS[i / 3].
     */
    private static final String[] GROUPS = {"pivot", "scale", "translation", "rotation"};
    private final WorldObjBlockEntity block;
    /**
     * Column i % 3 is the X, Y or Z axis; for example field 7 is row 2 (translation), column 1
     * (Y).
     */
    private final EditBox[] fields = new EditBox[12];
    /**
     * `edited` is the last transform parsed successfully, and `sent` is the last one sent or
     * loaded; `apply()` compares them with equals to skip redundant packets.
     */
    private WorldObjTransform edited;
    private WorldObjTransform sent;
    private WorldObjClient.Visual context;
    /**
     * Kept across `init()` so a rebuilt screen can recreate the visual from the cached capture
     * instead of scanning the level again.
     */
    private RegionObjExporter.PreviewExport contextSource;
    private long sourceFingerprint;
    private final List<BlockEntity> neighbors = new ArrayList<>();
    /**
     * Positions whose renderer threw; they are skipped until `refreshContext()` clears the set.
     */
    private final Set<BlockPos> failedNeighbors = new HashSet<>();
    private Component status = Component.translatable("screen.vsie.world_obj.live");
    private int panelX, right, bottom, ticks;
    private float yaw = 35, pitch = 25, zoom = 12, panX, panY;
    /**
     * `initializing` suppresses `changed()` while fields are set programmatically; `invalid`
     * blocks sending and starting a gizmo drag.
     */
    private boolean initializing, invalid;
    /**
     * `dragging` is the mouse button held since a scene press (-1 for none); `activeAxis` is the
     * gizmo axis 0 to 2 being dragged, or -1.
     */
    private int dragging = -1, activeAxis = -1;
    private boolean pivotMode;
    /**
     * Snapshot taken at press time, so drag amounts are measured against one fixed projection for
     * the whole drag.
     */
    private WorldObjGizmo.Projection dragProjection;
    private UUID selected;
    /**
     * `knownBones` lets `tick()` detect newly added bones. `sourceType` indexes SOURCE_TYPES, and
     * `firstBone` is the bone list's scroll offset.
     */
    private int firstBone, knownBones, sourceType;
    private int sceneLeft = 142;
    private static final List<String> SOURCE_TYPES = List.of(
            "components", "turret", "weapon", "thruster", "decoration");

    /**
     * Requires at least one bone, since the first bone is selected through getFirst, which throws
     * on an empty list.
     */
    public WorldObjEditorScreen(WorldObjBlockEntity block) {
        super(Component.translatable("screen.vsie.world_obj"));
        this.block = block;
        selected = block.bones().getFirst().id();
        edited = block.bones().getFirst().transform();
        sent = edited;
        knownBones = block.bones().size();
    }

    @Override
    protected void init() {
        // Widgets are rebuilt on each init, including a resize, so any drag in progress is
        // dropped.
        activeAxis = -1;
        dragging = -1;
        dragProjection = null;
        // Example: width 640 gives panelX 444 and right 436, leaving an 8-pixel gap before the
        // side panel.
        panelX = width - 196;
        right = panelX - 8;
        bottom = height - 32;
        sceneLeft = width < 460 ? 90 : 142;
        initializing = true;
        float[] values = edited.values();
        for (int i = 0; i < 12; i++) {
            // Columns are 59 pixels apart and rows 38; for i = 5 the field lands at panelX + 128,
            // y 87.
            EditBox field = new CustomEditorEditBox(font, panelX + 10 + i % 3 * 59,
                    49 + i / 3 * 38, 53, 18, Component.empty());
            field.setMaxLength(14);
            field.setValue(format(values[i]));
            // Each keystroke reparses all twelve fields through `changed()`.
            field.setResponder(ignored -> changed());
            fields[i] = addRenderableWidget(field);
        }
        initializing = false;
        addRenderableWidget(CustomEditorTheme.buttonBuilder(
                        Component.translatable("screen.vsie.world_obj.add"), b -> addPart())
                .bounds(8, height - 80, sceneLeft - 16, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(
                        Component.translatable("screen.vsie.world_obj.source",
                                SOURCE_TYPES.get(sourceType)), b -> {
                    // Cycles through the five source types; the label updates to match the current
                    // one.
                    sourceType = (sourceType + 1) % SOURCE_TYPES.size();
                    b.setMessage(Component.translatable("screen.vsie.world_obj.source",
                            SOURCE_TYPES.get(sourceType)));
                }).bounds(8, height - 56, sceneLeft - 16, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(
                        Component.translatable("screen.vsie.world_obj.delete"), b -> {
                    // Pending edits are flushed first, then the same Edit packet is sent with the
                    // last argument true, where `apply()` passes false.
                    apply();
                    ModNetworking.sendToServer(new WorldObjPackets.Edit(block.getBlockPos(),
                            block.assetId(), selected, edited, true));
                }).bounds(8, height - 32, sceneLeft - 16, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(
                        Component.translatable("screen.vsie.world_obj.center"), b -> centerPivot())
                .bounds(panelX + 8, height - 58, 87, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(
                        Component.translatable("screen.vsie.world_obj.reset"), b -> fill(WorldObjTransform.identity()))
                .bounds(panelX + 100, height - 58, 87, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(
                        Component.translatable("gui.done"), b -> onClose())
                .bounds(panelX + 8, height - 31, 179, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(
                        Component.translatable("screen.vsie.world_obj.refresh"), b -> refreshContext())
                .bounds(sceneLeft, 8, 94, 18).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(gizmoModeLabel(), b -> {
                    pivotMode = !pivotMode;
                    activeAxis = -1;
                    dragProjection = null;
                    b.setMessage(gizmoModeLabel());
                }).bounds(panelX + 8, 8, 179, 18).build());
        // First init only: zoom is fitted so the largest region side plus a 10-block margin fills
        // the smaller scene dimension. Example: a 286 by 292 area and a largest side of 16 give
        // 286 / 26 = 11, which the clamp keeps within 1 to 18.
        if (contextSource == null) {
            zoom = Math.min(18, Math.max(1, (float) Math.min(right - sceneLeft - 8, bottom - 36)
                    / (Math.max(block.width(), Math.max(block.height(), block.depth())) + 10)));
            refreshContext();
        } else if (context == null) {
            try {
                context = WorldObjClient.context(contextSource);
            } catch (IOException e) {
                status = Component.translatable("screen.vsie.world_obj.context_failed", e.getMessage());
            }
        }
    }

    private void addPart() {
        // Flushes pending edits before this screen is replaced; the new bone is picked up in
        // `tick()` through the `knownBones` count.
        apply();
        String type = SOURCE_TYPES.get(sourceType);
        minecraft.setScreen(new CustomDeviceAssetPackageScreen(type, part -> {
            try {
                WorldObjPartImporter.add(block, type, part);
            } catch (IOException | RuntimeException e) {
                // Import failures only set the status text; they never propagate out of the
                // callback.
                status = Component.translatable("message.vsie.world_obj.failed", e.getMessage());
            }
        }, this));
    }

    private WorldObjBone bone() {
        // Falls back to the first bone if the selected id no longer exists.
        return block.bones().stream().filter(b -> b.id().equals(selected)).findFirst()
                .orElse(block.bones().getFirst());
    }

    private void select(WorldObjBone bone) {
        activeAxis = -1;
        dragging = -1;
        dragProjection = null;
        // `apply()` must run before `selected` changes, or the old bone's pending edit would be
        // sent under the new bone's id.
        apply();
        selected = bone.id();
        edited = bone.transform();
        sent = edited;
        fill(edited);
    }

    private void refreshContext() {
        // The old visual is closed before replacement, and neighbor copies are dropped with it.
        if (context != null) {
            context.close();
            context = null;
        }
        neighbors.clear();
        failedNeighbors.clear();
        try {
            // Without a level the method returns early and keeps the previous status.
            if (Minecraft.getInstance().level == null) return;
            contextSource = RegionObjExporter.captureContext(Minecraft.getInstance().level,
                    block.sourceOrigin(),
                    block.width(), block.height(), block.depth(),
                    WorldObjSpace.id(Minecraft.getInstance().level, block.getBlockPos()));
            context = WorldObjClient.context(contextSource);
            ClientLevel level = Minecraft.getInstance().level;
            BlockPos anchor = block.getBlockPos();
            UUID space = WorldObjSpace.id(level, anchor);
            BlockPos origin = block.sourceOrigin();
            // The scan box reaches 5 blocks beyond the region on every side, so each axis covers
            // size + 10 blocks; for width 3, x runs from -5 to 7, which is 13 blocks.
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-5, -5, -5),
                    origin.offset(block.width() + 4, block.height() + 4, block.depth() + 4))) {
                // Skips the anchor itself, unloaded positions, and blocks in a different space
                // than the anchor.
                if (pos.equals(anchor) || !WorldObjSpace.loaded(level, pos)
                        || !Objects.equals(space, WorldObjSpace.id(level, pos))) continue;
                BlockEntity actual = level.getBlockEntity(pos);
                // WorldObj block entities are excluded here because `renderNeighbors()` draws them
                // through `previewNeighbors` instead.
                if (actual == null || actual instanceof WorldObjBlockEntity) continue;
                // The renderer draws a save-and-load copy rather than the live entity;
                // `immutable()` is needed because betweenClosed reuses one mutable position.
                BlockEntity copy = BlockEntity.loadStatic(pos.immutable(), actual.getBlockState(),
                        actual.saveWithFullMetadata(level.registryAccess()), level.registryAccess());
                if (copy != null) {
                    copy.setLevel(level);
                    neighbors.add(copy);
                }
            }
            status = Component.translatable("screen.vsie.world_obj.live");
            // Recorded only after a successful capture, so `tick()` retries the capture whenever
            // the region differs from this snapshot.
            sourceFingerprint = sourceFingerprint();
        } catch (IOException | RuntimeException e) {
            status = Component.translatable("screen.vsie.world_obj.context_failed", e.getMessage());
        }
    }

    private void centerPivot() {
        float[] v = edited.values();
        float[] b = bone().bounds();
        // Bounds hold the minimum xyz in 0 to 2 and the maximum in 3 to 5; a bone spanning x 0 to
        // 4 gets pivot x 2. Only the pivot slots 0 to 2 change.
        v[0] = (b[0] + b[3]) / 2;
        v[1] = (b[1] + b[4]) / 2;
        v[2] = (b[2] + b[5]) / 2;
        fill(WorldObjTransform.from(v));
    }

    private long sourceFingerprint() {
        long hash = WorldObjAsset.HASH_SEED;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return hash;
        BlockPos origin = block.sourceOrigin();
        // Offsets of size - 1 make the inclusive box exactly width × height × depth, covering only
        // the source region and not the margin.
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(
                block.width() - 1, block.height() - 1, block.depth() - 1)))
            hash = WorldObjAsset.appendState(hash, Block.getId(level.getBlockState(pos)));
        return hash;
    }

    private void fill(WorldObjTransform value) {
        // Without the flag, every setValue would trigger `changed()` against a half-updated field
        // set; one `changed()` runs at the end instead.
        initializing = true;
        float[] values = value.values();
        for (int i = 0; i < fields.length; i++) fields[i].setValue(format(values[i]));
        initializing = false;
        changed();
    }

    private void changed() {
        if (initializing) return;
        try {
            float[] values = new float[12];
            // Catching IllegalArgumentException also covers the NumberFormatException from
            // parseFloat. On failure, `edited` keeps its last valid value.
            for (int i = 0; i < fields.length; i++) values[i] = Float.parseFloat(fields[i].getValue());
            edited = WorldObjTransform.from(values);
            // Applied locally at once; the server only hears of it through `apply()`.
            block.setBoneTransform(selected, edited, true);
            invalid = false;
            status = Component.translatable("screen.vsie.world_obj.live");
        } catch (IllegalArgumentException e) {
            invalid = true;
            status = Component.translatable("screen.vsie.world_obj.invalid");
        }
    }

    @Override
    public void tick() {
        // Closes if the level is gone or the block entity at this position has been replaced or
        // removed.
        if (minecraft == null || minecraft.level == null
                || minecraft.level.getBlockEntity(block.getBlockPos()) != block) {
            onClose();
            return;
        }
        int count = block.bones().size();
        boolean added = count > knownBones;
        knownBones = count;
        // A growing bone count selects the newest bone. If the selected bone vanished, selection
        // falls back to the first.
        if (added) select(block.bones().getLast());
        else if (block.bones().stream().noneMatch(b -> b.id().equals(selected)))
            select(block.bones().getFirst());
        // Sends at most once every 3 ticks while typing or dragging, and compares the region
        // fingerprint every 5 ticks.
        if (++ticks % 3 == 0) apply();
        if (ticks % 5 == 0) {
            if (sourceFingerprint != sourceFingerprint()) refreshContext();
        }
    }

    private void apply() {
        // No packet is sent while fields are invalid, while nothing changed, or while the block
        // has no asset id.
        if (minecraft == null || minecraft.getConnection() == null || invalid
                || edited.equals(sent) || block.assetId() == null) return;
        ModNetworking.sendToServer(new WorldObjPackets.Edit(block.getBlockPos(), block.assetId(),
                selected, edited, false));
        sent = edited;
    }

    @Override
    public void removed() {
        // Flushes the last edit and frees the context visual; `init()` rebuilds the visual if this
        // screen is shown again.
        apply();
        if (context != null) {
            context.close();
            context = null;
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the world ticking, so `tick()` sees server-side bone changes.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order: backgrounds, then the 3D scene, the gizmo on top, the bone list, labels
        // and status, and widgets last.
        g.fill(0, 0, width, height, 0xEE252A30);
        g.fill(sceneLeft, 30, right, bottom, 0xFF302841);
        CustomEditorTheme.panel(g, 8, 30, sceneLeft - 16, height - 115);
        CustomEditorTheme.panel(g, panelX, 30, width - 6 - panelX, height - 36);
        drawScene(g);
        drawGizmo(g);
        g.drawString(font, title, 8, 12, 0xFFE4FAF7, false);
        // Rows that fit in the list: height 360 gives 237 / 20 = 11 rows.
        int visible = Math.max(1, (height - 123) / 20);
        // Wheel scrolling is unclamped, so the offset is clamped here; 15 bones with 11 visible
        // rows allow offsets 0 to 4.
        firstBone = Math.clamp(firstBone, 0, Math.max(0, block.bones().size() - visible));
        for (int row = 0; row < visible && firstBone + row < block.bones().size(); row++) {
            WorldObjBone bone = block.bones().get(firstBone + row);
            int y = 38 + row * 20;
            if (bone.id().equals(selected)) g.fill(10, y - 2, sceneLeft - 10, y + 16, 0xFF626C79);
            g.drawString(font, font.plainSubstrByWidth(bone.name(), sceneLeft - 30), 14, y + 3, 0xFFE4FAF7, false);
        }
        for (int group = 0; group < 4; group++)
            g.drawString(font, Component.translatable("screen.vsie.world_obj." + GROUPS[group]),
                    panelX + 10, 36 + group * 38, 0xFFAACCCC, false);
        for (int axis = 0; axis < 3; axis++)
            g.drawString(font, "XYZ".substring(axis, axis + 1), panelX + 46 + axis * 59, 36,
                    new int[] {0xFFFF7777, 0xFF77FF88, 0xFF7799FF}[axis], false);
        g.drawString(font, font.plainSubstrByWidth(status.getString(), Math.max(1, right - sceneLeft)), sceneLeft,
                height - 24, invalid ? 0xFFFF5555 : 0xFFAACCCC, false);
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void drawScene(GuiGraphics g) {
        g.enableScissor(sceneLeft, 30, right, bottom);
        // Flushing sends queued GUI draws before the depth clear, so the 3D scene is not hidden
        // behind GUI depth values.
        g.flush();
        RenderSystem.depthMask(true);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.enableDepthTest();
        PoseStack stack = g.pose();
        stack.pushPose();
        try {
            // Centers the scene rectangle plus pan and pushes it toward the viewer. The negative Y
            // scale flips world up to screen up.
            stack.translate((sceneLeft + right) / 2f + panX, (30 + bottom) / 2f + panY, 300);
            stack.scale(zoom, -zoom, zoom);
            stack.mulPose(Axis.XP.rotationDegrees(pitch));
            stack.mulPose(Axis.YP.rotationDegrees(yaw));
            // Moves the region's center to the origin so rotation orbits around it.
            stack.translate(-block.sourceOffset().getX() - block.width() / 2f,
                    -block.sourceOffset().getY() - block.height() / 2f,
                    -block.sourceOffset().getZ() - block.depth() / 2f);
            if (context != null && contextSource != null) {
                stack.pushPose();
                // The context capture is placed relative to the block position, matching the
                // neighbor offsets.
                BlockPos offset = contextSource.min().subtract(block.getBlockPos());
                stack.translate(offset.getX(), offset.getY(), offset.getZ());
                context.renderPreview(stack, g.bufferSource());
                stack.popPose();
            }
            renderNeighbors(g);
            // Re-applies `edited` every frame before the preview renders, so the preview always
            // shows the current fields.
            block.setBoneTransform(selected, edited, true);
            WorldObjClient.renderPreview(block, stack, g.bufferSource());
            stack.pushPose();
            // The outline box is drawn in the bone's transformed space using the current matrix.
            stack.mulPose(edited.matrix());
            LevelRenderer.renderLineBox(stack, g.bufferSource().getBuffer(RenderType.lines()),
                    new AABB(bone().bounds()[0], bone().bounds()[1], bone().bounds()[2],
                            bone().bounds()[3], bone().bounds()[4], bone().bounds()[5]),
                    .5f, .8f, 1, 1);
            stack.popPose();
        } finally {
            // Always restores the pose and batch state and clears depth again, so later GUI
            // drawing is unaffected even if rendering throws.
            stack.popPose();
            g.bufferSource().endBatch();
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
            RenderSystem.disableDepthTest();
            g.disableScissor();
        }
    }

    private Component gizmoModeLabel() {
        return Component.translatable("screen.vsie.custom_turret_editor."
                + (pivotMode ? "adjust_pivot" : "adjust_position"));
    }

    private WorldObjGizmo.Projection projectGizmo() {
        // Uses the same center, pan, zoom and angles as `drawScene()`, so gizmo handles line up
        // with the rendered bone.
        return WorldObjGizmo.project(edited, pivotMode, pitch, yaw, zoom,
                (sceneLeft + right) / 2f + panX,
                (30 + bottom) / 2f + panY,
                block.sourceOffset().getX() + block.width() / 2f,
                block.sourceOffset().getY() + block.height() / 2f,
                block.sourceOffset().getZ() + block.depth() / 2f);
    }

    private void drawGizmo(GuiGraphics g) {
        WorldObjGizmo.Projection projection = projectGizmo();
        int[] colors = {0xFFFF7777, 0xFF77FF88, 0xFF7799FF};
        g.enableScissor(sceneLeft, 30, right, bottom);
        g.flush();
        // The gizmo is drawn without depth testing, so it stays visible over the scene.
        RenderSystem.disableDepthTest();
        for (int axis = 0; axis < 3; axis++) {
            var start = projection.origin();
            var end = projection.ends()[axis];
            // The dragged axis is highlighted. Pivot mode draws square handles and a center
            // square; position mode draws arrows.
            int color = activeAxis == axis ? 0xFFFFDD66 : colors[axis];
            CustomEditorGizmoDrawing.line(start, end, color, pivotMode ? 2f : 1f);
            if (pivotMode) g.fill((int) end.x - 3, (int) end.y - 3,
                    (int) end.x + 4, (int) end.y + 4, color);
            else CustomEditorGizmoDrawing.arrow(start, end, color);
            g.drawString(font, "XYZ".substring(axis, axis + 1), (int) end.x + 4,
                    (int) end.y - 4, color, false);
        }
        if (pivotMode) g.fill((int) projection.origin().x - 4, (int) projection.origin().y - 4,
                (int) projection.origin().x + 5, (int) projection.origin().y + 5, 0xFFFFDD66);
        g.disableScissor();
    }

    private void renderNeighbors(GuiGraphics g) {
        PoseStack stack = g.pose();
        // WorldObj neighbors render through their own preview path, offset from this block.
        for (WorldObjBlockEntity neighbor : WorldObjClient.previewNeighbors(block)) {
            BlockPos offset = neighbor.getBlockPos().subtract(block.getBlockPos());
            stack.pushPose();
            stack.translate(offset.getX(), offset.getY(), offset.getZ());
            WorldObjClient.renderPreview(neighbor, stack, g.bufferSource());
            stack.popPose();
        }
        // A renderer that throws once is skipped by position until the next refreshContext clears
        // the list.
        try (WorldObjPreviewScope ignored = new WorldObjPreviewScope()) {
            for (BlockEntity neighbor : neighbors) {
                if (failedNeighbors.contains(neighbor.getBlockPos())) continue;
                BlockEntityRenderer<BlockEntity> renderer = Minecraft.getInstance()
                        .getBlockEntityRenderDispatcher().getRenderer(neighbor);
                if (renderer == null) continue;
                BlockPos offset = neighbor.getBlockPos().subtract(block.getBlockPos());
                stack.pushPose();
                try {
                    stack.translate(offset.getX(), offset.getY(), offset.getZ());
                    // Renders with partial tick 0, full brightness and no overlay.
                    renderer.render(neighbor, 0, stack, g.bufferSource(), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                } catch (RuntimeException e) {
                    failedNeighbors.add(neighbor.getBlockPos());
                    status = Component.translatable("screen.vsie.world_obj.context_failed", e.getMessage());
                } finally {
                    stack.popPose();
                }
            }
        }
    }

    private boolean inScene(double x, double y) {
        // Half-open bounds: the right and bottom edges are outside the scene.
        return x >= sceneLeft && x < right && y >= 30 && y < bottom;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (button == 0 && x >= 8 && x < sceneLeft - 8 && y >= 38 && y < height - 85) {
            // Rows are 20 pixels tall from y 38; y 80 gives row 2, which is bone firstBone + 2.
            int index = firstBone + (int) ((y - 38) / 20);
            // Ignores clicks below the last visible row or past the end of the list.
            if (index - firstBone < Math.max(1, (height - 123) / 20) && index < block.bones().size()) {
                select(block.bones().get(index));
                return true;
            }
        }
        if (inScene(x, y) && (button == 0 || button == 1 || button == 2)) {
            // Any button pressed in the scene starts a drag. A left press with valid fields also
            // picks the gizmo axis nearest the cursor.
            dragging = button;
            if (button == 0 && !invalid) {
                dragProjection = projectGizmo();
                activeAxis = WorldObjGizmo.nearestAxis(dragProjection, (float) x, (float) y);
            }
            return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // Only the button that started the drag ends it; releasing it sends the result.
        boolean handled = dragging == button;
        if (handled) {
            dragging = -1;
            activeAxis = -1;
            dragProjection = null;
            apply();
        }
        return handled || super.mouseReleased(x, y, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        // Gizmo drag: the mouse delta is converted to an amount along the axis using the
        // press-time projection, and `fill()` writes the result back through `changed()`.
        if (button == 0 && dragging == 0 && activeAxis >= 0 && dragProjection != null) {
            try {
                fill(WorldObjGizmo.drag(edited, pivotMode, activeAxis,
                        WorldObjGizmo.dragAmount(dragProjection, activeAxis,
                                (float) dx, (float) dy)));
            } catch (IllegalArgumentException e) {
                status = Component.translatable("screen.vsie.world_obj.invalid");
            }
            return true;
        }
        if (button == 1 && dragging == 1) {
            // 0.6 degrees per pixel, so a 10-pixel drag turns 6 degrees. Pitch stops at ±89.
            yaw += (float) dx * .6f;
            pitch = Math.clamp(pitch + (float) dy * .6f, -89, 89);
            return true;
        }
        // Left drag with no axis picked pans, as middle drag does.
        if (button == 0 && dragging == 0 || button == 2 && dragging == 2) {
            panX += (float) dx;
            panY += (float) dy;
            return true;
        }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        // The wheel is swallowed while a gizmo axis is being dragged.
        if (activeAxis >= 0) return true;
        if (x >= 8 && x < sceneLeft - 8 && y >= 30 && y < height - 85) {
            // Scrolling down moves the list by one row; `render()` clamps the offset.
            firstBone += dy < 0 ? 1 : -1;
            return true;
        }
        if (inScene(x, y)) {
            // Each wheel step multiplies zoom by 1.1; dy = -2 gives about 0.83×. Zoom stays within
            // 0.05 to 128.
            zoom = Math.clamp(zoom * (float) Math.pow(1.1, dy), .05f, 128f);
            return true;
        }
        return super.mouseScrolled(x, y, dx, dy);
    }

    private static String format(float n) {
        // The output is read back by parseFloat in `changed()`, so a value loaded into the fields
        // parses back to the same float.
        return Float.toString(n);
    }
}
