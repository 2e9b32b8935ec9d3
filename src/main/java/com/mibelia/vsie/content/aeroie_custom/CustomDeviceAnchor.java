/*
 * Computes where a device model is drawn in its block so that it turns about the block's
 * bottom-centre.
 */
package com.mibelia.vsie.content.aeroie_custom;

/** Where an OBJ device's model origin sits in its block. */
public final class CustomDeviceAnchor {
    private CustomDeviceAnchor() {
    }

    /**
     * The offset from the block corner to the model origin, in blocks, that puts the root bone's
     * pivot on the centre of the block's bottom face, the point the device is turned about.
     */
    public static float[] rootPivotOffset(CustomDeviceDefinition definition) {
        CustomDeviceDefinition.Bone root = definition.findBone("root");
        // A definition without a root bone uses the origin; a pivot of (0.25, 0.5, 0.5) gives the
        // offset (0.25, -0.5, 0).
        float[] pivot = root == null ? new float[3] : root.pivot;
        return new float[]{0.5f - pivot[0], -pivot[1], 0.5f - pivot[2]};
    }
}
