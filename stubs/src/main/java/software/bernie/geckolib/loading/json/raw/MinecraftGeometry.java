// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.json.raw;

/** One geometry entry: its description and flat list of bones. */
public record MinecraftGeometry(ModelProperties description, Bone[] bones) {
}
