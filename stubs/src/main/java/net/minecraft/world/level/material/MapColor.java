// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.material;

/** The colour a block shows on maps, as 0xRRGGBB. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
