/*
 * Wires the mod's custom network payloads into NeoForge and offers send helpers. register hooks
 * registerPayloads onto the mod event bus. When RegisterPayloadHandlersEvent fires, each payload
 * type is bound to its codec and handler under one protocol version, as server-bound
 * (playToServer) or client-bound (playToClient). The three send methods wrap PacketDistributor,
 * and sendToServer adds a gate on WorldObjPreviewScope.
 */
package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.worldobj.WorldObjPackets;
import com.mibelia.vsie.content.worldobj.WorldObjPreviewScope;
import com.mibelia.vsie.integration.blueprint.BlueprintAssetPackets;
import com.mibelia.vsie.network.aeroie_custom.ClearRegionExportSelectionC2SPacket;
import com.mibelia.vsie.network.aeroie_custom.SelectCustomDeviceC2SPacket;
import com.mibelia.vsie.network.aeroie_custom.SwitchCustomToolC2SPacket;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatC2SPacket;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatInputC2SPacket;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatWarpCancelC2SPacket;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatWarpTargetC2SPacket;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatInputS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatStatusS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.NearbyShipsS2CPacket;
import com.mibelia.vsie.network.fx.FxBlockS2CPacket;
import com.mibelia.vsie.network.fx.FxEntityS2CPacket;
import com.mibelia.vsie.network.fx.FxPositionS2CPacket;
import com.mibelia.vsie.network.fx.ProjectileSpawnS2CPacket;
import com.mibelia.vsie.network.fx.ProjectileVisualS2CPacket;
import com.mibelia.vsie.network.misc.EnemyAutocannonSettingsC2SPacket;
import com.mibelia.vsie.network.misc.EnemyCannonSettingsC2SPacket;
import com.mibelia.vsie.network.misc.EnemyCoreSettingsC2SPacket;
import com.mibelia.vsie.network.misc.EnemyMassChangeS2CPacket;
import com.mibelia.vsie.network.misc.EnemyThrusterSettingsC2SPacket;
import com.mibelia.vsie.network.thruster.ThrusterLimitC2SPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    /**
     * Version string given to the registrar for every payload below; NeoForge uses it when
     * negotiating these payloads with the other side, so it belongs together with any change to a
     * payload's wire format or to the set of payloads.
     */
    public static final String PROTOCOL = "15";

    private ModNetworking() {
    }

    /**
     * Must receive the mod event bus and run before RegisterPayloadHandlersEvent is posted; if the
     * listener is added later, none of the payloads below get registered.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ModNetworking::registerPayloads);
    }

    /**
     * Each call ties a Type id to the codec that reads and writes its bytes and to the handler run
     * on the receiving side. playToServer payloads are accepted only from clients, and
     * playToClient payloads only from the server. Codec field names differ between classes (CODEC
     * or STREAM_CODEC), so pass whichever one the payload class declares.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        // Blueprint Request travels from client to server, while Chunk travels from server to
        // client.
        registrar.playToServer(BlueprintAssetPackets.Request.TYPE, BlueprintAssetPackets.Request.CODEC, BlueprintAssetPackets.Request::handle);
        registrar.playToClient(BlueprintAssetPackets.Chunk.TYPE, BlueprintAssetPackets.Chunk.CODEC, BlueprintAssetPackets.Chunk::handle);
        // WorldObjPackets contributes three client-bound payloads (Capture, Asset, Removed) and
        // four server-bound ones (Upload, Request, Edit, Part).
        registrar.playToClient(WorldObjPackets.Capture.TYPE, WorldObjPackets.Capture.CODEC, WorldObjPackets.Capture::handle);
        registrar.playToClient(WorldObjPackets.Asset.TYPE, WorldObjPackets.Asset.CODEC, WorldObjPackets.Asset::handle);
        registrar.playToClient(WorldObjPackets.Removed.TYPE, WorldObjPackets.Removed.CODEC, WorldObjPackets.Removed::handle);
        registrar.playToServer(WorldObjPackets.Upload.TYPE, WorldObjPackets.Upload.CODEC, WorldObjPackets.Upload::handle);
        registrar.playToServer(WorldObjPackets.Request.TYPE, WorldObjPackets.Request.CODEC, WorldObjPackets.Request::handle);
        registrar.playToServer(WorldObjPackets.Edit.TYPE, WorldObjPackets.Edit.CODEC, WorldObjPackets.Edit::handle);
        registrar.playToServer(WorldObjPackets.Part.TYPE, WorldObjPackets.Part.CODEC, WorldObjPackets.Part::handle);
        // Control seat payloads are split by direction: four server-bound types here and four
        // client-bound types registered further down.
        registrar.playToServer(ControlSeatC2SPacket.TYPE, ControlSeatC2SPacket.STREAM_CODEC, ControlSeatC2SPacket::handle);
        registrar.playToServer(ControlSeatInputC2SPacket.TYPE, ControlSeatInputC2SPacket.STREAM_CODEC, ControlSeatInputC2SPacket::handle);
        registrar.playToServer(ControlSeatWarpTargetC2SPacket.TYPE, ControlSeatWarpTargetC2SPacket.STREAM_CODEC, ControlSeatWarpTargetC2SPacket::handle);
        registrar.playToServer(ControlSeatWarpCancelC2SPacket.TYPE, ControlSeatWarpCancelC2SPacket.STREAM_CODEC, ControlSeatWarpCancelC2SPacket::handle);
        registrar.playToServer(ThrusterLimitC2SPacket.TYPE,
                ThrusterLimitC2SPacket.STREAM_CODEC,
                ThrusterLimitC2SPacket::handle);
        // The handler for this packet itself rejects senders without the menu open, non-finite
        // lengths and players farther than 8 blocks, so registration adds no checks of its own.
        registrar.playToServer(EnemyThrusterSettingsC2SPacket.TYPE,
                EnemyThrusterSettingsC2SPacket.STREAM_CODEC,
                EnemyThrusterSettingsC2SPacket::handle);
        registrar.playToServer(EnemyCoreSettingsC2SPacket.TYPE,
                EnemyCoreSettingsC2SPacket.STREAM_CODEC,
                EnemyCoreSettingsC2SPacket::handle);
        registrar.playToServer(EnemyCannonSettingsC2SPacket.TYPE,
                EnemyCannonSettingsC2SPacket.STREAM_CODEC,
                EnemyCannonSettingsC2SPacket::handle);
        registrar.playToServer(EnemyAutocannonSettingsC2SPacket.TYPE,
                EnemyAutocannonSettingsC2SPacket.STREAM_CODEC,
                EnemyAutocannonSettingsC2SPacket::handle);
        registrar.playToServer(SelectCustomDeviceC2SPacket.TYPE,
                SelectCustomDeviceC2SPacket.STREAM_CODEC,
                SelectCustomDeviceC2SPacket::handle);
        registrar.playToServer(ClearRegionExportSelectionC2SPacket.TYPE,
                ClearRegionExportSelectionC2SPacket.CODEC,
                ClearRegionExportSelectionC2SPacket::handle);
        registrar.playToServer(SwitchCustomToolC2SPacket.TYPE,
                SwitchCustomToolC2SPacket.CODEC,
                SwitchCustomToolC2SPacket::handle);
        registrar.playToClient(ControlSeatS2CPacket.TYPE, ControlSeatS2CPacket.STREAM_CODEC, ControlSeatS2CPacket::handle);
        registrar.playToClient(ControlSeatInputS2CPacket.TYPE, ControlSeatInputS2CPacket.STREAM_CODEC, ControlSeatInputS2CPacket::handle);
        registrar.playToClient(ControlSeatStatusS2CPacket.TYPE, ControlSeatStatusS2CPacket.STREAM_CODEC, ControlSeatStatusS2CPacket::handle);
        registrar.playToClient(NearbyShipsS2CPacket.TYPE, NearbyShipsS2CPacket.STREAM_CODEC, NearbyShipsS2CPacket::handle);
        // Its handler queues the renderer call on the client main thread.
        registrar.playToClient(EnemyMassChangeS2CPacket.TYPE, EnemyMassChangeS2CPacket.CODEC, EnemyMassChangeS2CPacket::handle);
        registrar.playToClient(FxBlockS2CPacket.TYPE, FxBlockS2CPacket.STREAM_CODEC, FxBlockS2CPacket::handle);
        registrar.playToClient(FxEntityS2CPacket.TYPE, FxEntityS2CPacket.STREAM_CODEC, FxEntityS2CPacket::handle);
        registrar.playToClient(ProjectileVisualS2CPacket.TYPE, ProjectileVisualS2CPacket.CODEC, ProjectileVisualS2CPacket::handle);
        registrar.playToClient(ProjectileSpawnS2CPacket.TYPE,
                ProjectileSpawnS2CPacket.CODEC,
                ProjectileSpawnS2CPacket::handle);
        registrar.playToClient(FxPositionS2CPacket.TYPE,
                FxPositionS2CPacket.STREAM_CODEC,
                FxPositionS2CPacket::handle);
    }

    /**
     * While WorldObjPreviewScope.active() returns true, the payload is silently dropped, not
     * queued, so callers get no sign that it was never sent.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        if (WorldObjPreviewScope.active()) return;
        PacketDistributor.sendToServer(payload);
    }

    /**
     * PacketDistributor.sendToAllPlayers reaches every connected player regardless of dimension or
     * distance.
     */
    public static void sendToAll(CustomPacketPayload payload) {
        PacketDistributor.sendToAllPlayers(payload);
    }

    /**
     * Takes the payload first and the player second, the reverse of the parameter order of
     * PacketDistributor.sendToPlayer.
     */
    public static void sendToPlayer(CustomPacketPayload payload, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, payload);
    }
}
