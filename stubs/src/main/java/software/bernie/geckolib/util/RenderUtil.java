// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

/** Pose-stack steps for bones and cubes; pivots are model pixels, 16 to a block. */
public final class RenderUtil {
    private RenderUtil() {
    }

    /** Applies the bone's rotation about its pivot, so the pivot itself stays in place. */
    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
        // No move to the bone's position and no scaling here; GeckoLib's version first translates
        // by the bone's position, and it scales between rotating and leaving the pivot.
        translateToPivotPoint(poseStack, bone);
        rotateMatrixAroundBone(poseStack, bone);
        translateAwayFromPivotPoint(poseStack, bone);
    }

    public static void translateToPivotPoint(PoseStack poseStack, GeoBone bone) {
        poseStack.translate(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoBone bone) {
        poseStack.translate(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    /** Z, then Y, then X. */
    public static void rotateMatrixAroundBone(PoseStack poseStack, GeoBone bone) {
        if (bone.getRotX() != 0 || bone.getRotY() != 0 || bone.getRotZ() != 0) {
            poseStack.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        }
    }

    public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) {
        poseStack.translate(cube.pivot().x() / 16f, cube.pivot().y() / 16f, cube.pivot().z() / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) {
        poseStack.translate(-cube.pivot().x() / 16f, -cube.pivot().y() / 16f, -cube.pivot().z() / 16f);
    }

    public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) {
        if (cube.rotation().x() != 0 || cube.rotation().y() != 0 || cube.rotation().z() != 0) {
            poseStack.mulPose(new Quaternionf().rotationZYX(cube.rotation().z(), cube.rotation().y(), cube.rotation().x()));
        }
    }
}
