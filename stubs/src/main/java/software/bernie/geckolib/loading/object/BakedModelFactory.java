// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.object;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import org.joml.Vector3f;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.loading.json.raw.Bone;
import software.bernie.geckolib.loading.json.raw.Cube;
import software.bernie.geckolib.loading.json.raw.ModelProperties;

/**
 * Turns a geometry tree into bones, cubes and quads. The file's x axis is mirrored (x becomes -x,
 * and x/y rotations change sign); angles become radians and UVs are divided by the texture size.
 * Malformed vectors, texture sizes or UVs throw IllegalArgumentException.
 */
public final class BakedModelFactory {
    private static final BakedModelFactory DEFAULT = new BakedModelFactory();

    private BakedModelFactory() {
    }

    /** The same factory serves every namespace. */
    public static BakedModelFactory getForNamespace(String namespace) {
        // This is always the one default factory. GeckoLib returns a factory registered for the
        // namespace and falls back to the default.
        return DEFAULT;
    }

    public BakedGeoModel constructGeoModel(GeometryTree tree) {
        ModelProperties properties = tree.properties();
        if (properties == null || properties.textureWidth() == null || properties.textureHeight() == null
                || !(properties.textureWidth() >= 1) || !(properties.textureHeight() >= 1)
                || Double.isInfinite(properties.textureWidth()) || Double.isInfinite(properties.textureHeight())) {
            throw new IllegalArgumentException("Geometry needs a positive texture_width and texture_height");
        }
        List<GeoBone> bones = new ArrayList<>();
        for (BoneStructure structure : tree.topLevelBones().values()) {
            bones.add(constructBone(structure, properties, null));
        }
        return new BakedGeoModel(List.copyOf(bones), properties);
    }

    public GeoBone constructBone(BoneStructure structure, ModelProperties properties, GeoBone parent) {
        Bone raw = structure.self();
        double[] pivot = vector(raw.pivot(), "pivot of bone " + raw.name());
        double[] rotation = vector(raw.rotation(), "rotation of bone " + raw.name());
        GeoBone bone = new GeoBone(raw.name(), (float) -pivot[0], (float) pivot[1], (float) pivot[2],
                (float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2]));
        if (raw.cubes() != null) {
            for (Cube cube : raw.cubes()) bone.getCubes().add(constructCube(cube, properties, raw));
        }
        for (BoneStructure child : structure.children().values()) {
            bone.getChildBones().add(constructBone(child, properties, bone));
        }
        return bone;
    }

    public GeoCube constructCube(Cube cube, ModelProperties properties, Bone bone) {
        String where = "cube of bone " + bone.name();
        if (cube == null) throw new IllegalArgumentException("Empty " + where);
        double inflate = cube.inflate() != null ? cube.inflate() : bone.inflate() != null ? bone.inflate() : 0;
        if (!Double.isFinite(inflate)) throw new IllegalArgumentException("Non-finite inflate in " + where);
        boolean mirror = cube.mirror() != null ? cube.mirror() : bone.mirror() != null && bone.mirror();
        double[] origin = vector(cube.origin(), "origin of " + where);
        double[] size = vector(cube.size(), "size of " + where);
        double[] pivot = vector(cube.pivot(), "pivot of " + where);
        double[] rotation = vector(cube.rotation(), "rotation of " + where);

        // Corners in model pixels, x mirrored.
        float x0 = (float) (Math.min(-origin[0], -origin[0] - size[0]) - inflate);
        float x1 = (float) (Math.max(-origin[0], -origin[0] - size[0]) + inflate);
        float y0 = (float) (Math.min(origin[1], origin[1] + size[1]) - inflate);
        float y1 = (float) (Math.max(origin[1], origin[1] + size[1]) + inflate);
        float z0 = (float) (Math.min(origin[2], origin[2] + size[2]) - inflate);
        float z1 = (float) (Math.max(origin[2], origin[2] + size[2]) + inflate);

        Map<Direction, double[]> uvs = faceUvs(cube.uv(), size, mirror, where);
        List<GeoQuad> quads = new ArrayList<>();
        float width = properties.textureWidth().floatValue();
        float height = properties.textureHeight().floatValue();
        for (Map.Entry<Direction, double[]> face : uvs.entrySet()) {
            GeoQuad quad = quad(face.getKey(), face.getValue(), x0, y0, z0, x1, y1, z1, width, height);
            if (quad != null) quads.add(quad);
        }
        return new GeoCube(quads.toArray(new GeoQuad[0]),
                new Vector3f((float) -pivot[0], (float) pivot[1], (float) pivot[2]),
                new Vector3f((float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2])),
                new Vector3f((float) size[0], (float) size[1], (float) size[2]), inflate, mirror);
    }

    /** Per face: {left u, top v, right u, bottom v} in texture pixels. */
    private static Map<Direction, double[]> faceUvs(JsonElement uv, double[] size, boolean mirror, String where) {
        Map<Direction, double[]> faces = new EnumMap<>(Direction.class);
        if (uv == null || uv.isJsonNull()) return faces;
        if (uv.isJsonArray()) {
            double[] offset = pair(uv.getAsJsonArray(), "uv of " + where);
            double u = offset[0];
            double v = offset[1];
            double sx = Math.floor(Math.abs(size[0]));
            double sy = Math.floor(Math.abs(size[1]));
            double sz = Math.floor(Math.abs(size[2]));
            // Box layout: top row up/down, second row east, north, west, south.
            faces.put(Direction.UP, new double[] {u + sz, v, u + sz + sx, v + sz});
            faces.put(Direction.DOWN, new double[] {u + sz + sx, v + sz, u + sz + 2 * sx, v});
            faces.put(mirror ? Direction.WEST : Direction.EAST, new double[] {u, v + sz, u + sz, v + sz + sy});
            faces.put(Direction.NORTH, new double[] {u + sz, v + sz, u + sz + sx, v + sz + sy});
            faces.put(mirror ? Direction.EAST : Direction.WEST, new double[] {u + sz + sx, v + sz, u + 2 * sz + sx, v + sz + sy});
            faces.put(Direction.SOUTH, new double[] {u + 2 * sz + sx, v + sz, u + 2 * sz + 2 * sx, v + sz + sy});
            if (mirror) {
                for (double[] face : faces.values()) {
                    double left = face[0];
                    face[0] = face[2];
                    face[2] = left;
                }
            }
            return faces;
        }
        if (!uv.isJsonObject()) throw new IllegalArgumentException("Invalid uv of " + where);
        for (Map.Entry<String, JsonElement> entry : uv.getAsJsonObject().entrySet()) {
            Direction direction = Direction.byName(entry.getKey());
            if (direction == null) throw new IllegalArgumentException("Unknown face '" + entry.getKey() + "' in uv of " + where);
            if (!entry.getValue().isJsonObject()) throw new IllegalArgumentException("Invalid " + entry.getKey() + " uv of " + where);
            JsonObject face = entry.getValue().getAsJsonObject();
            if (!face.has("uv") || !face.get("uv").isJsonArray()) {
                throw new IllegalArgumentException("Missing " + entry.getKey() + " uv of " + where);
            }
            double[] start = pair(face.getAsJsonArray("uv"), entry.getKey() + " uv of " + where);
            double[] extent = face.has("uv_size") && face.get("uv_size").isJsonArray()
                    ? pair(face.getAsJsonArray("uv_size"), entry.getKey() + " uv_size of " + where)
                    : null;
            if (extent == null) throw new IllegalArgumentException("Missing " + entry.getKey() + " uv_size of " + where);
            faces.put(direction, new double[] {start[0], start[1], start[0] + extent[0], start[1] + extent[1]});
        }
        return faces;
    }

    /** Corners top-left, bottom-left, bottom-right, top-right as seen from outside the face. */
    private static GeoQuad quad(Direction direction, double[] uv, float x0, float y0, float z0, float x1, float y1, float z1,
                                float textureWidth, float textureHeight) {
        float[][] corners = switch (direction) {
            case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
            case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
        };
        float area = switch (direction.getAxis()) {
            case X -> (y1 - y0) * (z1 - z0);
            case Y -> (x1 - x0) * (z1 - z0);
            case Z -> (x1 - x0) * (y1 - y0);
        };
        if (area == 0) return null;
        float u0 = (float) uv[0] / textureWidth;
        float v0 = (float) uv[1] / textureHeight;
        float u1 = (float) uv[2] / textureWidth;
        float v1 = (float) uv[3] / textureHeight;
        float[][] texture = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
        GeoVertex[] vertices = new GeoVertex[4];
        for (int i = 0; i < 4; i++) {
            vertices[i] = new GeoVertex(new Vector3f(corners[i][0] / 16f, corners[i][1] / 16f, corners[i][2] / 16f),
                    texture[i][0], texture[i][1]);
        }
        return new GeoQuad(vertices, direction.step(), direction);
    }

    private static double[] vector(double[] values, String what) {
        if (values == null) return new double[3];
        if (values.length != 3) throw new IllegalArgumentException("Expected 3 numbers for " + what);
        for (double value : values) {
            if (!Double.isFinite(value)) throw new IllegalArgumentException("Non-finite " + what);
        }
        return values;
    }

    private static double[] pair(JsonArray array, String what) {
        if (array.size() != 2) throw new IllegalArgumentException("Expected 2 numbers for " + what);
        double[] values = new double[2];
        for (int i = 0; i < 2; i++) {
            JsonElement element = array.get(i);
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
                throw new IllegalArgumentException("Expected 2 numbers for " + what);
            }
            values[i] = element.getAsDouble();
            if (!Double.isFinite(values[i])) throw new IllegalArgumentException("Non-finite " + what);
        }
        return values;
    }
}
