/*
 * Base for the file pickers: a subclass supplies the entries and the pick and cancel actions, and
 * this class lays out one button per visible entry. Scrolling moves the window by one entry and
 * rebuilds the widgets, which runs init again and so re-reads entries(). Closing, by the cancel
 * button or any other way, goes to cancelled().
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.foundation.client.CrispScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A scrolling list of file paths to pick one from, with a cancel button and a status line. */
abstract class CustomPickerScreen extends CrispScreen {
    private List<String> entries = List.of();
    /**
     * Index of the first entry shown.
     */
    private int first;
    /**
     * How many 24-pixel button rows fit, at least 1.
     */
    private int rows;
    private int left;
    /**
     * Shown in red above the list; it holds the message of a failed pick.
     */
    protected Component status = Component.empty();

    CustomPickerScreen(Component title) {
        super(title);
    }

    /** The paths to offer, read again each time the screen is laid out. */
    abstract List<String> entries();

    abstract void picked(String entry);

    abstract void cancelled();

    String label(String entry) {
        // The empty entry is shown as the translated "none" label.
        return entry.isEmpty() ? Component.translatable("screen.vsie.custom_picker.none").getString() : entry;
    }

    @Override
    protected void init() {
        entries = entries();
        left = (width - 360) / 2;
        rows = Math.max(1, (height - 100) / 24);
        // Keeps the last page full: with 30 entries and 10 rows, first stays within 0..20, and
        // with fewer entries than rows it is 0.
        first = Math.max(0, Math.min(first, entries.size() - rows));
        for (int i = 0; i < rows && first + i < entries.size(); i++) {
            String entry = entries.get(first + i);
            addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.literal(label(entry)), b -> {
                try {
                    // A pick that throws leaves the screen open and shows the exception's message
                    // instead.
                    picked(entry);
                } catch (RuntimeException exception) {
                    status = Component.literal(String.valueOf(exception.getMessage()));
                }
            }).bounds(left + 10, 54 + i * 24, 340, 20).build());
        }
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(left + 230, height - 40, 120, 20).build());
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // One entry per scroll event, down for a negative scrollY, within the same bounds as init.
        first = Math.max(0, Math.min(entries.size() - rows, first + (scrollY < 0 ? 1 : -1)));
        rebuildWidgets();
        return true;
    }

    @Override
    public void onClose() {
        // super is not called, so the screen leaves only if the subclass's cancelled() changes the
        // screen.
        cancelled();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        CustomEditorTheme.panel(g, left, 10, 360, height - 20);
        g.drawString(font, title, left + 10, 22, 0xFF87CEFA, false);
        if (entries.isEmpty()) g.drawString(font, Component.translatable("screen.vsie.custom_picker.empty"), left + 10, 58, 0xFFFFFFFF, false);
        // The status text is cut to the panel's 340-pixel inner width.
        g.drawString(font, font.plainSubstrByWidth(status.getString(), 340), left + 10, 38, 0xFFFF7C7C, false);
        super.render(g, mx, my, partial);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
