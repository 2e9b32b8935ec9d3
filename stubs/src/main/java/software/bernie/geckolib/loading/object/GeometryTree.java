// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.object;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.loading.json.raw.Bone;
import software.bernie.geckolib.loading.json.raw.MinecraftGeometry;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.raw.ModelProperties;

/** The flat bone list of a geometry arranged into its parent/child hierarchy. */
public record GeometryTree(Map<String, BoneStructure> topLevelBones, ModelProperties properties) {
    /**
     * Uses the document's first geometry. Throws IllegalArgumentException for a document without
     * geometry, unnamed or duplicate bones, unknown parents and parent cycles.
     */
    public static GeometryTree fromModel(Model model) {
        if (model == null || model.minecraftGeometry() == null || model.minecraftGeometry().length == 0
                || model.minecraftGeometry()[0] == null) {
            throw new IllegalArgumentException("No minecraft:geometry in model");
        }
        MinecraftGeometry geometry = model.minecraftGeometry()[0];
        Bone[] bones = geometry.bones() == null ? new Bone[0] : geometry.bones();
        Map<String, BoneStructure> structures = new LinkedHashMap<>();
        for (Bone bone : bones) {
            if (bone == null || bone.name() == null || bone.name().isEmpty()) {
                throw new IllegalArgumentException("Bone without a name");
            }
            if (structures.put(bone.name(), new BoneStructure(bone, new LinkedHashMap<>())) != null) {
                throw new IllegalArgumentException("Duplicate bone: " + bone.name());
            }
        }
        Map<String, BoneStructure> topLevel = new LinkedHashMap<>();
        for (BoneStructure structure : structures.values()) {
            String parent = structure.self().parent();
            if (parent == null) {
                topLevel.put(structure.self().name(), structure);
                continue;
            }
            BoneStructure parentStructure = structures.get(parent);
            if (parentStructure == null) {
                throw new IllegalArgumentException("Bone " + structure.self().name() + " has unknown parent " + parent);
            }
            parentStructure.children().put(structure.self().name(), structure);
        }
        if (count(topLevel) != structures.size()) {
            throw new IllegalArgumentException("Bone parents form a cycle");
        }
        return new GeometryTree(topLevel, geometry.description());
    }

    private static int count(Map<String, BoneStructure> bones) {
        int total = bones.size();
        for (BoneStructure bone : bones.values()) total += count(bone.children());
        return total;
    }
}
