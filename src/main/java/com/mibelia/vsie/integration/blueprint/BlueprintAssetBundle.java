/*
 * Stores a definition string and a path-sorted map of asset files, and converts them to and from a
 * gzip stream holding version 1, the UTF-8 definition with its length, the file count, and then
 * each path (writeUTF), length and bytes. Both directions check path rules and size limits, and
 * decode also rejects duplicates and trailing data. hash gives the lowercase SHA-256 hex of any
 * byte array.
 */
package com.mibelia.vsie.integration.blueprint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public record BlueprintAssetBundle(String definition, Map<String, byte[]> files) {
    /**
     * MAX_BYTES limits the compressed form, MAX_RAW_BYTES the definition plus all file bytes, and
     * MAX_FILE_BYTES each single file.
     */
    public static final int MAX_BYTES = 16 * 1024 * 1024;
    public static final int MAX_RAW_BYTES = 32 * 1024 * 1024;
    public static final int MAX_FILE_BYTES = 8 * 1024 * 1024;

    public BlueprintAssetBundle {
        // The TreeMap sorts paths, so encode writes entries in the same order whatever order the
        // input map had.
        files = Collections.unmodifiableMap(new TreeMap<>(files));
    }

    /**
     * Split with -1 keeps trailing empty segments, so "device/" and "fx/a//b.png" fail on an empty
     * segment; the extension test ignores case, and the path is returned unchanged.
     */
    public static String safePath(String path) {
        if (path.isBlank() || path.startsWith("/") || path.contains("\\") || path.contains(":")
                || path.contains("\0")
                || Arrays.stream(path.split("/", -1)).anyMatch(p -> p.isEmpty() || p.equals(".") || p.equals(".."))) {
            throw new IllegalArgumentException("Unsafe blueprint asset path");
        }
        if (!path.startsWith("device/") && !path.startsWith("fx/")) {
            throw new IllegalArgumentException("Unknown blueprint asset root");
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (!lower.endsWith(".obj") && !lower.endsWith(".mtl")
                && !lower.endsWith(".png") && !lower.endsWith(".json")
                && !lower.endsWith(".fx")) {
            throw new IllegalArgumentException("Unsupported blueprint asset file");
        }
        return path;
    }

    public byte[] encode() throws IOException {
        // The definition is counted in UTF-16 chars here; 256K chars encode to at most 768 KiB of
        // UTF-8, within decode's 1 MiB limit.
        if (files.size() > 256 || definition.length() > 256 * 1024) {
            throw new IOException("Blueprint package limit");
        }
        var bytes = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer before bytes.size() is read below.
        try (var out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            out.writeInt(1);
            var json = definition.getBytes(StandardCharsets.UTF_8);
            out.writeInt(json.length);
            out.write(json);
            out.writeInt(files.size());
            // raw is a long so the running sum cannot overflow before the limit check.
            long raw = json.length;
            for (var entry : files.entrySet()) {
                // A bad key throws IllegalArgumentException here, not IOException.
                safePath(entry.getKey());
                var value = entry.getValue();
                raw += value.length;
                if (value.length > MAX_FILE_BYTES || raw > MAX_RAW_BYTES) {
                    throw new IOException("Blueprint package limit");
                }
                // writeUTF throws UTFDataFormatException for a path over 65535 encoded bytes.
                out.writeUTF(entry.getKey());
                out.writeInt(value.length);
                out.write(value);
            }
        }
        if (bytes.size() > MAX_BYTES) throw new IOException("Blueprint package limit");
        return bytes.toByteArray();
    }

    public static BlueprintAssetBundle decode(byte[] bytes) throws IOException {
        if (bytes.length == 0 || bytes.length > MAX_BYTES) throw new IOException("Blueprint package limit");
        try (var in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)))) {
            if (in.readInt() != 1) throw new IOException("Unknown blueprint asset version");
            int jsonLength = in.readInt();
            if (jsonLength < 0 || jsonLength > 1024 * 1024) throw new IOException("Definition limit");
            var json = in.readNBytes(jsonLength);
            // readNBytes returns fewer bytes at end of stream, so a short read means truncated
            // input.
            if (json.length != jsonLength) throw new EOFException();
            int count = in.readInt();
            if (count < 0 || count > 256) throw new IOException("Blueprint file limit");
            var files = new TreeMap<String, byte[]>();
            long raw = jsonLength;
            for (int i = 0; i < count; i++) {
                String path = safePath(in.readUTF());
                int size = in.readInt();
                raw += size;
                // raw is updated before the sign test; a negative size is still rejected by size <
                // 0.
                if (size < 0 || size > MAX_FILE_BYTES || raw > MAX_RAW_BYTES) {
                    throw new IOException("Blueprint file limit");
                }
                byte[] value = in.readNBytes(size);
                // put returning a previous array means the same path appeared twice.
                if (value.length != size || files.put(path, value) != null) {
                    throw new IOException("Invalid blueprint file");
                }
            }
            // Any byte after the last file is rejected.
            if (in.read() != -1) throw new IOException("Trailing blueprint data");
            return new BlueprintAssetBundle(new String(json, StandardCharsets.UTF_8), files);
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex);
        }
    }

    public static String hash(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
