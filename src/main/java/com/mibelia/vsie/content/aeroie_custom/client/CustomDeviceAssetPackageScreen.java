/*
 * Picker listing every .obj file under a device type's folder as sorted, slash-separated relative
 * paths. Picking one builds an asset package from the file stem, the model path and a same-named
 * PNG if there is one. The package goes to the callback, and only then does the screen return to
 * the parent; cancelling returns without calling back.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceAssetPackage;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picks an OBJ asset of a type folder ("components" included). Its default texture is the PNG of
 * the same name beside it, if there is one. After the pick it returns to the parent.
 */
public final class CustomDeviceAssetPackageScreen extends CustomPickerScreen {
    private final String deviceType;
    private final Consumer<CustomDeviceAssetPackage> onPicked;
    private final Screen parent;

    public CustomDeviceAssetPackageScreen(String deviceType, Consumer<CustomDeviceAssetPackage> onPicked, Screen parent) {
        super(Component.translatable("screen.vsie.custom_asset_package"));
        this.deviceType = deviceType;
        this.onPicked = onPicked;
        this.parent = parent;
    }

    @Override
    List<String> entries() {
        Path root = CustomDeviceStorage.rootForDeviceType(deviceType);
        // A folder that does not exist yet gives an empty list instead of an error from the walk.
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> files = Files.walk(root)) {
            // Backslashes become slashes so the paths have the same form on every OS. The walk
            // also yields the root itself as "", which the .obj filter drops.
            return files.map(path -> root.relativize(path).toString().replace('\\', '/'))
                    .filter(path -> path.endsWith(".obj")).sorted().toList();
        } catch (IOException exception) {
            // entries cannot throw a checked exception, so a failing walk is rethrown unchecked.
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    void picked(String model) {
        // Every entry ends in ".obj", so cutting four characters leaves the stem. For example,
        // "models/gun.obj" gives the stem "models/gun", the package name "gun" and the texture
        // "models/gun.png" when that file exists, else "".
        String stem = model.substring(0, model.length() - 4);
        String texture = Files.isRegularFile(CustomDeviceStorage.resolveResource(deviceType, stem + ".png")) ? stem + ".png" : "";
        onPicked.accept(new CustomDeviceAssetPackage(stem.substring(stem.lastIndexOf('/') + 1), model, texture));
        // The callback runs before the screen switch, so the parent already holds the new package
        // when it is shown again.
        minecraft.setScreen(parent);
    }

    @Override
    void cancelled() {
        minecraft.setScreen(parent);
    }
}
