/*
 * Lists saved device definitions, grouped under folder header rows, for the placer in hand. init
 * scans CustomDefinitionFolders into a flat list of rows, and render draws the window of rows that
 * starts at firstRow. mouseClicked maps a click back to a row, finds the definition file with that
 * row's file name in the same scan and sends its JSON to the server. Scrolling only moves
 * firstRow, and render clamps it back into range.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.foundation.client.CrispScreen;
import com.mibelia.vsie.network.aeroie_custom.SelectCustomDeviceC2SPacket;
import com.mibelia.vsie.registries.ModNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The placer's choice of a saved definition: the folders holding usable definitions, each with its
 * definitions by name. Clicking one sends it to the placer in hand and closes the screen.
 */
public final class CustomDeviceSelectorScreen extends CrispScreen {
    /**
     * Row height in pixels, used both to lay the rows out and to map a click's y back to a row.
     */
    private static final int ROW = 12;
    /**
     * Kept from init so that clicks look files up in the same scan the rows came from.
     */
    private CustomDefinitionFolders index;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Index of the top visible row; it may be out of range after scrolling until render clamps it.
     */
    private int firstRow;
    private int left;

    /**
     * A header row has a null summary and cannot be picked.
     */
    private record Row(String folder, CustomDefinitionFolders.Summary summary, Component label) {}

    public CustomDeviceSelectorScreen() {
        super(Component.translatable("screen.vsie.custom_device_selector"));
    }

    @Override
    protected void init() {
        // Centres the 320-pixel-wide panel.
        left = (width - 320) / 2;
        index = CustomDefinitionFolders.scan();
        // init runs again whenever the screen is laid out, so the rows are rebuilt from a fresh
        // scan instead of being appended.
        rows.clear();
        for (String folder : index.paths(false)) {
            rows.add(new Row(folder, null, index.label(folder)));
            for (CustomDefinitionFolders.Summary summary : index.summaries(folder))
                rows.add(new Row(folder, summary, CustomDefinitionFolders.summaryLabel(summary, summary.name())));
        }
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(left + 200, height - 36, 110, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        CustomEditorTheme.panel(g, left, 8, 320, height - 16);
        g.drawString(font, title, left + 10, 18, 0xFF87CEFA, false);
        if (rows.isEmpty()) g.drawString(font, Component.translatable("screen.vsie.custom_device_selector.empty"), left + 10, 36, 0xFFFFFFFF, false);
        // Clamps firstRow to 0..rows-1; with no rows the upper bound is -1 and the result is 0.
        firstRow = Math.max(0, Math.min(firstRow, rows.size() - 1));
        // Rows start at y 36 and step by ROW; drawing stops before a row would reach the band 40
        // pixels above the bottom that holds the cancel button.
        for (int i = firstRow, y = 36; i < rows.size() && y + ROW < height - 40; i++, y += ROW) {
            Row row = rows.get(i);
            // Definitions are indented under their folder header and drawn brighter, and each
            // label is clipped to the panel width less its indent.
            int indent = row.summary() == null ? 10 : 22;
            g.drawString(font, CustomDefinitionFolders.clipped(font, row.label(), 300 - indent), left + indent, y,
                    row.summary() == null ? 0xFFAAC3C1 : 0xFFE4FAF7, false);
        }
        super.render(g, mx, my, partial);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Inverts the layout: a click at y 60 with firstRow 5 lands on row 5 + floor(24 / 12) = 7.
        int i = firstRow + (int) Math.floor((y - 36) / ROW);
        // Only a left click inside the list band on a definition row picks; clicks on header rows
        // and elsewhere go to the widgets.
        if (button == 0 && x >= left && x < left + 320 && y >= 36 && y < height - 40 && i < rows.size() && rows.get(i).summary() != null) {
            Row row = rows.get(i);
            for (CustomDeviceStorage.DefinitionFile file : index.files(row.folder())) {
                if (!file.fileName().equals(row.summary().fileName())) continue;
                // The whole definition is sent as JSON text, not just its file name.
                ModNetworking.sendToServer(new SelectCustomDeviceC2SPacket(file.definition().toJson()));
                onClose();
            }
            // The click is consumed even if no file of that name is found.
            return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Moves three rows per scroll event whatever its size, since only the sign of scrollY
        // counts; scrolling up lowers firstRow.
        firstRow -= (int) Math.signum(scrollY) * 3;
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
