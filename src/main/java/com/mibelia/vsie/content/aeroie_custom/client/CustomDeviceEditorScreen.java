/*
 * Screen holding one working definition that its widgets edit in place. The child screens for
 * import, projectile model, save and library get this screen as their parent, and either change
 * that same object or call back into save. The left column is a flat list of rows, rebuilt from
 * the scanned folder index on every render and click: each folder is one row, and the single open
 * folder's files follow it, indented. Clicking a file row replaces the working definition with a
 * copy and rebuilds the widgets so they show it.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.foundation.client.CrispScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Edits one definition: its type, its name and its bones as they stand. The saved definitions are
 * listed by folder on the left; clicking one loads a copy of it. The buttons open the GeckoLib
 * import, the projectile model, the save dialog and the library export.
 */
public final class CustomDeviceEditorScreen extends CrispScreen {
    private static final String KEY = "screen.vsie.custom_turret_editor.";
    /**
     * Row height in pixels, used both to draw the list and to find the clicked row, so the two
     * always agree.
     */
    private static final int ROW = 12;
    private CustomDeviceDefinition definition;
    /**
     * Rescanned on every init, which also runs after a resize and when rebuildWidgets is called.
     */
    private CustomDefinitionFolders index;
    /**
     * Null while no folder is expanded.
     */
    private String openFolder;
    /**
     * Scrolling can push this out of range; render clamps it before use.
     */
    private int firstRow;
    private int detailLeft;
    private EditBox name;
    private Component status = Component.empty();

    private record Row(String folder, CustomDeviceStorage.DefinitionFile file, Component label) {}

    public CustomDeviceEditorScreen(CustomDeviceDefinition definition) {
        super(Component.translatable("screen.vsie.custom_turret_editor"));
        this.definition = definition;
    }

    @Override
    protected void init() {
        index = CustomDefinitionFolders.scan();
        // The details column starts at half the width, capped at 200: a width of 300 gives 150,
        // and 800 gives 200.
        detailLeft = Math.min(200, width / 2);
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable(KEY + "type", typeLabel()), b -> {
            // Cycles through DEVICE_TYPES. With three types, index 2 wraps to 0; an unknown type
            // has indexOf -1, which gives 0, the first type.
            int next = (CustomDeviceDefinition.DEVICE_TYPES.indexOf(definition.deviceType) + 1) % CustomDeviceDefinition.DEVICE_TYPES.size();
            definition.deviceType = CustomDeviceDefinition.DEVICE_TYPES.get(next);
            b.setMessage(Component.translatable(KEY + "type", typeLabel()));
        }).bounds(detailLeft, 32, 200, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable(KEY + "gecko_import"), b -> minecraft.setScreen(new CustomGeckoImportScreen(this)))
                .bounds(detailLeft + 206, 32, 120, 20).build());
        // The setter lambda writes to whatever definition is current when the projectile screen
        // calls it back.
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable(KEY + "projectile"), b -> minecraft.setScreen(new CustomProjectileModelScreen(
                this, definition.deviceType, definition.projectileModel, model -> definition.projectileModel = model))).bounds(detailLeft + 332, 32, 120, 20).build());
        name = addRenderableWidget(new CustomEditorEditBox(font, detailLeft + 60, 58, 140, 20, Component.translatable(KEY + "name")));
        name.setMaxLength(64);
        name.setValue(definition.name);
        // Every keystroke is written straight into the working definition, with no separate apply
        // step.
        name.setResponder(value -> definition.name = value);
        int y = height - 30;
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable(KEY + "save"), b -> minecraft.setScreen(
                new CustomDeviceDefinitionSaveScreen(this, definition.deviceType, definition.id, false, this::save)))
                .bounds(detailLeft, y, 80, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable(KEY + "library"), b -> minecraft.setScreen(new CustomLibraryScreen(this)))
                .bounds(detailLeft + 86, y, 80, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("gui.done"), b -> onClose())
                .bounds(detailLeft + 172, y, 80, 20).build());
    }

    private Component typeLabel() {
        return Component.translatable(KEY + "device_type." + definition.deviceType);
    }

    /** Writes the definition under the chosen name, which becomes its id; a broken rule leaves it unsaved. */
    private void save(String folder, String fileName) {
        // The work is done on a copy. If saveDefinition throws, the assignments below never run,
        // so the working definition and the status stay as they were.
        CustomDeviceDefinition saved = definition.copy();
        saved.id = fileName;
        CustomDeviceStorage.saveDefinition(saved, folder, fileName);
        // The saved copy, carrying its new id, becomes the working definition, so later edits and
        // saves go to that id.
        definition = saved;
        status = Component.translatable(KEY + "saved", fileName);
    }

    /** Called after an asynchronous Blockbench export by the save dialog has finished. */
    void blockbenchExported(String fileName) {
        status = Component.translatable(KEY + "exported", fileName);
    }

    /**
     * Built fresh on every call, so the list follows changes to the open folder and the index at
     * once.
     */
    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        for (String path : index.paths(false)) {
            rows.add(new Row(path, null, index.label(path)));
            if (path.equals(openFolder)) {
                for (CustomDeviceStorage.DefinitionFile file : index.files(path))
                    rows.add(new Row(path, file, Component.literal("  ").append(CustomDefinitionFolders.fileLabel(file))));
            }
        }
        return rows;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        CustomEditorTheme.panel(g, 4, 4, width - 8, height - 8);
        g.drawString(font, title, 14, 14, 0xFF87CEFA, false);
        g.drawString(font, Component.translatable(KEY + "folders"), 14, 32, 0xFFAAC3C1, false);
        List<Row> rows = rows();
        // Clamps scrolling to the last row; with no rows, min gives -1 and max turns it into 0.
        firstRow = Math.max(0, Math.min(firstRow, rows.size() - 1));
        // Rows are drawn from y 46 while y + 12 stays above height - 12. At a height of 240, that
        // is rows at y 46 to 214.
        for (int i = firstRow, y = 46; i < rows.size() && y + ROW < height - 12; i++, y += ROW) {
            g.drawString(font, CustomDefinitionFolders.clipped(font, rows.get(i).label(), detailLeft - 24), 14, y, 0xFFE4FAF7, false);
        }
        g.drawString(font, Component.translatable(KEY + "name"), detailLeft, 64, 0xFFAAC3C1, false);
        g.drawString(font, Component.translatable(KEY + "bones", definition.bones.size()), detailLeft, 86, 0xFFAAC3C1, false);
        int y = 100;
        for (CustomDeviceDefinition.Bone bone : definition.bones) {
            // Bones that do not fit above the bottom buttons are simply not drawn; this list has
            // no scrolling.
            if (y > height - 56) break;
            // For example, "barrel < base  models/barrel.obj", where each part appears only when
            // it is set.
            String line = bone.id + (bone.parent.isBlank() ? "" : " < " + bone.parent) + (bone.model.isBlank() ? "" : "  " + bone.model);
            g.drawString(font, font.plainSubstrByWidth(line, width - detailLeft - 14), detailLeft + 6, y, 0xFFE4FAF7, false);
            y += ROW;
        }
        g.drawString(font, font.plainSubstrByWidth(status.getString(), width - detailLeft - 14), detailLeft, height - 46, 0xFFFFCC88, false);
        super.render(g, mx, my, partial);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // This hit area matches where render draws the rows: x from 14 to 10 pixels short of the
        // details column, and y from 46 down.
        if (button == 0 && x >= 14 && x < detailLeft - 10 && y >= 46) {
            // The cast applies to y - 46 before the integer division. For example, y 70 with
            // firstRow 2 gives row 2 + 24 / 12 = 4.
            int i = firstRow + (int) (y - 46) / ROW;
            List<Row> rows = rows();
            if (i < rows.size()) {
                Row row = rows.get(i);
                // A folder row toggles open or closed. Opening another folder closes the previous
                // one, since only one is kept.
                if (row.file() == null) openFolder = row.folder().equals(openFolder) ? null : row.folder();
                else {
                    // A copy is taken so that edits never change the definition held by the index.
                    definition = row.file().definition().copy();
                    status = Component.empty();
                    // rebuildWidgets runs init again, which rescans the index and resets the name
                    // box and type label to the loaded definition.
                    rebuildWidgets();
                }
            }
            // Clicks in the list area are consumed even below the last row, so they never reach
            // the widgets.
            return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each scroll step moves three rows, with scrolling up lowering firstRow. Every scroll
        // event is consumed, including those over the details side.
        if (x < detailLeft) firstRow -= (int) Math.signum(scrollY) * 3;
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the editor.
        return false;
    }
}
