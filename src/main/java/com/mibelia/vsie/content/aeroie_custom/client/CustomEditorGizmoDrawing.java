/*
 * Draws 2D gizmo shapes as coloured quads in GUI pixel space, at depth 0. Each call builds and
 * submits its own batch through the position-colour shader. Both shapes skip vectors shorter than
 * 0.001 pixels, where normalizing would give no usable direction.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Vector2f;

/** Gizmo lines and arrow heads drawn straight in GUI coordinates, after the GUI batch is flushed. */
public final class CustomEditorGizmoDrawing {
    private CustomEditorGizmoDrawing() {}

    /** A line of the given width in GUI pixels, as one quad. */
    public static void line(Vector2f from, Vector2f to, int argb, float width) {
        Vector2f side = new Vector2f(to).sub(from);
        if (side.lengthSquared() < 1.0E-6f) return;
        // Turns the direction a quarter turn and scales it to half the width, so the quad's edges
        // sit width/2 to each side; from (0,0) to (10,0) at width 2 the corners are (0,1), (0,-1),
        // (10,-1) and (10,1).
        side.set(-side.y, side.x).normalize(width / 2);
        BufferBuilder buffer = begin();
        corner(buffer, from.x + side.x, from.y + side.y, argb);
        corner(buffer, from.x - side.x, from.y - side.y, argb);
        corner(buffer, to.x - side.x, to.y - side.y, argb);
        corner(buffer, to.x + side.x, to.y + side.y, argb);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /** A filled head at "to", 6 pixels long, pointing away from "from" (a triangle drawn as a quad). */
    public static void arrow(Vector2f from, Vector2f to, int argb) {
        Vector2f back = new Vector2f(from).sub(to);
        if (back.lengthSquared() < 1.0E-6f) return;
        back.normalize(6);
        // Half of the 6-pixel back vector, turned a quarter turn: the head's base lies 6 pixels
        // behind the tip and is 6 pixels wide.
        Vector2f side = new Vector2f(-back.y, back.x).mul(0.5f);
        BufferBuilder buffer = begin();
        corner(buffer, to.x, to.y, argb);
        corner(buffer, to.x + back.x + side.x, to.y + back.y + side.y, argb);
        corner(buffer, to.x + back.x - side.x, to.y + back.y - side.y, argb);
        // Repeating the tip as the fourth corner collapses the quad into a triangle.
        corner(buffer, to.x, to.y, argb);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static BufferBuilder begin() {
        // Set on every call so that each shape is drawn with the position-colour shader, whatever
        // shader was bound before.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        return Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
    }

    private static void corner(BufferBuilder buffer, float x, float y, int argb) {
        buffer.addVertex(x, y, 0).setColor(argb);
    }
}
