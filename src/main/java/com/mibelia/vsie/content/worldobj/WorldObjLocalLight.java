package com.mibelia.vsie.content.worldobj;

public final class WorldObjLocalLight {
    private WorldObjLocalLight() {}

    public static float brightness(float x, float y, float z, float nx, float ny, float nz,
            float cx, float cy, float cz, float radius) {
        // A radius below 1 counts as 1.
        float size = Math.max(1, radius);
        // Light sits above and to one side of the centre, scaled by the object's size
        float lx = cx - size * 2 - x, ly = cy + size * 3 - y, lz = cz + size * 2 - z;
        // Normals need not be unit length. A zero normal, or a point at the light, gives no
        // diffuse term.
        double lengths = Math.sqrt((double) lx * lx + (double) ly * ly + (double) lz * lz)
            * Math.sqrt((double) nx * nx + (double) ny * ny + (double) nz * nz);
        float diffuse = lengths > 0 ? (float) Math.clamp((nx * lx + ny * ly + nz * lz) / lengths, 0, 1) : 0;
        // The result ranges 0.80 facing away to 1.00 facing the light.
        return 0.80f + 0.20f * diffuse;
    }
}
