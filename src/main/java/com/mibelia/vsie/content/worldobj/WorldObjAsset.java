/*
 * Packs an OBJ mesh text and a PNG texture into one gzip-compressed blob and unpacks it again.
 * encode writes the format number 1, then the UTF-8 mesh and the PNG, each after its int length.
 * decode reads that same order back and refuses extra bytes. It then runs validatePng and
 * validateMesh before building the record. Limits apply both to the compressed bundle and to each
 * expanded part, and bounds scans the mesh text for its box.
 */
package com.mibelia.vsie.content.worldobj;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public record WorldObjAsset(String obj, byte[] png) {
    public static final int MAX_BYTES = 2 * 1024 * 1024;
    public static final int MAX_OBJ_BYTES = 8 * 1024 * 1024;
    public static final int MAX_BLOCKS = 4_096;
    public static final int CHUNK_BYTES = 24_000;
    public static final long HASH_SEED = -3_750_763_034_362_895_579L;

    // One FNV-1a step over a block state id
    public static long appendState(long hash, int stateId) {
        // The int id is widened to long with sign extension before the XOR, so a negative id also
        // flips the high 32 bits; the multiply wraps on overflow.
        return (hash ^ stateId) * 1_099_511_628_211L;
    }

    public byte[] encode() throws IOException {
        byte[] mesh = obj.getBytes(StandardCharsets.UTF_8);
        if (mesh.length > MAX_OBJ_BYTES || png.length > MAX_BYTES)
            throw new IOException("Structure is too detailed");
        var bytes = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of the try block writes the gzip trailer, so the size
        // check and toByteArray must come after it.
        try (var out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            out.writeInt(1);
            out.writeInt(mesh.length);
            out.write(mesh);
            out.writeInt(png.length);
            out.write(png);
        }
        if (bytes.size() > MAX_BYTES)
            throw new IOException("Structure exceeds the 2 MiB save budget");
        return bytes.toByteArray();
    }

    /**
     * Returns {minX, minY, minZ, maxX, maxY, maxZ} over lines starting with "v "; for "v 0 1 2"
     * and "v -1 3 0" it gives {-1, 1, 0, 0, 3, 2}. With no such line the infinities stay in place.
     */
    public float[] bounds() throws IOException {
        var b = new float[]{Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        try (var reader = new BufferedReader(new StringReader(obj))) {
            String line;
            while ((line = reader.readLine()) != null)
                if (line.startsWith("v ")) {
                    var p = line.split("\\s+");
                    for (int i = 0; i < 3; i++) {
                        float v = Float.parseFloat(p[i + 1]);
                        b[i] = Math.min(b[i], v);
                        b[i + 3] = Math.max(b[i + 3], v);
                    }
                }
        }
        return b;
    }

    public static WorldObjAsset decode(byte[] bundle) throws IOException {
        // The compressed size is checked first, and because a small bundle can expand greatly,
        // readBytes bounds each length prefix again.
        if (bundle.length == 0 || bundle.length > MAX_BYTES)
            throw new IOException("Invalid asset size");
        try (var in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(bundle)))) {
            if (in.readInt() != 1)
                throw new IOException("Unsupported asset format");
            byte[] mesh = readBytes(in, MAX_OBJ_BYTES);
            byte[] texture = readBytes(in, MAX_BYTES);
            // Any byte after the texture means the layout differs from what encode writes, so the
            // bundle is refused.
            if (in.read() != -1)
                throw new IOException("Trailing asset data");
            validatePng(texture);
            String obj = new String(mesh, StandardCharsets.UTF_8);
            validateMesh(obj);
            return new WorldObjAsset(obj, texture);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid OBJ asset", e);
        }
    }

    /**
     * Reads an int length, then that many bytes. A zero, negative or over-limit length fails, and
     * a short read at end of stream is reported as EOFException.
     */
    private static byte[] readBytes(DataInputStream in, int limit) throws IOException {
        int length = in.readInt();
        if (length < 1 || length > limit)
            throw new IOException("Invalid expanded asset size");
        var data = in.readNBytes(length);
        if (data.length != length)
            throw new EOFException("Truncated asset");
        return data;
    }

    private static void validatePng(byte[] png) throws IOException {
        byte[] signature = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
        // 33 bytes is the 8-byte signature plus the first chunk's length, type, 13 data bytes and
        // CRC, so offsets 8 to 23 can be read safely.
        if (png.length < 33)
            throw new IOException("Invalid PNG");
        for (int i = 0; i < signature.length; i++)
            if (png[i] != signature[i])
                throw new IOException("Invalid PNG signature");
        var header = ByteBuffer.wrap(png);
        // Width and height are the first two big-endian ints of the IHDR data, which matches
        // ByteBuffer's default byte order.
        int width = header.getInt(16), height = header.getInt(20);
        // First chunk must be a 13-byte IHDR
        if (header.getInt(8) != 13 || header.getInt(12) != 0x49484452
                || width < 1 || height < 1 || width > 2048 || height > 2048)
            throw new IOException("Invalid PNG dimensions");
        // The full decode checks that the header matches real image data; the 2048 cap above keeps
        // this decode bounded.
        var decoded = ImageIO.read(new ByteArrayInputStream(png));
        if (decoded == null || decoded.getWidth() != width || decoded.getHeight() != height)
            throw new IOException("Invalid PNG contents");
        decoded.flush();
    }

    private static void validateMesh(String obj) throws IOException {
        // Counts grow in file order, so a face may only index vertices, UVs and normals declared
        // above it.
        int vertices = 0, uvs = 0, normals = 0, faces = 0, lines = 0;
        try (var reader = new BufferedReader(new StringReader(obj))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (++lines > 500_000 || line.length() > 1024)
                    throw new IOException("OBJ is too detailed");
                var p = line.strip().split("\\s+");
                switch (p[0]) {
                    case "v", "vt", "vn" -> {
                        // size counts tokens including the keyword: "vt u v" has 3, while "v x y
                        // z" and "vn x y z" have 4. Each value must be finite and at most 128 in
                        // magnitude.
                        int size = p[0].equals("vt") ? 3 : 4;
                        if (p.length != size)
                            throw new IOException("Invalid vertex");
                        for (int i = 1; i < size; i++) {
                            float value = Float.parseFloat(p[i]);
                            if (!Float.isFinite(value) || Math.abs(value) > 128)
                                throw new IOException("Invalid vertex coordinate");
                        }
                        switch (p[0]) {
                            case "v" -> vertices++;
                            case "vt" -> uvs++;
                            default -> normals++;
                        }
                    }
                    case "f" -> {
                        // Only quads pass, and the 40,001st face fails because the counter is
                        // raised before the comparison.
                        if (p.length != 5 || ++faces > 40_000)
                            throw new IOException("Expected bounded quad mesh");
                        for (int i = 1; i <= 4; i++) {
                            // Each corner needs all of v/vt/vn. "1//1" splits into three parts,
                            // but the empty part fails in parseInt and surfaces as "Invalid OBJ
                            // number".
                            var indexes = p[i].split("/");
                            if (indexes.length != 3)
                                throw new IOException("Missing face indexes");
                            int[] limits = {vertices, uvs, normals};
                            for (int j = 0; j < 3; j++) {
                                int index = Integer.parseInt(indexes[j]);
                                // Indexes are one-based, so negative relative indexes fail. With 4
                                // vertices, 3 UVs and 1 normal declared, "4/3/1" passes and
                                // "4/4/1" fails.
                                if (index < 1 || index > limits[j])
                                    throw new IOException("Invalid face index");
                            }
                        }
                    }
                    case "usemtl" -> {
                        if (p.length != 2 || !(p[1].equals("atlas") || p[1].equals("atlas_emissive")))
                            throw new IOException("Invalid material");
                    }
                    case "", "o" -> {
                    }
                    default -> {
                        // Lines starting with # are comments; any other keyword, such as mtllib or
                        // g, is refused.
                        if (!p[0].startsWith("#"))
                            throw new IOException("External OBJ directives are not permitted");
                    }
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Invalid OBJ number", e);
        }
        if (faces == 0)
            throw new IOException("Empty OBJ");
    }
}
