// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private final Camera mainCamera = new Camera();

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    /**
     * Does nothing here; Minecraft applies the blur post-effect.
     */
    public void processBlurEffect(float partialTick) {
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
