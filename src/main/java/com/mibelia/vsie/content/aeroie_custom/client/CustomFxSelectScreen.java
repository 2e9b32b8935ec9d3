/*
 * Offers every ".fx" file found anywhere below CustomFxResources.root(), as sorted slash-separated
 * paths relative to that root with the extension removed. The picked path, or a cancel, goes to
 * the callbacks given at construction.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomFxResources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

/** Picks a custom FX: an ".fx" file under the FX folder, handed on as its path without ".fx". */
public final class CustomFxSelectScreen extends CustomPickerScreen {
    private final Consumer<String> onSelected;
    private final Runnable onCancel;

    public CustomFxSelectScreen(Consumer<String> onSelected, Runnable onCancel) {
        super(Component.translatable("screen.vsie.custom_fx_select"));
        this.onSelected = onSelected;
        this.onCancel = onCancel;
    }

    @Override
    List<String> entries() {
        Path root = CustomFxResources.root();
        // A missing FX folder gives an empty list rather than an error.
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> files = Files.walk(root)) {
            // Backslashes become slashes so paths read the same on every platform; for example,
            // root/guns/muzzle.fx becomes "guns/muzzle".
            return files.map(path -> root.relativize(path).toString().replace('\\', '/'))
                    .filter(path -> path.endsWith(".fx")).map(path -> path.substring(0, path.length() - 3)).sorted().toList();
        } catch (IOException exception) {
            // Rethrown unchecked because entries() declares no checked exception.
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    void picked(String entry) {
        onSelected.accept(entry);
    }

    @Override
    void cancelled() {
        onCancel.run();
    }
}
