// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The packs its sources offer, found again on each reload; the required ones are selected. */
public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private List<Pack> selected = List.of();

    public void addSource(RepositorySource source) {
        sources.add(source);
    }

    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) source.loadPacks(pack -> found.put(pack.getId(), pack));
        // Only required packs are selected, and earlier selections are dropped, unlike Minecraft,
        // which keeps them across a reload.
        List<Pack> bottom = found.values().stream().filter(pack -> pack.isRequired() && pack.getDefaultPosition() == Pack.Position.BOTTOM).toList();
        List<Pack> top = found.values().stream().filter(pack -> pack.isRequired() && pack.getDefaultPosition() == Pack.Position.TOP).toList();
        List<Pack> order = new ArrayList<>(bottom);
        order.addAll(top);
        selected = List.copyOf(order);
    }

    /** Bottom first, top last. */
    public Collection<Pack> getSelectedPacks() {
        return selected;
    }
}
