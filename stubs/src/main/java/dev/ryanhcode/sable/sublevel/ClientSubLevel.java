// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.Plot;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

/** The client's copy of a server sub-level, kept up to date by its client container. */
public class ClientSubLevel extends SubLevel {
    private final ClientLevel level;

    public ClientSubLevel(ClientLevel level, UUID uniqueId, Plot plot) {
        super(uniqueId, plot);
        this.level = level;
    }

    @Override
    public ClientLevel getLevel() {
        return level;
    }
}
