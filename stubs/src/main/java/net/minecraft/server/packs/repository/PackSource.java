// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs.repository;

/** Where a pack comes from, as the pack screen tells it. */
public record PackSource(String name) {
    public static final PackSource BUILT_IN = new PackSource("built-in");
}
