// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
