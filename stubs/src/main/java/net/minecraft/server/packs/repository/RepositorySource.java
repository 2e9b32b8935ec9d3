// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Finds packs each time the repository is scanned. */
@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
