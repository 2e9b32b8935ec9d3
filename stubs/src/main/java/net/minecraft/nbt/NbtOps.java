// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * NBT as a data format. Booleans become bytes and come back as numbers. A list whose elements are
 * of different tag types keeps each element wrapped in a compound under the key "".
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    /**
     * Gives an empty compound here; Minecraft's NbtOps gives the end tag.
     */
    @Override
    public Tag empty() {
        return new CompoundTag();
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    /**
     * Keeps the number's own width; Minecraft's NbtOps makes every number a double tag.
     */
    @Override
    public Tag createNumeric(Number value) {
        byte id = value instanceof Byte ? Tag.TAG_BYTE : value instanceof Short ? Tag.TAG_SHORT : value instanceof Integer ? Tag.TAG_INT
                : value instanceof Long ? Tag.TAG_LONG : value instanceof Float ? Tag.TAG_FLOAT : Tag.TAG_DOUBLE;
        return new NumericTag(id, value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new NumericTag(Tag.TAG_BYTE, (byte) (value ? 1 : 0));
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        boolean mixed = values.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag value : values) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", value);
                value = wrapper;
            }
            list.add(value);
        }
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag compound = new CompoundTag();
        values.forEach(compound::put);
        return compound;
    }

    @Override
    public String getStringValue(Tag input) {
        return input instanceof StringTag string ? string.getAsString() : null;
    }

    @Override
    public Map<String, Tag> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return null;
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : compound.getAllKeys()) map.put(key, compound.get(key));
        return map;
    }

    @Override
    public List<Tag> getList(Tag input) {
        if (!(input instanceof ListTag list)) return null;
        List<Tag> values = new ArrayList<>();
        for (Tag value : list) {
            boolean wrapped = value instanceof CompoundTag compound && compound.size() == 1 && compound.contains("");
            values.add(wrapped ? ((CompoundTag) value).get("") : value);
        }
        return values;
    }

    @Override
    public Number getNumberValue(Tag input) {
        return input instanceof NumericTag number ? number.getAsNumber() : null;
    }

    /**
     * Always null, so booleans never read back; Minecraft's ops read a nonzero number as true.
     */
    @Override
    public Boolean getBooleanValue(Tag input) {
        return null;
    }
}
