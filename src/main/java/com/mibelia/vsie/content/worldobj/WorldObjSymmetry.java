/*
 * Applies the eight right-angle symmetries of a square (reflections and quarter turns about the
 * vertical axis) to world-object data: vertex and normal coordinates, face winding, bone
 * transforms and block regions. An Operation is a 2x2 integer matrix on the horizontal plane.
 * operations turns a Create mirror type and orientation into the non-identity operations to apply.
 * transform, asset and region then map, respectively, a bone's pivot, scale, translation and Euler
 * rotation, the OBJ text of an asset, and an anchor-relative cell box under one operation.
 */
package com.mibelia.vsie.content.worldobj;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix3d;
import org.joml.Matrix3f;
import org.joml.Vector3f;

/** Preserves both the mesh and cell extents under right-angle, possibly reflective symmetries. */
public final class WorldObjSymmetry {
    private WorldObjSymmetry() {
    }

    /** A horizontal 2x2 integer matrix acting on the x and z axes; y is left unchanged. */
    public record Operation(int x, int z, int u, int w) {
        /**
         * Maps (vx, vz) to (x*vx + z*vz, u*vx + w*vz) and passes y through, with no cell
         * correction. It is used alone for pivots, normals and offsets between block positions.
         */
        public Vector3f vector(Vector3f value) {
            return new Vector3f(x * value.x + z * value.z, value.y, u * value.x + w * value.z);
        }

        /**
         * A reflection sends a cell's low corner to its high corner, and this shift moves it back
         * onto whole cells. Under X (-1,0,0,1) the offset is (1,0,0), so a point at x=2 maps to
         * -2+1=-1. Under the identity or D2 the offset is zero, and under D1 it is (1,0,1).
         */
        public Vector3f cellOffset() {
            return new Vector3f((1 - x - z) / 2f, 0f, (1 - u - w) / 2f);
        }

        /**
         * JOML's Matrix3f constructor takes its arguments column by column, so the columns
         * (x,0,u), (0,1,0) and (z,0,w) produce the same mapping as vector.
         */
        public Matrix3f matrix() {
            return new Matrix3f(x, 0, u, 0, 1, 0, z, 0, w);
        }

        /**
         * A negative 2x2 determinant means a reflection. X gives -1*1-0 = -1, while X.after(Z), a
         * half turn, gives (+1).
         */
        public boolean reversesWinding() {
            return x * w - z * u < 0;
        }

        /**
         * This is the matrix product this·other, so other is applied first. For example,
         * X.after(Z) is [[-1,0],[0,-1]], the 180-degree turn.
         */
        public Operation after(Operation other) {
            return new Operation(
                    x * other.x + z * other.u, x * other.z + z * other.w,
                    u * other.x + w * other.u, u * other.z + w * other.w);
        }
    }

    /**
     * X negates x, Z negates z, D1 maps (x,z) to (-z,-x), and D2 swaps x and z. Every entry is 0
     * or ±1, so each matrix is its own transpose's inverse.
     */
    public static final Operation X = new Operation(-1, 0, 0, 1);
    public static final Operation Z = new Operation(1, 0, 0, -1);
    public static final Operation D1 = new Operation(0, -1, -1, 0);
    public static final Operation D2 = new Operation(0, 1, 1, 0);

    /**
     * triple_plane lists seven operations, which with the identity make all eight symmetries of a
     * square. D1.after(X) and D1.after(Z) are quarter turns, and D1.after(X.after(Z)) equals D2.
     * Both cross_plane orientations include the 180-degree turn as their third entry. An unknown
     * type yields an empty list, so it produces no copies.
     */
    public static List<Operation> operations(String type, int orientation) {
        return switch (type) {
            case "plane" -> List.of(orientation == 0 ? Z : X);
            case "cross_plane" -> orientation == 0
                    ? List.of(X, Z, X.after(Z)) : List.of(D1, D2, D1.after(D2));
            case "triple_plane" -> List.of(
                    X, Z, X.after(Z), D1, D1.after(X), D1.after(Z), D1.after(X.after(Z)));
            default -> List.of();
        };
    }

    public static WorldObjTransform transform(WorldObjTransform source, Operation operation) {
        Matrix3d op = new Matrix3d(operation.matrix());
        // JOML's rotateZ, rotateY and rotateX each post-multiply, so the built matrix is Rz·Ry·Rx,
        // with its angles taken in degrees from the source.
        Matrix3d rotation = new Matrix3d().rotateZ(Math.toRadians(source.rz()))
                .rotateY(Math.toRadians(source.ry())).rotateX(Math.toRadians(source.rx()));
        // Conjugating by the orthogonal operation, op·R·opᵀ, expresses the same rotation in the
        // mirrored frame. The result is a proper rotation even when op itself is a reflection.
        Matrix3d reflected = new Matrix3d(op).mul(rotation).mul(new Matrix3d(op).transpose());
        // Decomposes Rz·Ry·Rx. m02 is the negated sine of y, so sy is |cos y|, and m12/m22 and
        // m01/m00 give x and z. Below 1e-6 the angles are in gimbal lock: x is pinned to 0 and z
        // is read from the second column.
        double sy = Math.hypot(reflected.m00(), reflected.m01());
        Vector3f euler = sy < 1.0E-6
                ? new Vector3f(0, (float) Math.atan2(-reflected.m02(), sy),
                        (float) Math.atan2(-reflected.m10(), reflected.m11()))
                : new Vector3f((float) Math.atan2(reflected.m12(), reflected.m22()),
                        (float) Math.atan2(-reflected.m02(), sy),
                        (float) Math.atan2(reflected.m01(), reflected.m00()));

        Vector3f pivot = operation.vector(new Vector3f(source.px(), source.py(), source.pz()));
        Vector3f translation = operation.vector(new Vector3f(source.tx(), source.ty(), source.tz()))
                .add(operation.cellOffset());
        return WorldObjTransform.from(new float[] {
                pivot.x, pivot.y, pivot.z,
                Math.abs(operation.x) * source.sx() + Math.abs(operation.z) * source.sz(),
                source.sy(),
                Math.abs(operation.u) * source.sx() + Math.abs(operation.w) * source.sz(),
                translation.x, translation.y, translation.z,
                (float) Math.toDegrees(euler.x),
                (float) Math.toDegrees(euler.y),
                (float) Math.toDegrees(euler.z)
        });
    }

    /**
     * Only the coordinates of v and vn lines are mapped; all other lines are copied unchanged.
     * Output always uses \n endings. A malformed v line throws a runtime exception, which copy
     * reports as a failure.
     */
    public static WorldObjAsset asset(WorldObjAsset source, Operation operation) throws IOException {
        StringBuilder obj = new StringBuilder();
        for (String line : source.obj().split("\\R")) {
            String[] token = line.strip().split("\\s+");
            // Normals use the same matrix as vertices, because an orthogonal matrix is its own
            // inverse transpose.
            if (token[0].equals("v") || token[0].equals("vn")) {
                Vector3f transformed = operation.vector(new Vector3f(
                        Float.parseFloat(token[1]), Float.parseFloat(token[2]), Float.parseFloat(token[3])));
                obj.append(String.format(Locale.ROOT, "%s %.9g %.9g %.9g",
                        token[0], transformed.x, transformed.y, transformed.z));
                // Values past the three coordinates (a weight or a vertex colour) are kept as written.
                for (int i = 4; i < token.length; i++) obj.append(' ').append(token[i]);
                obj.append('\n');
            } else if (token[0].equals("f") && operation.reversesWinding()) {
                obj.append('f');
                for (int i = token.length - 1; i > 0; i--) obj.append(' ').append(token[i]);
                obj.append('\n');
            } else {
                obj.append(line).append('\n');
            }
        }
        return new WorldObjAsset(obj.toString(), source.png().clone());
    }

    /**
     * Returns {minX, minY, minZ, sizeX, height, sizeZ}. Example under X with origin x=2 and width
     * 4 (cells 2..5): -2 + 1 + min(0,-4) = -5 with size 4, that is cells -5..-2. The y values are
     * never mirrored.
     */
    public static float[] region(int ox, int oy, int oz, int width, int height, int depth, Operation operation) {
        Vector3f extent = operation.vector(new Vector3f(width, height, depth));
        Vector3f min = operation.vector(new Vector3f(ox, oy, oz)).add(operation.cellOffset())
                .add(Math.min(0f, extent.x), 0f, Math.min(0f, extent.z));
        return new float[] {min.x, min.y, min.z, Math.abs(extent.x), height, Math.abs(extent.z)};
    }
}
