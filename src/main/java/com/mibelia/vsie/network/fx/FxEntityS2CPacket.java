/*
 * Sends a Photon FX id, an entity network id and a forcedDeath flag to the client. The client
 * looks up both the entity and the FX, then attaches an effect executor to the entity. The enemy
 * cannon trail id gets an EnemyCannonTrailExecutor; every other id gets a plain
 * EntityEffectExecutor with AutoRotate.NONE. The codec writes the id, the entity id as a VarInt
 * and the flag, in that order.
 */
package com.mibelia.vsie.network.fx;

import com.mibelia.vsie.content.misc.enemy_cannon.EnemyCannonTracerEffects;
import com.mibelia.vsie.content.misc.enemy_cannon.client.EnemyCannonTrailExecutor;
import com.mibelia.vsie.utility.vsieFxHelper;
import com.lowdragmc.photon.client.fx.EntityEffectExecutor;
import com.lowdragmc.photon.client.fx.FX;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Plays a Photon FX on an entity, by its network id, for as long as the entity lives. forcedDeath
 * ends it at once when the entity goes, rather than letting its particles fade. The enemy tracer
 * id gets the enemy cannon trail; an unknown entity or an id with no FX is ignored.
 */
public record FxEntityS2CPacket(ResourceLocation fx, int entityId, boolean forcedDeath) implements CustomPacketPayload {
    public static final Type<FxEntityS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "fx_entity"));
    public static final StreamCodec<FriendlyByteBuf, FxEntityS2CPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> buffer.writeResourceLocation(packet.fx).writeVarInt(packet.entityId).writeBoolean(packet.forcedDeath),
            buffer -> new FxEntityS2CPacket(buffer.readResourceLocation(), buffer.readVarInt(), buffer.readBoolean()));

    public static void handle(FxEntityS2CPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // The id is resolved in the client level, so an entity this client is not tracking
            // yields null. So does a missing level.
            Entity entity = level == null ? null : level.getEntity(packet.entityId);
            // The FX is resolved for the trail id too, because EnemyCannonTrailExecutor also takes
            // a resolved FX. A trail id with no FX is dropped like any other.
            FX fx = vsieFxHelper.resolveFx(packet.fx);
            if (entity == null || fx == null) return;
            // ResourceLocation equality compares namespace and path, so only the exact trail id
            // picks the trail executor.
            EntityEffectExecutor effect = EnemyCannonTracerEffects.TRAIL.equals(packet.fx)
                    ? new EnemyCannonTrailExecutor(fx, level, entity)
                    : new EntityEffectExecutor(fx, level, entity, EntityEffectExecutor.AutoRotate.NONE);
            // Set before start, like the block effect, so the flag is in place when the effect
            // begins.
            effect.setForcedDeath(packet.forcedDeath);
            effect.start();
        });
    }

    @Override
    public Type<FxEntityS2CPacket> type() {
        return TYPE;
    }
}
