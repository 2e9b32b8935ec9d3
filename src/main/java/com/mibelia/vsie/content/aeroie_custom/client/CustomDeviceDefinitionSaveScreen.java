/*
 * A dialog where the user chooses a folder and a file name for a device definition, then passes
 * both to the onSave callback as (folder, name). init() builds the folder list from the storage
 * directories that belong to this device type. Clicking a row copies it into the folder field. In
 * Blockbench mode the callback runs on a CompletableFuture, and render() checks it each frame: on
 * success it returns to the parent, and on failure it shows the root error and unlocks the fields.
 * In the other mode the callback runs inline and the screen closes at once. While an export runs,
 * clicks, scrolling and closing are ignored.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.foundation.client.CrispScreen;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class CustomDeviceDefinitionSaveScreen extends CrispScreen {
    private static final int ROW_HEIGHT = 20;
    private final Screen parent;
    private final String deviceType;
    private final String initialName;
    private final boolean blockbench;
    private final BiConsumer<String, String> onSave;
    /**
     * The first entry is always "", which stands for the device type's root folder.
     */
    private List<String> directories = List.of("");
    /**
     * This is the index into directories of the top visible row, changed by scrolling.
     */
    private int firstVisible;

    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private EditBox nameField;
    private EditBox folderField;
    private Component status = Component.empty();
    /**
     * saving is non-null only while a Blockbench export is running. started holds the nanoTime at
     * which it began, used to show elapsed seconds.
     */
    private CompletableFuture<Void> saving;
    private long started;

    CustomDeviceDefinitionSaveScreen(
            Screen parent,
            String deviceType,
            String initialName,
            boolean blockbench,
            BiConsumer<String, String> onSave) {
        super(Component.translatable(blockbench
                ? "screen.vsie.custom_bbmodel.export"
                : "screen.vsie.custom_turret_save"));
        this.parent = parent;
        this.deviceType = deviceType;
        this.initialName = initialName;
        this.blockbench = blockbench;
        this.onSave = onSave;
    }

    @Override
    protected void init() {
        ArrayList<String> folders = new ArrayList<>();
        folders.add("");
        // Turret folders carry no prefix, so for turrets only paths without a colon are listed.
        // Other types list paths starting with "type:", with that prefix removed. For example,
        // with deviceType "weapon", "weapon:guns" becomes "guns", and "weapon:" becomes empty and
        // is skipped because the root is already first.
        String prefix = "turret".equals(deviceType) ? "" : deviceType + ":";
        for (String path : CustomDeviceStorage.scanDirectories()) {
            // && binds tighter than ||, so the prefixed case and the unprefixed case are two
            // separate alternatives.
            if (!prefix.isEmpty() && path.startsWith(prefix) ||
                    prefix.isEmpty() && !path.contains(":")) {
                String relative = path.substring(prefix.length());
                if (!relative.isEmpty()) folders.add(relative);
            }
        }
        directories = List.copyOf(folders);
        // init() runs again on every resize, so the scroll position is clamped to the new list.
        // The list has at least one entry, so the upper bound never drops below 0.
        firstVisible = Math.clamp(firstVisible, 0, directories.size() - 1);
        // The panel is at most 520×340 and keeps a 12px margin on each side in smaller windows.
        panelWidth = Math.min(520, width - 24);
        panelHeight = Math.min(340, height - 24);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        // The fields are recreated on each init(), so the old values are read first to keep the
        // user's typing across a resize.
        String folder = folderField == null ? "" : folderField.getValue();
        String name = nameField == null ? initialName : nameField.getValue();
        folderField = field(panelHeight - 87, folder, 200);
        nameField = field(panelHeight - 57, name, 64);
        // If init() runs again during an export, the new fields stay locked.
        folderField.setEditable(saving == null);
        nameField.setEditable(saving == null);
        folderField.setHint(Component.translatable("screen.vsie.custom_turret_save.folder_hint"));
        setInitialFocus(nameField);
    }

    private EditBox field(int y, String value, int maximum) {
        CustomEditorEditBox field = new CustomEditorEditBox(
                font, left + 88, top + y, panelWidth - 106, 18, Component.empty());
        field.setMaxLength(maximum);
        field.setValue(value);
        field.setTextColor(-1770761);
        field.setBordered(true);
        return addRenderableWidget(field);
    }

    private int listTop() {
        // Blockbench mode pushes the list down to make room for the plugin note drawn at top + 58.
        return top + (blockbench ? 83 : 60);
    }

    private int visibleRows() {
        // The list ends 104px above the panel bottom, 2px above the lower strip. For example, with
        // panelHeight 340 and no Blockbench: (340 − 104 − 60) / 20 = 8 rows.
        return Math.max(0, (top + panelHeight - 104 - listTop()) / ROW_HEIGHT);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        // The future finishes on another thread, so its result is handled here, where the screen
        // change and the widget edits happen on the render thread.
        if (saving != null && saving.isDone()) {
            try {
                // join rethrows a failed export wrapped in a RuntimeException, which the catch
                // block below handles.
                saving.join();
                // Only an editor parent is told the exported name. Any other parent is simply
                // reopened.
                if (parent instanceof CustomDeviceEditorScreen editor) {
                    editor.blockbenchExported(nameField.getValue());
                }
                minecraft.setScreen(parent);
                return;
            } catch (RuntimeException exception) {
                // Walks to the innermost cause so the status shows the underlying error instead of
                // the wrapper's message.
                Throwable cause = exception;
                while (cause.getCause() != null) cause = cause.getCause();
                status = Component.literal(cause.getMessage() == null
                        ? cause.toString()
                        : cause.getMessage());
                LogUtils.getLogger().error("[AeroIE BBMODEL] Export failed", exception);
                saving = null;
                folderField.setEditable(true);
                nameField.setEditable(true);
            }
        }
        renderBackground(g, mx, my, tick);
        CustomEditorTheme.panel(g, left, top, panelWidth, panelHeight);
        CustomEditorTheme.strip(g, left + 4, top + 4,
                left + panelWidth - 4, top + 37);
        CustomEditorTheme.strip(g, left + 4, top + panelHeight - 102,
                left + panelWidth - 4, top + panelHeight - 4);
        g.drawString(font, title, left + 12, top + 14, -7876870, false);
        g.drawString(font,
                font.plainSubstrByWidth(CustomDeviceStorage.rootForDeviceType(deviceType).toString(),
                        panelWidth - 20),
                left + 10, top + 44, -8873059, false);
        if (blockbench) {
            g.drawWordWrap(font, Component.translatable("screen.vsie.custom_bbmodel.plugin"),
                    left + 10, top + 58, panelWidth - 20, -13176);
        }
        // While an export runs, the folder list is replaced by a message with the elapsed whole
        // seconds.
        if (saving == null) {
            for (int row = 0;
                    row < visibleRows() && firstVisible + row < directories.size();
                    row++) {
                String folder = directories.get(firstVisible + row);
                int y = listTop() + row * ROW_HEIGHT;
                // A row is highlighted only when the folder field matches its text exactly, so a
                // typed path that is not in the list highlights nothing.
                boolean selected = folder.equals(folderField.getValue());
                g.fill(left + 8, y, left + panelWidth - 8, y + ROW_HEIGHT - 2,
                        selected ? -865965970 : 858665528);
                g.drawString(font,
                        font.plainSubstrByWidth(folder.isEmpty() ? "/" : "/" + folder,
                                panelWidth - 28),
                        left + 14, y + (ROW_HEIGHT - font.lineHeight) / 2,
                        -1770761, false);
            }
        } else {
            g.drawWordWrap(font, Component.translatable("screen.vsie.custom_bbmodel.saving",
                            (System.nanoTime() - started) / 1_000_000_000L),
                    left + 12, listTop() + 5, panelWidth - 24, -13176);
        }
        g.drawString(font, Component.translatable("screen.vsie.custom_turret_save.folder"),
                left + 12, folderField.getY() + 5, -8873059, false);
        g.drawString(font, Component.translatable("screen.vsie.custom_turret_save.file_name"),
                left + 12, nameField.getY() + 5, -8873059, false);
        for (EditBox field : new EditBox[]{folderField, nameField}) {
            CustomEditorTheme.renderFieldText(g, field, mx, my, tick);
        }
        // The status is cut to the space left of the buttons. The full text appears as a tooltip
        // when the mouse is over that area.
        g.drawString(font, font.plainSubstrByWidth(status.getString(),
                        Math.max(1, panelWidth - 194)),
                left + 10, top + panelHeight - 24, -33668, false);
        CustomEditorTheme.enabledButton(g, font,
                Component.translatable(blockbench
                        ? "screen.vsie.custom_bbmodel.export"
                        : "screen.vsie.custom_turret_save.save"),
                left + panelWidth - 182, top + panelHeight - 28, 88, 20, saving == null);
        CustomEditorTheme.enabledButton(g, font, Component.translatable("gui.cancel"),
                left + panelWidth - 86, top + panelHeight - 28, 72, 20, saving == null);
        if (!status.getString().isEmpty()
                && inside(mx, my, left + 8, top + panelHeight - 30,
                panelWidth - 198, 24)) {
            g.renderTooltip(font, status, mx, my);
        }
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Consumes every click during an export so neither field nor button can change mid-save.
        if (saving != null) return true;
        if (button == 0) {
            if (inside(x, y, left + panelWidth - 182, top + panelHeight - 28, 88, 20)) {
                save();
                return true;
            }
            if (inside(x, y, left + panelWidth - 86, top + panelHeight - 28, 72, 20)) {
                onClose();
                return true;
            }
            if (inside(x, y, left + 8, listTop(), panelWidth - 16, visibleRows() * ROW_HEIGHT)) {
                // The row comes from the offset below the list top. For example, y = listTop + 45
                // gives row 2, so the index is firstVisible + 2. Rows past the end of the list are
                // ignored.
                int index = firstVisible + (int) ((y - listTop()) / ROW_HEIGHT);
                if (index < directories.size()) folderField.setValue(directories.get(index));
                return true;
            }
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        if (saving == null) {
            // Scrolling down (negative sy) moves one row forward. The upper bound stops once the
            // last entry is in view, and max(0, …) keeps it at 0 when every row already fits.
            firstVisible = Math.clamp(firstVisible + (sy < 0 ? 1 : -1), 0,
                    Math.max(0, directories.size() - visibleRows()));
        }
        return true;
    }

    private void save() {
        try {
            // If either normalisation throws a RuntimeException, the message goes to the status
            // line, nothing is saved and the screen stays open.
            String name = CustomDeviceStorage.definitionId(nameField.getValue());
            String folder = CustomDeviceStorage.normalizeRelativePath(folderField.getValue());
            if (blockbench) {
                started = System.nanoTime();
                folderField.setEditable(false);
                nameField.setEditable(false);
                // The lambda captures the normalised folder and name, so later edits cannot reach
                // the running export. Completion is picked up in render().
                saving = CompletableFuture.runAsync(() -> onSave.accept(folder, name));
            } else {
                // A failure thrown from the callback here also lands in the catch block below,
                // which keeps the screen open.
                onSave.accept(folder, name);
                minecraft.setScreen(parent);
            }
        } catch (RuntimeException exception) {
            status = Component.literal(exception.getMessage() == null
                    ? exception.toString()
                    : exception.getMessage());
        }
    }

    @Override
    public void onClose() {
        // While an export runs, closing is ignored (this includes Escape), so the future is never
        // left without a screen to report back to.
        if (saving == null) minecraft.setScreen(parent);
    }

    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The rectangle is half-open: the left and top edges are inside, the right and bottom edges
     * are not.
     */
    private static boolean inside(double x, double y, int l, int t, int w, int h) {
        return x >= l && x < l + w && y >= t && y < t + h;
    }
}
