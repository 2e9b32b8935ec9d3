// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.fluids.capability;

/** A fluid handler of an item; filling or draining may turn it into another item. */
public interface IFluidHandlerItem extends IFluidHandler {
}
