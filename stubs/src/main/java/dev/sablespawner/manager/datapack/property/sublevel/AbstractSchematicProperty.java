// Stand-in for Sable Spawner, written from how vsie calls it; not the real code.
package dev.sablespawner.manager.datapack.property.sublevel;

/** What a Spawner data pack says about one ship schematic: its pack, its file and the name ships of it get. */
public abstract class AbstractSchematicProperty {
    private final String packName;
    private final String schematicName;
    private final String shipName;

    protected AbstractSchematicProperty(String packName, String schematicName, String shipName) {
        this.packName = packName;
        this.schematicName = schematicName;
        this.shipName = shipName;
    }

    public String getPackName() {
        return packName;
    }

    public String getSchematicName() {
        return schematicName;
    }

    public String getShipName() {
        return shipName;
    }
}
