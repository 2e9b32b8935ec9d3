// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.render.fancy;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

/** The fancy renderer's data for one client sub-level. */
public class FancySubLevelRenderData {
    private final ClientSubLevel subLevel;

    public FancySubLevelRenderData(ClientSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public ClientSubLevel getSubLevel() {
        return subLevel;
    }
}
