/*
 * Block entity that holds one custom device definition and the turret's last yaw and pitch. The
 * definition is stored in NBT as JSON under a key chosen by its device type. Loading accepts any
 * of the known keys, so a tag written under any of them reads back. getUpdateTag and
 * getUpdatePacket reuse the full save, so clients get the same definition and aim that the server
 * saves, and setDefinitionJson pushes that sync.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A placed custom device: its definition and its aim, both saved and sent to clients.
 */
public class CustomTurretBlockEntity extends BlockEntity implements CustomDeviceBlockEntity, GeoBlockEntity {
    /** Yaw and pitch of the aim, in radians. */
    public float prevyrot;
    public float prevxrot;
    /**
     * Null when none has been set, or when the stored one failed to parse on load.
     */
    private CustomDeviceDefinition definition;
    /** The definition's tag key per device type (any other type: DEFINITION), the keys a blueprint paste writes. */
    private static final Map<String, String> DEFINITION_KEYS = Map.of("weapon", "CustomWeaponDefinition",
            "thruster", "CustomThrusterDefinition", "decoration", "CustomDecorationDefinition");
    /**
     * Used for device types missing from DEFINITION_KEYS (for example "turret"), and checked first
     * when loading.
     */
    private static final String DEFINITION = "CustomDeviceDefinition";
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CustomTurretBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Null until a definition is set. */
    @Override
    public CustomDeviceDefinition getDefinition() {
        return definition;
    }

    /** Parses and validates the definition (an unchecked exception refuses it), then saves and sends it. */
    @Override
    public void setDefinitionJson(String definitionJson) {
        // fromJson runs before the assignment, so when it throws, the previous definition stays in
        // place and nothing is marked changed.
        definition = CustomDeviceDefinition.fromJson(definitionJson);
        setChanged();
        // The block update is sent only on a server level. Clients then receive the data through
        // getUpdatePacket; on a client the change is only marked locally.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // For example, a "thruster" definition is written under "CustomThrusterDefinition". With
        // no definition, no key is written, so a later load yields null.
        if (definition != null) tag.putString(DEFINITION_KEYS.getOrDefault(definition.deviceType, DEFINITION), definition.toJson());
        tag.putFloat("Yaw", prevyrot);
        tag.putFloat("Pitch", prevxrot);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getFloat returns 0 for a missing key, so a tag without aim data loads as yaw 0 and pitch
        // 0.
        prevyrot = tag.getFloat("Yaw");
        prevxrot = tag.getFloat("Pitch");
        try {
            // DEFINITION is tried first, then the typed keys in Map.of's unspecified iteration
            // order. If a tag holds more than one typed key, which one wins is not fixed.
            String key = Stream.concat(Stream.of(DEFINITION), DEFINITION_KEYS.values().stream()).filter(tag::contains).findFirst().orElse(null);
            definition = key != null ? CustomDeviceDefinition.fromJson(tag.getString(key)) : null;
        } catch (RuntimeException exception) {
            // A broken definition is logged and dropped instead of failing the whole load, and the
            // next save writes no definition at all.
            LogUtils.getLogger().warn("Dropping the broken custom device definition at {}: {}", worldPosition, exception.getMessage());
            definition = null;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The initial chunk data carries everything saveAdditional writes, so a client sees the
        // definition and aim as soon as it loads the block.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so block updates carry the same full
        // data.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * No animation controllers are registered; only the instance cache below is provided to
     * GeckoLib.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
