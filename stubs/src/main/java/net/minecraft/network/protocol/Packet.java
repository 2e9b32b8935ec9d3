// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol;

/** A vanilla packet; the receiving side's listener applies it. */
public interface Packet<T> {
    void handle(T listener);
}
