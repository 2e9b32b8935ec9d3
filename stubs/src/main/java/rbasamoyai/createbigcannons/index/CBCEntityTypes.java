// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.index;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.autocannon.ap_round.APAutocannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.smoke_shell.SmokeEmitterEntity;
import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;

/** CBC's entity types, put in BuiltInRegistries.ENTITY_TYPE when this class loads. */
public final class CBCEntityTypes {
    public static final EntityType<HEShellProjectile> HE_SHELL = register("he_shell",
            EntityType.Builder.<HEShellProjectile>of(HEShellProjectile::new, MobCategory.MISC).sized(0.8F, 0.8F));
    public static final EntityType<APAutocannonProjectile> AP_AUTOCANNON = register("ap_autocannon",
            EntityType.Builder.<APAutocannonProjectile>of(APAutocannonProjectile::new, MobCategory.MISC).sized(0.2F, 0.2F));
    public static final EntityType<SmokeEmitterEntity> SMOKE_EMITTER = register("smoke_emitter",
            EntityType.Builder.<SmokeEmitterEntity>of(SmokeEmitterEntity::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<CBCProjectileBurst> SHRAPNEL_BURST = register("shrapnel_burst",
            EntityType.Builder.<CBCProjectileBurst>of(CBCProjectileBurst::new, MobCategory.MISC).sized(0.25F, 0.25F));

    private CBCEntityTypes() {}

    /** Loads the class, which registers the types above; calling it again does nothing. */
    public static void register() {}

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath(CreateBigCannons.MOD_ID, name), builder.build(name));
    }
}
