// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.emitter.aratrail.AraTrailEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * A named effect definition: a list of objects (emitters). Stored as NBT
 * {@code {objects: [{type: "emitter"|"trail"|"ara_trail", name, position, ...}]}}.
 */
public class FX {
    private ResourceLocation fxLocation;
    private final FXData fxData = new FXData(new ArrayList<>());

    public ResourceLocation getFxLocation() {
        return fxLocation;
    }

    public void setFxLocation(ResourceLocation fxLocation) {
        this.fxLocation = fxLocation;
    }

    public FXData getFxData() {
        return fxData;
    }

    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        ListTag objects = new ListTag();
        for (IFXObject object : fxData.objects()) {
            CompoundTag tag = object.serializeNBT(provider);
            tag.putString("type", typeOf(object));
            objects.add(tag);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("objects", objects);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        fxData.objects().clear();
        fxData.objects().addAll(readObjects(provider, tag));
    }

    /** New runtime objects, copied from the definition, that the runtime's executor will drive. */
    public FXRuntime createRuntime() {
        HolderLookup.Provider provider = Platform.getFrozenRegistry();
        return new FXRuntime(this, readObjects(provider, serializeNBT(provider)));
    }

    private static List<IFXObject> readObjects(HolderLookup.Provider provider, CompoundTag tag) {
        List<IFXObject> objects = new ArrayList<>();
        ListTag list = tag.getList("objects", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            IFXObject object = switch (entry.getString("type")) {
                case "trail" -> new TrailEmitter();
                case "ara_trail" -> new AraTrailEmitter();
                case "emitter" -> new Emitter();
                default -> null;
            };
            if (object != null) {
                object.deserializeNBT(provider, entry);
                objects.add(object);
            }
        }
        return objects;
    }

    private static String typeOf(IFXObject object) {
        if (object instanceof AraTrailEmitter) return "ara_trail";
        if (object instanceof TrailEmitter) return "trail";
        return "emitter";
    }

    public record FXData(List<IFXObject> objects) {
    }
}
