// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item;

/** Whether tooltips show their advanced lines (F3+H). */
public interface TooltipFlag {
    /**
     * Minecraft's flag also tells whether tooltips are advanced or creative; this one carries
     * nothing.
     */
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
