/*
 * Lists the custom definitions that CustomLibraryPackages offers, lets the player filter and tick
 * them, and writes the ticked ones into a named library pack. Refresh and export run on a worker
 * through CompletableFuture, and their results are posted back with minecraft.execute. As a
 * result, entries, selected, status and busy are only changed on the client thread. While busy is
 * set, all mouse clicks are swallowed, new refreshes and exports return at once, and closing is
 * refused. The status line shows the latest outcome: the hint, joined refresh errors, the saved
 * file name or the innermost cause of a failure.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomLibraryPackages;
import com.mibelia.vsie.content.aeroie_custom.LibraryFxAssets;
import com.mibelia.vsie.foundation.client.CrispScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Selects definitions and exports them as a library pack. */
public final class CustomLibraryScreen extends CrispScreen {
    private final Screen parent;
    /**
     * Snapshot from the last successful refresh; it is replaced as a whole, never edited in place.
     */
    private List<CustomLibraryPackages.Selection> entries = List.of();
    /**
     * Cleared on each refresh, so it never keeps items from an older list.
     */
    private final Set<CustomLibraryPackages.Selection> selected = new HashSet<>();
    private EditBox search;
    private EditBox name;
    /**
     * List area bounds, plus the index of the first visible row within the filtered list.
     */
    private int left, right, top, bottom, scroll;
    private boolean busy;
    private Component status = Component.translatable("screen.vsie.library.hint");

    public CustomLibraryScreen(Screen parent) {
        super(Component.translatable("screen.vsie.library.title"));
        this.parent = parent;
    }

    private Component text(String key) {
        return Component.translatable("screen.vsie.library." + key);
    }

    @Override
    protected void init() {
        // Centres a list up to 680 pixels wide with at least a 10 pixel margin. For example, width
        // 900 gives left 110 and right 790.
        left = Math.max(10, (width - 680) / 2);
        right = width - left;
        top = 72;
        bottom = height - 80;
        // init runs again on resize, so the typed search and pack name are carried over from the
        // old boxes. On first open the name defaults to shared_models.
        String oldSearch = search == null ? "" : search.getValue();
        String oldName = name == null ? "shared_models" : name.getValue();
        search = new EditBox(font, left, 30, right - left - 186, 20, text("search"));
        search.setValue(oldSearch);
        // Any edit to the search text sends scrolling back to the top of the new filtered list.
        search.setResponder(value -> scroll = 0);
        addRenderableWidget(search);
        addRenderableWidget(CustomEditorTheme.buttonBuilder(text("all"),
                b -> selected.addAll(filtered())).bounds(right - 180, 30, 86, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(text("none"),
                b -> selected.clear()).bounds(right - 90, 30, 90, 20).build());
        name = new EditBox(font, left, height - 58, Math.max(90, right - left - 284), 20,
                text("name"));
        name.setMaxLength(64);
        name.setValue(oldName);
        addRenderableWidget(name);
        addRenderableWidget(CustomEditorTheme.buttonBuilder(text("export"), b -> export())
                .bounds(right - 278, height - 58, 88, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(text("refresh"), b -> refresh(true))
                .bounds(right - 186, height - 58, 96, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(text("back"), b -> onClose())
                .bounds(right - 86, height - 58, 86, 20).build());
        // The first open starts a refresh without reloading resources; later inits skip it once
        // entries exist.
        if (entries.isEmpty() && !busy) refresh(false);
    }

    private List<CustomLibraryPackages.Selection> filtered() {
        // Case-insensitive substring match on the label; an empty search keeps every entry.
        String needle = search.getValue().toLowerCase(Locale.ROOT);
        return entries.stream().filter(e -> e.label().toLowerCase(Locale.ROOT)
                .contains(needle)).toList();
    }

    private void refresh(boolean reload) {
        if (busy) return;
        busy = true;
        status = text("working");
        // On the worker, rescans the library and then reads the selections; the pair returns the
        // new list together with any refresh errors.
        CompletableFuture.supplyAsync(() -> {
            List<String> errors = CustomLibraryPackages.refresh();
            return Map.entry(CustomLibraryPackages.selections(), errors);
        }).whenComplete((result, error) -> minecraft.execute(() -> {
            busy = false;
            if (error != null) failure(error);
            else {
                entries = result.getKey();
                selected.clear();
                scroll = 0;
                status = result.getValue().isEmpty() ? text("hint")
                        : Component.literal(String.join("; ", result.getValue()));
                // Only the Refresh button reloads resource packs so the game sees the rescanned
                // library; the automatic refresh from init does not.
                if (reload) minecraft.reloadResourcePacks();
            }
        }));
    }

    private void export() {
        if (busy) return;
        String exportName = name.getValue().trim();
        // Ticked items are taken from the full entries list in its order, so rows hidden by the
        // current filter are exported too.
        var chosen = entries.stream().filter(selected::contains).toList();
        // The resource manager is fetched on the client thread and then read from inside the
        // worker.
        ResourceManager resources = minecraft.getResourceManager();
        busy = true;
        status = text("working");
        CompletableFuture.supplyAsync(() -> {
            try {
                return CustomLibraryPackages.export(exportName, chosen,
                        new LibraryFxAssets(id -> {
                            Optional<Resource> resource = resources.getResource(id);
                            // A missing resource yields null for that id.
                            if (resource.isEmpty()) return null;
                            // Read one byte past the 8 MiB limit to detect oversized assets
                            try (InputStream in = resource.get().open()) {
                                byte[] bytes = in.readNBytes(8 * 1024 * 1024 + 1);
                                if (bytes.length > 8 * 1024 * 1024)
                                    throw new IOException("Photon asset too large");
                                return bytes;
                            }
                        }));
            } catch (Exception exception) {
                // Checked exceptions are wrapped so whenComplete receives them as the error.
                throw new CompletionException(exception);
            }
        }).whenComplete((path, error) -> minecraft.execute(() -> {
            busy = false;
            if (error != null) failure(error);
            else {
                status = Component.translatable("screen.vsie.library.saved",
                        path.getFileName().toString());
            }
        }));
    }

    private void failure(Throwable error) {
        // Walks to the innermost cause, so a CompletionException shows the message of the
        // exception it wraps; a null message is shown as the text null.
        Throwable root = error;
        while (root.getCause() != null) root = root.getCause();
        status = Component.literal(String.valueOf(root.getMessage()));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        renderBackground(g, mx, my, delta);
        CustomEditorTheme.panel(g, left - 6, 6, right - left + 12, height - 12);
        g.drawString(font, title, left, 14, 0xFF87CEFA, false);
        g.drawString(font, text("search"), left, 57, 0xFFAAC3C1, false);
        List<CustomLibraryPackages.Selection> visible = filtered();
        // At least one row is always shown. For example, a list area 300 pixels tall holds 15 rows
        // of 20 pixels.
        int rows = Math.max(1, (bottom - top) / 20);
        // Scrolling and filtering can push scroll out of range, so it is clamped here. For
        // example, 40 matches with 15 rows allow scroll values 0 to 25.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, visible.size() - rows)));
        for (int row = 0; row < rows && row + scroll < visible.size(); row++) {
            CustomLibraryPackages.Selection entry = visible.get(row + scroll);
            int y = top + row * 20;
            boolean checked = selected.contains(entry);
            g.fill(left, y, right - 8, y + 19, checked ? 0xFF506A77 : 0xFF393E44);
            Component rowText = Component.literal(checked ? "[x] " : "[ ] ").append(
                    CustomDefinitionFolders.definitionLabel(entry.definition(),
                    entry.definition().name + " [" + entry.definition().id + "]"));
            g.drawString(font, CustomDefinitionFolders.clipped(
                    font, rowText, right - left - 24), left + 5, y + 5, 0xFFE4FAF7, false);
        }
        if (visible.size() > rows) {
            int h = bottom - top;
            // The thumb is sized to the visible share of the list and is never under 8 pixels. For
            // example, h 300 with 15 of 40 rows gives 112.
            int thumb = Math.max(8, h * rows / visible.size());
            // The thumb offset scales scroll against its maximum. For example, scroll 25 of 25
            // puts the thumb at top + 188.
            int y = top + (h - thumb) * scroll / (visible.size() - rows);
            g.fill(right - 5, top, right, bottom, 0xFF30343A);
            g.fill(right - 5, y, right, y + thumb, 0xFF87CEFA);
        }
        g.drawString(font, selected.size() + " / " + entries.size(), right - 80, 57,
                0xFF87CEFA, false);
        // Widgets are drawn after the list, and the status text after the widgets so it sits on
        // top.
        super.render(g, mx, my, delta);
        g.drawString(font, font.plainSubstrByWidth(status.getString(), right - left),
                left, height - 28, 0xFFAAC3C1, false);
        // Hovering the status line shows the full text as a tooltip, since the drawn line is cut
        // to the panel width.
        if (my >= height - 30 && my < height - 14) g.renderTooltip(font, status, mx, my);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Returning before super while busy also stops the buttons from firing.
        if (busy) return true;
        if (button == 0 && x >= left && x < right && y >= top && y < bottom) {
            List<CustomLibraryPackages.Selection> visible = filtered();
            // The row index follows the same 20-pixel layout as render. For example, y = top + 45
            // with scroll 3 picks filtered row 5.
            int index = scroll + (int) (y - top) / 20;
            if (index - scroll < Math.max(1, (bottom - top) / 20) && index < visible.size()) {
                CustomLibraryPackages.Selection entry = visible.get(index);
                // Toggle: remove if present, otherwise add. Clicks below the drawn rows and indexes
                // past the filtered list are ignored.
                if (!selected.remove(entry)) selected.add(entry);
            }
            // Clicks inside the list area are consumed even when they hit no row.
            return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        if (x >= left && x <= right && y >= top && y <= bottom) {
            // Each wheel notch moves three rows. The value may go below zero or past the end here,
            // and the next render clamps it.
            scroll -= (int) Math.signum(dy) * 3;
            return true;
        }
        return super.mouseScrolled(x, y, dx, dy);
    }

    @Override
    public void onClose() {
        // Escape and the Back button do nothing while a refresh or export is running.
        if (!busy) minecraft.setScreen(parent);
    }
}
