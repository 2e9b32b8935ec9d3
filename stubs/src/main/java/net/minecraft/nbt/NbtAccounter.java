// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.nbt;

/** Counts the bytes read and refuses to go past the quota. */
public class NbtAccounter {
    private final long quota;
    private long usage;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        usage += bytes;
        // Throws a plain RuntimeException; Minecraft throws NbtAccounterException, a
        // RuntimeException subclass.
        if (usage > quota) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }
}
