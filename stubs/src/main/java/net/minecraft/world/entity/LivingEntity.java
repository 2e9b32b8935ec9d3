// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health = 20.0F;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        // This is fixed at 20, while Minecraft reads the max health attribute.
        return 20.0F;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    /** Adds or replaces an effect; true when the entity now has it. */
    public boolean addEffect(MobEffectInstance instance) {
        // This replaces the old instance outright and always returns true; Minecraft merges a
        // repeat into the existing effect, keeping the stronger or longer one, and returns false
        // when nothing changed.
        activeEffects.put(instance.getEffect(), instance);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    public abstract void setItemInHand(InteractionHand hand, ItemStack stack);

    /** Starts using (eating, drinking) the stack in that hand for its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    /** The eater takes the food's effects and one item of the stack. */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        for (FoodProperties.PossibleEffect effect : food.effects()) {
            if (level.getRandom().nextFloat() < effect.probability()) addEffect(effect.effect());
        }
        // This always shrinks the stack and rolls effects on both sides; Minecraft leaves a
        // creative player's stack whole and rolls effects only on the server.
        stack.shrink(1);
        return stack;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) useItem = ItemStack.EMPTY;
        else if (--useItemRemaining == 0 && !level().isClientSide) {
            ItemStack result = useItem.finishUsingItem(level(), this);
            useItem = ItemStack.EMPTY;
            setItemInHand(usedHand, result);
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        activeEffects.values().removeIf(instance -> !instance.tick());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getFloat("Health");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }
}
