/*
 * Line scanners over OBJ and MTL text that pull out the material library names and each material's
 * diffuse texture. They only split lines on whitespace and ignore every other statement.
 */
package com.mibelia.vsie.content.aeroie_custom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parts of the Wavefront OBJ and MTL formats that tie a mesh to its material files. */
public final class WavefrontMaterialContract {
    private WavefrontMaterialContract() {}

    /** The files named by "mtllib" lines, in order; one line may name several. */
    public static Collection<String> materialLibraries(String objText) {
        List<String> libraries = new ArrayList<>();
        for (String line : objText.split("\\R")) {
            // A blank line trims to "" and splits to [""], so words[0] always exists and no line
            // needs a length check before it.
            String[] words = line.trim().split("\\s+");
            // For example, "mtllib a.mtl b.mtl" adds "a.mtl" and then "b.mtl"; a file name that
            // contains spaces is split into separate names.
            if (words[0].equals("mtllib")) libraries.addAll(List.of(words).subList(1, words.length));
        }
        return libraries;
    }

    /** Material name to its "map_Kd" texture; the file name is the last word of the line. */
    public static Map<String, String> diffuseTexturesByMaterial(String mtlText) {
        Map<String, String> textures = new LinkedHashMap<>();
        String material = null;
        for (String line : mtlText.split("\\R")) {
            String[] words = line.trim().split("\\s+");
            // A map_Kd line seen before any newmtl is ignored, and a second map_Kd for the same
            // material replaces the first.
            if (words[0].equals("newmtl") && words.length > 1) material = words[1];
            else if (words[0].equals("map_Kd") && words.length > 1 && material != null) textures.put(material, words[words.length - 1]);
        }
        return textures;
    }
}
