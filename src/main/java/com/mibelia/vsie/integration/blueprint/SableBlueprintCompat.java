/*
 * Hooks the custom device and world OBJ blocks into Sable Blueprint through reflection, so this
 * mod also loads without it. A dynamic proxy implements the mapper interface and forwards save and
 * load calls. On save, asset bytes go into a shared sidecar compound in the session's global data.
 * Custom devices leave only their bundle hash in the block tag, while world OBJ blocks keep their
 * asset UUIDs. Before load, the referenced bytes are installed locally and the block tag is
 * rewritten to point at the local copies.
 */
package com.mibelia.vsie.integration.blueprint;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceBlockEntity;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.worldobj.WorldObjBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjSavedData;
import com.mibelia.vsie.registries.vsieBlocks;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Optional bridge to Sable Blueprint's public mapper API. Hash-addressed asset
 * packages ride in the session's global extra data.
 */
public final class SableBlueprintCompat {
    public static final String SIDECAR = "vsie:custom_assets";
    private static final String PACKAGE = "VsieBlueprintPackage";
    private static final String API =
            "dev.rew1nd.sableschematicapi.api.blueprint.";

    private SableBlueprintCompat() {}

    /**
     * Registration happens only when the API mod is loaded, and enqueueWork defers it to the main
     * thread.
     */
    public static void setup(FMLCommonSetupEvent event) {
        if (ModList.get().isLoaded("sable_schematic_api")) {
            event.enqueueWork(SableBlueprintCompat::register);
        }
    }

    private static void register() {
        try {
            Class<?> mapper = Class.forName(API + "SableBlueprintBlockMapper");
            Class<?> registry = Class.forName(API + "SableBlueprintMapperRegistry");
            // The proxy dispatches by method name alone: args[0] is the mapper context, args[1] is
            // the tag or block entity, and any other abstract method returns null.
            Object adapter = Proxy.newProxyInstance(
                    mapper.getClassLoader(), new Class<?>[] { mapper }, (proxy, method, args) -> {
                        return switch (method.getName()) {
                            case "save" -> save(args[0], (CompoundTag) args[1]);
                            case "beforeLoadBlockEntity" -> { beforeLoad(args[0], (CompoundTag) args[1]); yield null; }
                            case "afterLoadBlockEntity" -> {
                                BlockEntity entity = (BlockEntity) args[1];
                                entity.setChanged();
                                // Marks the entity changed and sends a block update (UPDATE_ALL) so
                                // clients see the restored definition.
                                ServerLevel level = (ServerLevel) call(args[0], "level");
                                level.sendBlockUpdated(entity.getBlockPos(), entity.getBlockState(),
                                        entity.getBlockState(), Block.UPDATE_ALL);
                                yield null;
                            }
                            case "toString" -> "AeroIE portable custom blueprint mapper";
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "equals" -> proxy == args[0];
                            // Default interface methods keep their own behaviour through
                            // invokeDefault.
                            default -> method.isDefault()
                                    ? InvocationHandler.invokeDefault(proxy, method, args)
                                    : null;
                        };
                    });
            // One shared adapter is registered for each of the five blocks; a missing class or
            // method surfaces as an IllegalStateException during setup.
            var register = registry.getMethod("register", Block.class, mapper);
            for (Block block : List.of(
                    vsieBlocks.CUSTOM_TURRET_BLOCK.get(), vsieBlocks.CUSTOM_WEAPON_BLOCK.get(),
                    vsieBlocks.CUSTOM_THRUSTER_BLOCK.get(), vsieBlocks.CUSTOM_DECORATION_BLOCK.get(),
                    vsieBlocks.WORLD_OBJ_BLOCK.get())) register.invoke(null, block, adapter);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Installed Sable Blueprint does not provide the required public mapper API", exception);
        }
    }

    /**
     * Calls a public no-argument method by name, which lets the code read the context's level,
     * block entity and session without compiling against the API.
     */
    private static Object call(Object object, String method) throws ReflectiveOperationException {
        return object.getClass().getMethod(method).invoke(object);
    }

    /**
     * Creates the sidecar compound on first use. getCompound returns the instance stored in the
     * global data, so writes to it persist in the session.
     */
    private static CompoundTag sidecar(Object context) throws ReflectiveOperationException {
        CompoundTag global = (CompoundTag) call(call(context, "session"), "globalExtraData");
        if (!global.contains(SIDECAR, Tag.TAG_COMPOUND)) global.put(SIDECAR, new CompoundTag());
        return global.getCompound(SIDECAR);
    }

    /**
     * Works on a copy of the default tag, and returns null when there is none.
     */
    private static CompoundTag save(Object context, CompoundTag defaultTag) throws Exception {
        if (defaultTag == null) return null;
        CompoundTag tag = defaultTag.copy();
        CompoundTag sidecar = sidecar(context);
        ServerLevel level = (ServerLevel) call(context, "level");
        BlockEntity block = (BlockEntity) call(context, "blockEntity");
        if (block instanceof CustomDeviceBlockEntity device) {
            // The sidecar key is the bundle's content hash, so devices with identical assets share
            // one entry and the tag stores only that hash.
            byte[] bytes = BlueprintCustomAssets.capture(device.getDefinition());
            String hash = BlueprintAssetBundle.hash(bytes);
            sidecar.putByteArray("custom_" + hash, bytes);
            tag.putString(PACKAGE, hash);
        } else if (block instanceof WorldObjBlockEntity obj) {
            // The set drops repeated ids when bones share the main asset; every referenced asset
            // must exist locally or the save fails.
            Set<UUID> assets = new HashSet<>();
            assets.add(obj.assetId());
            obj.bones().forEach(bone -> assets.add(bone.asset()));
            for (UUID id : assets) {
                WorldObjSavedData.Entry entry = WorldObjSavedData.get(level).entry(id);
                if (entry == null) throw new IOException("Missing save-local OBJ asset: " + id);
                sidecar.putByteArray("obj_" + id, entry.bundle());
            }
        }
        return tag;
    }

    /**
     * A tag carrying a package hash is handled as a custom device; otherwise a tag with an Asset
     * UUID is handled as a world OBJ block.
     */
    private static void beforeLoad(Object context, CompoundTag tag) throws Exception {
        CompoundTag sidecar = sidecar(context);
        ServerLevel level = (ServerLevel) call(context, "level");
        if (tag.contains(PACKAGE)) {
            String hash = tag.getString(PACKAGE);
            byte[] bytes = sidecar.getByteArray("custom_" + hash);
            // install checks the bytes against the hash before writing anything, and only after it
            // succeeds is the bundle kept in the server store.
            CustomDeviceDefinition definition = BlueprintCustomAssets.install(bytes, hash);
            BlueprintCustomSavedData.get(level).put(hash, bytes);
            // The definition JSON goes under the key matching its device type, with any unlisted
            // type using the generic key; the package marker is then removed.
            String key = switch (definition.deviceType) {
                case "weapon" -> "CustomWeaponDefinition";
                case "thruster" -> "CustomThrusterDefinition";
                case "decoration" -> "CustomDecorationDefinition";
                default -> "CustomDeviceDefinition";
            };
            tag.putString(key, definition.toJson());
            tag.remove(PACKAGE);
        } else if (tag.hasUUID("Asset")) {
            try {
                // Bytes come from the blueprint's sidecar first, then from assets already saved in
                // this world; the restored bytes are stored under new ids.
                WorldObjBlueprintAssets.restore(tag, id -> {
                    if (sidecar.contains("obj_" + id)) return sidecar.getByteArray("obj_" + id);
                    WorldObjSavedData.Entry entry = WorldObjSavedData.get(level).entry(id);
                    return entry == null ? null : entry.bundle();
                }, (id, assetBytes) -> WorldObjSavedData.get(level).put(id, new WorldObjSavedData.Entry(assetBytes)));
            } catch (IOException | IllegalArgumentException exception) {
                // On failure the asset references are removed from the tag before rethrowing, so
                // the tag no longer names ids that were never restored.
                tag.remove("Asset");
                tag.remove("Bones");
                throw exception;
            }
        }
    }
}
