package com.mibelia.vsie.content.controlseat.client.HUD;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class TargetIndicatorLayout {

    // Base scale applied to the indicator model and the model's length in model units.
    public static final float MODEL_SCALE = 0.6F;
    public static final float MODEL_LENGTH = 46.0F;

    private static final double MAX_ANCHOR_RADIUS = 24.0;
    private static final double ANCHOR_RADIUS_FRACTION = 0.10;
    private static final double TOP_ARC_SPAN_DEGREES = 62.0;
    private static final double ANCHOR_CLEARANCE = 2.0;

    private TargetIndicatorLayout() {}

    public record Placement(double x, double y, double directionX, double directionY) {}

    public static float modelScale(int guiWidth, int guiHeight) {
        // Shrink the model on screens whose smaller dimension is below 240 GUI units.
        double scale = Math.min(1.0, Math.min(guiWidth, guiHeight) / 240.0);
        // At 480x200 this gives 200 / 240 ≈ 0.83, so the scale is about 0.5.
        return MODEL_SCALE * (float) scale;
    }

    public static double anchorRadius(int guiWidth, int guiHeight) {
        // The weapon-bar top arc is centered on screen and spans +/-31 degrees from the
        // upward ray. Keep the model's reach clear of that extent, then apply the
        // maximum radius cap.
        double halfSpan = Math.toRadians(TOP_ARC_SPAN_DEGREES * 0.5);
        // guiWidth / 2 / 20 is integer division, so 427 wide gives 10; adding 58 * cos(31°) ≈ 49.7
        // and subtracting 2 leaves about 57.7.
        double arcClearance = guiWidth / 2 / 20 + 58.0 * Math.cos(halfSpan) - ANCHOR_CLEARANCE;
        // At 427x240 the scaled model is 27.6 long, so 57.7 - 27.6 - 4 ≈ 26.1, which the cap below
        // cuts to 24.
        double arcLimitedRadius = arcClearance
            - MODEL_LENGTH * modelScale(guiWidth, guiHeight)
            - 4.0;
        double maximumRadius = Math.min(MAX_ANCHOR_RADIUS,
            Math.min(guiWidth, guiHeight) * ANCHOR_RADIUS_FRACTION);
        // Never negative; on small screens the anchor falls onto the screen centre.
        return Math.max(0.0, Math.min(maximumRadius, arcLimitedRadius));
    }

    public static Quaternionf orientation(Vector3fc targetRelativeToShip) {
        // Rotate the model's -Y axis onto the given direction.
        return new Quaternionf().rotationTo(new Vector3f(0F, -1F, 0F), targetRelativeToShip);
    }

    public static Placement place(double clipX, double clipY, double clipW,
                                  int guiWidth, int guiHeight) {
        // Non-finite clip values or an empty GUI give null, the same result as an in-view target.
        if (!Double.isFinite(clipX) || !Double.isFinite(clipY) || !Double.isFinite(clipW)
                || guiWidth <= 0 || guiHeight <= 0) return null;

        // Targets projected inside the view need no indicator.
        if (clipW > 0.0 && Math.abs(clipX) <= clipW && Math.abs(clipY) <= clipW) return null;

        // Screen-space direction from the centre toward the target; Y is flipped for GUI coordinates.
        double directionX = clipX * guiWidth;
        // Scaling by GUI size before normalising keeps the angle right on non-square screens.
        double directionY = -clipY * guiHeight;
        double directionLength = Math.hypot(directionX, directionY);
        // A target straight ahead or behind has no screen direction, so point straight down, as
        // GUI Y grows downward.
        if (directionLength < 1.0e-8) {
            directionX = 0.0;
            directionY = 1.0;
        } else {
            directionX /= directionLength;
            directionY /= directionLength;
        }

        double radius = anchorRadius(guiWidth, guiHeight);
        double anchorX = guiWidth * 0.5 + directionX * radius;
        double anchorY = guiHeight * 0.5 + directionY * radius;
        return new Placement(anchorX, anchorY, directionX, directionY);
    }
}
