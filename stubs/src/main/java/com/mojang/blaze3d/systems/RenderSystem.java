// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

/** Keeps the render state that code reads back (the fog range); there is no GPU behind it. */
public final class RenderSystem {
    private static float fogStart;
    private static float fogEnd = 1.0F;

    private RenderSystem() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int function) {
        GL32.setInteger(GL11.GL_DEPTH_FUNC, function);
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    /**
     * This stub drops the colour, unlike Minecraft, which keeps it for getShaderColor.
     */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }
}
