// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs;

/** Client resource packs keep their files under assets/, data packs under data/. */
public enum PackType {
    CLIENT_RESOURCES("assets"), SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
