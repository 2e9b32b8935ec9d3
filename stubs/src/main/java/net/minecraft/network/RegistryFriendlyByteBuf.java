// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network;

/** A buffer that can also write registry entries; every registry is built in here, so it needs no access. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
