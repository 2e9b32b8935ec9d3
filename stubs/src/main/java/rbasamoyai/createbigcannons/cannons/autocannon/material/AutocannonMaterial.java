// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.cannons.autocannon.material;

import net.minecraft.resources.ResourceLocation;

public record AutocannonMaterial(ResourceLocation name, AutocannonMaterialProperties properties) {}
