// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that makes quaternions for a given angle. */
@FunctionalInterface
public interface Axis {
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
