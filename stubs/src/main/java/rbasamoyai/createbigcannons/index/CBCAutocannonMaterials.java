// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.index;

import net.minecraft.resources.ResourceLocation;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.cannons.autocannon.material.AutocannonMaterial;
import rbasamoyai.createbigcannons.cannons.autocannon.material.AutocannonMaterialProperties;

public final class CBCAutocannonMaterials {
    public static final AutocannonMaterial STEEL = new AutocannonMaterial(
            ResourceLocation.fromNamespaceAndPath(CreateBigCannons.MOD_ID, "steel"), new AutocannonMaterialProperties(2.5F, 80));

    private CBCAutocannonMaterials() {}
}
