// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
