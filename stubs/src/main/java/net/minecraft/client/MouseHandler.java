// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client;

/** The cursor position in window pixels, as the host sets it. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /**
     * Minecraft has no such public setter; its cursor callbacks set the position.
     */
    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
