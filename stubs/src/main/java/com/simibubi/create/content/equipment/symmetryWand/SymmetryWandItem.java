// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.equipment.symmetryWand;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.equipment.symmetryWand.mirror.SymmetryMirror;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/** The Wand of Symmetry: used on a block it moves its mirror (a plane at first) there and switches on. */
public class SymmetryWandItem extends Item {
    public SymmetryWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack wand = context.getItemInHand();
        SymmetryMirror held = getMirror(wand);
        // Every use moves the mirror and switches it on; Create's wand opens its settings screen
        // instead when the player is sneaking.
        wand.set(AllDataComponents.SYMMETRY_WAND, new SymmetryMirror(Vec3.atCenterOf(context.getClickedPos()),
                held == null ? "plane" : held.typeName(), held == null ? 0 : held.getOrientationIndex()));
        wand.set(AllDataComponents.SYMMETRY_WAND_ENABLE, true);
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    public static boolean isEnabled(ItemStack wand) {
        return Boolean.TRUE.equals(wand.get(AllDataComponents.SYMMETRY_WAND_ENABLE)) && wand.has(AllDataComponents.SYMMETRY_WAND);
    }

    public static SymmetryMirror getMirror(ItemStack wand) {
        return wand.get(AllDataComponents.SYMMETRY_WAND);
    }
}
