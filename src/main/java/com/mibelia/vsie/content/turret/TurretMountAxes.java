/*
 * Maps a turret's facing name to the fixed translation and rotation its renderer applies before it
 * draws the model.
 */
package com.mibelia.vsie.content.turret;

/**
 * The offset and rotation that seat a turret on the block face given by its facing, the face of its
 * cell that it is attached to: "down" is the model's own upright pose, the others are turned from
 * it about the centre of the cell's bottom face, as the heavy turret renderers' rotateBlock does.
 */
public final class TurretMountAxes {
    /**
     * Translations are in blocks; rotations are degrees about X and Z, and no facing needs a turn
     * about Y.
     */
    public record Mount(float translateX, float translateY, float translateZ, float rotateXDegrees, float rotateZDegrees) {
    }

    private TurretMountAxes() {
    }

    /**
     * Expects the facing's lowercase name, as in "north".
     */
    public static Mount mount(String facing) {
        return switch (facing) {
            // South, for example, lifts the model half a block, moves it half a block toward +z
            // and turns it 270 degrees about X, so its base lies flat against the south face.
            case "south" -> new Mount(0f, 0.5f, 0.5f, 270f, 0f);
            case "west" -> new Mount(-0.5f, 0.5f, 0f, 0f, -90f);
            case "north" -> new Mount(0f, 0.5f, -0.5f, 90f, 0f);
            case "east" -> new Mount(0.5f, 0.5f, 0f, 0f, 90f);
            // Lifted one block before the flip, so the hanging model stays in its cell.
            case "up" -> new Mount(0f, 1f, 0f, 0f, 180f);
            // "down" and any unknown name get the identity, so the model is drawn upright at the
            // cell's origin.
            default -> new Mount(0f, 0f, 0f, 0f, 0f);
        };
    }
}
