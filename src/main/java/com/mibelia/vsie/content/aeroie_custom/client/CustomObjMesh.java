/*
 * Parses OBJ text into a flat list of four-corner faces, recording the materials in first-use
 * order and a bounding centre and radius. The mesh can then be drawn through a VertexConsumer,
 * either in world light or shaded by WorldObjLocalLight around that centre and radius. It can also
 * be written back out as one OBJ whose UVs are moved into per-material regions of a texture atlas.
 * The parser resolves indexes as it reads, so a face can refer only to vertices, UVs and normals
 * that appear above it.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.worldobj.WorldObjLocalLight;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

/**
 * A parsed Wavefront OBJ mesh: its faces as quads (a triangle repeats its last corner, larger
 * polygons are fanned into triangles) with positions, UVs and normals, each under its material.
 * Faces before any "usemtl" belong to the material "".
 */
public final class CustomObjMesh {
    private record Corner(Vector3f position, float u, float v, Vector3f normal) {}
    private record Face(String material, Corner[] corners) {}

    /**
     * Every face has exactly four corners; both drawing and the atlas export rely on this.
     */
    private final List<Face> faces;
    private final Set<String> materials = new LinkedHashSet<>();
    /**
     * Centre of the bounding box; it stays at the origin for an empty mesh.
     */
    private final Vector3f center = new Vector3f();
    /**
     * Half the largest side of the bounding box, or 1 for an empty mesh; a box from (0,0,0) to
     * (2,4,1) gives 2.
     */
    private final float radius;

    private CustomObjMesh(List<Face> faces) {
        this.faces = faces;
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY), max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (Face face : faces) {
            materials.add(face.material);
            for (Corner corner : face.corners) {
                min.min(corner.position);
                max.max(corner.position);
            }
        }
        // add writes min + max into center and returns it, so the halving applies to center; an
        // empty mesh skips this step because its bounds are still infinite.
        if (!faces.isEmpty()) min.add(max, center).mul(0.5f);
        radius = faces.isEmpty() ? 1 : Math.max(max.x - min.x, Math.max(max.y - min.y, max.z - min.z)) / 2;
    }

    public static CustomObjMesh load(Path path) throws IOException {
        return loadMemory(Files.readString(path, StandardCharsets.UTF_8));
    }

    /**
     * Any malformed line (missing numbers, bad numbers, an index out of range) raises a
     * RuntimeException that is rethrown as IOException, so callers handle only IOException.
     */
    public static CustomObjMesh loadMemory(String objText) throws IOException {
        List<Vector3f> positions = new ArrayList<>(), normals = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        List<Face> faces = new ArrayList<>();
        String material = "";
        try {
            for (String line : objText.split("\\R")) {
                // An empty line splits to a single empty token, which falls to the default branch
                // along with "#" comments and unknown keywords.
                String[] p = line.strip().split("\\s+");
                switch (p[0]) {
                    case "v" -> positions.add(new Vector3f(Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])));
                    case "vn" -> normals.add(new Vector3f(Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])));
                    // A UV given with only u gets v = 0.
                    case "vt" -> uvs.add(new float[] {Float.parseFloat(p[1]), p.length > 2 ? Float.parseFloat(p[2]) : 0});
                    // A usemtl without a name switches back to the unnamed material.
                    case "usemtl" -> material = p.length > 1 ? p[1] : "";
                    case "f" -> {
                        // Thrown directly, not wrapped, because the catch below handles only
                        // RuntimeException.
                        if (p.length < 4) throw new IOException("OBJ face with fewer than three corners");
                        List<String[]> corners = new ArrayList<>();
                        // The -1 limit keeps empty fields, so "3//7" splits into "3", "" and "7"
                        // and the normal stays in its slot. Each triangle of a fan is padded to
                        // four corners by repeating its last corner: a triangle gives (0,1,2,2),
                        // and a pentagon gives (0,1,2,2), (0,2,3,3) and (0,3,4,4).
                        for (int i = 1; i < p.length; i++) corners.add(p[i].split("/", -1));
                        // A quad stays whole; any other polygon becomes a fan of triangles.
                        if (corners.size() == 4) faces.add(face(material, corners, positions, uvs, normals));
                        else for (int i = 1; i + 1 < corners.size(); i++)
                            faces.add(face(material, List.of(corners.get(0), corners.get(i), corners.get(i + 1), corners.get(i + 1)), positions, uvs, normals));
                    }
                    default -> {
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid OBJ: " + e.getMessage(), e);
        }
        return new CustomObjMesh(faces);
    }

    private static Face face(String material, List<String[]> indexes, List<Vector3f> positions, List<float[]> uvs, List<Vector3f> normals) {
        Vector3f[] points = new Vector3f[4];
        for (int i = 0; i < 4; i++) points[i] = element(positions, indexes.get(i)[0]);
        // Without "vn" the corners take the face's own normal.
        Vector3f flat = new Vector3f(points[1]).sub(points[0]).cross(new Vector3f(points[2]).sub(points[0])).normalize();
        Corner[] corners = new Corner[4];
        for (int i = 0; i < 4; i++) {
            String[] index = indexes.get(i);
            // A corner without a UV index gets (0, 0).
            float[] uv = index.length > 1 && !index[1].isEmpty() ? element(uvs, index[1]) : new float[2];
            Vector3f normal = index.length > 2 && !index[2].isEmpty() ? element(normals, index[2]) : flat;
            // Any non-finite normal, whether given or computed, is replaced by straight up.
            corners[i] = new Corner(points[i], uv[0], uv[1], normal.isFinite() ? normal : new Vector3f(0, 1, 0));
        }
        return new Face(material, corners);
    }

    /** OBJ indexes count from 1; negative ones count back from the last element read. */
    private static <T> T element(List<T> list, String index) {
        // With five elements read, "2" is element 1 and "-1" is element 4; an index of 0, or one
        // past the end, throws.
        int i = Integer.parseInt(index);
        return list.get(i < 0 ? list.size() + i : i - 1);
    }

    public Iterable<String> materials() {
        return materials;
    }

    /**
     * The mesh as self-contained OBJ text with the single material "atlas": each material's UVs
     * (clamped to 0..1) are moved into its {x, y, w, h} region of the atlas, given as fractions
     * from the atlas's top left corner.
     */
    public String embeddedObj(Map<String, float[]> atlasRegions) {
        // head collects the v, vt and vn lines in first-use order, and body collects the face
        // lines that index them.
        StringBuilder head = new StringBuilder("usemtl atlas\n"), body = new StringBuilder();
        // Equal values share one line, because JOML vectors compare by component and UVs by their
        // text, so a corner shared by several faces is written once.
        Map<Vector3f, Integer> vertices = new LinkedHashMap<>(), normals = new LinkedHashMap<>();
        Map<String, Integer> uvs = new LinkedHashMap<>();
        for (Face face : faces) {
            float[] region = atlasRegions.get(face.material);
            // Every material of the mesh needs a region; materials() lists the keys required.
            if (region == null) throw new IllegalArgumentException("No atlas region for material " + face.material);
            body.append('f');
            for (Corner corner : face.corners) {
                float u = region[0] + Math.clamp(corner.u, 0, 1) * region[2];
                // Flips v to measure from the atlas top, places it within the region, then flips
                // it back to OBJ's upward v; with region {0.5, 0, 0.5, 0.5}, a corner at (1, 0)
                // maps to (1.0, 0.5).
                float v = 1 - (region[1] + (1 - Math.clamp(corner.v, 0, 1)) * region[3]);
                body.append(' ').append(index(vertices, corner.position, head, "v"))
                        .append('/').append(index(uvs, u + " " + v, head, "vt"))
                        .append('/').append(index(normals, corner.normal, head, "vn"));
            }
            body.append('\n');
        }
        return head.append(body).toString();
    }

    private static <K> int index(Map<K, Integer> written, K key, StringBuilder out, String kind) {
        return written.computeIfAbsent(key, k -> {
            out.append(kind).append(' ').append(k instanceof Vector3f p ? p.x + " " + p.y + " " + p.z : k).append('\n');
            // Runs only for a new key and before it is stored, so the size is the count so far:
            // the first key gets OBJ index 1, matching the order of the lines in out.
            return written.size() + 1;
        });
    }

    /** Drawn in the world's light; faces of an "_emissive" material are drawn full bright. */
    public void render(PoseStack stack, VertexConsumer consumer, int light) {
        draw(stack, consumer, light, false);
    }

    /** Drawn full bright, each corner shaded by a light above the mesh (for GUI previews). */
    public void renderLocallyLit(PoseStack stack, VertexConsumer consumer) {
        draw(stack, consumer, LightTexture.FULL_BRIGHT, true);
    }

    private void draw(PoseStack stack, VertexConsumer consumer, int light, boolean locallyLit) {
        PoseStack.Pose pose = stack.last();
        for (Face face : faces) {
            // The suffix of the material name alone decides full brightness.
            int faceLight = face.material.endsWith("_emissive") ? LightTexture.FULL_BRIGHT : light;
            for (Corner corner : face.corners) {
                Vector3f p = corner.position, n = corner.normal;
                // WorldObjLocalLight's brightness is scaled by 255 and rounded to a grey vertex
                // colour; in world drawing the colour stays white and only the light value shades.
                int shade = locallyLit ? Math.round(255 * WorldObjLocalLight.brightness(p.x, p.y, p.z, n.x, n.y, n.z,
                        center.x, center.y, center.z, radius)) : 255;
                // OBJ's v runs up the image, a texture's down.
                consumer.addVertex(pose, p.x, p.y, p.z).setColor(shade, shade, shade, 255).setUv(corner.u, 1 - corner.v)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(faceLight).setNormal(pose, n.x, n.y, n.z);
            }
        }
    }
}
