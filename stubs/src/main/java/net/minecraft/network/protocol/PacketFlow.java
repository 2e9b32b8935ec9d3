// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
