// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.platform;

/** The game window's sizes; there is no real window, so the handle is 0. */
public class Window {
    /**
     * These sizes are fixed here, unlike Minecraft, where they follow the real window.
     */
    private int screenWidth = 1920;
    private int screenHeight = 1080;
    private double guiScale = 2.0;

    public long getWindow() {
        return 0L;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(screenWidth / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(screenHeight / guiScale);
    }
}
