/*
 * Builds the matrices that place a custom device model inside its block, and converts rendered
 * points back into block-local space. mountPose starts at the centre of the block's bottom face.
 * It then applies a facing rotation, using the turret mount axes for turrets and a plain yaw or
 * pitch for other types. For non-Gecko definitions it finally shifts by the root pivot anchor.
 * modelOrigin extends that pose with the root bone's own transform to find where the model origin
 * lands.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.mibelia.vsie.content.turret.TurretMountAxes;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class CustomDevicePointTransform {
    private CustomDevicePointTransform() {
    }

    public static Matrix4f toBlockLocal(Matrix4f blockOrigin, Matrix4f renderedPoint) {
        // The block origin is copied before inverting, so neither argument is modified; the result
        // expresses the rendered point relative to the block.
        return new Matrix4f(blockOrigin).invert().mul(renderedPoint);
    }

    public static Vector3f modelOrigin(CustomDeviceDefinition definition, String facing) {
        Matrix4f pose = mountPose(definition, facing);
        CustomDeviceDefinition.Bone root = definition.findBone("root");
        if (root != null) {
            // The root bone is posed about its pivot: move by position, step to the pivot, rotate
            // Z then Y then X, scale, then step back, so rotation and scale act about the pivot
            // rather than the origin.
            pose.translate(root.position[0], root.position[1], root.position[2])
                    .translate(root.pivot[0], root.pivot[1], root.pivot[2])
                    .rotateZ((float) Math.toRadians(root.rotation[2]))
                    .rotateY((float) Math.toRadians(root.rotation[1]))
                    .rotateX((float) Math.toRadians(root.rotation[0]))
                    .scale(root.scale[0], root.scale[1], root.scale[2])
                    .translate(-root.pivot[0], -root.pivot[1], -root.pivot[2]);
        }
        // Transforming the zero vector keeps only the translation part of the final pose.
        return pose.transformPosition(new Vector3f());
    }

    public static Matrix4f mountPose(CustomDeviceDefinition definition, String facing) {
        // (0.5, 0, 0.5) is the centre of the block's bottom face, so the facing rotations below
        // turn the model about that point.
        Matrix4f pose = new Matrix4f().translation(0.5f, 0f, 0.5f);
        if ("turret".equals(definition.deviceType)) {
            TurretMountAxes.Mount mount = TurretMountAxes.mount(facing);
            pose.translate(mount.translateX(), mount.translateY(), mount.translateZ())
                    .rotateX((float) Math.toRadians(mount.rotateXDegrees()))
                    .rotateZ((float) Math.toRadians(mount.rotateZDegrees()));
        } else {
            // North and any unrecognised facing leave the model unrotated; for example, west is a
            // quarter turn about Y.
            switch (facing) {
                case "north" -> {
                }
                case "south" -> pose.rotateY((float) Math.PI);
                case "west" -> pose.rotateY((float) Math.PI / 2f);
                case "east" -> pose.rotateY((float) Math.PI * 1.5f);
                case "up" -> pose.rotateX((float) Math.PI / 2f);
                case "down" -> pose.rotateX(-(float) Math.PI / 2f);
                default -> {
                }
            }
        }
        if (!definition.isGeckoAsset()) {
            float[] anchor = CustomDeviceAnchor.rootPivotOffset(definition);
            // This shift is applied after the facing rotation, so it turns with the model;
            // subtracting 0.5 from X and Z cancels the initial centring on those axes.
            pose.translate(anchor[0] - 0.5f, anchor[1], anchor[2] - 0.5f);
        }
        return pose;
    }
}
