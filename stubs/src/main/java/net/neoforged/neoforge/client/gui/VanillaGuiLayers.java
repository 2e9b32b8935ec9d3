// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.client.gui;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** The names of the game's own HUD layers, in drawing order. */
public final class VanillaGuiLayers {
    public static final ResourceLocation CROSSHAIR = ResourceLocation.withDefaultNamespace("crosshair");
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation CHAT = ResourceLocation.withDefaultNamespace("chat");
    /**
     * Only three layers here; NeoForge names every vanilla HUD layer.
     */
    public static final List<ResourceLocation> ORDER = List.of(CROSSHAIR, HOTBAR, CHAT);

    private VanillaGuiLayers() {
    }
}
