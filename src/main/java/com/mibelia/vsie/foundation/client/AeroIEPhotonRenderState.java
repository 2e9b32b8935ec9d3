/*
 * Implements the render State against live global state. Fog goes through RenderSystem's shader
 * fog values, depth clamp through direct OpenGL enable and query calls, and depth function through
 * a GL query for reads and RenderSystem.depthFunc for writes.
 */
package com.mibelia.vsie.foundation.client;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

public enum AeroIEPhotonRenderState implements AeroIEEffectRenderPolicy.State {
    /**
     * A single instance with no fields; every call reads or writes state on the current OpenGL
     * context.
     */
    INSTANCE;

    @Override
    public float fogStart() {
        return RenderSystem.getShaderFogStart();
    }

    @Override
    public float fogEnd() {
        return RenderSystem.getShaderFogEnd();
    }

    @Override
    public boolean depthClamp() {
        return GL32.glIsEnabled(GL32.GL_DEPTH_CLAMP);
    }

    @Override
    public int depthFunction() {
        return GL32.glGetInteger(GL11.GL_DEPTH_FUNC);
    }

    @Override
    public void fog(float start, float end) {
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
    }

    @Override
    public void depthClamp(boolean enabled) {
        if (enabled) {
            GL32.glEnable(GL32.GL_DEPTH_CLAMP);
        } else {
            GL32.glDisable(GL32.GL_DEPTH_CLAMP);
        }
    }

    @Override
    public void depthFunction(int function) {
        RenderSystem.depthFunc(function);
    }
}
