// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.api.sublevel.ticket;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

/** A reason to keep a sub-level loaded; a ticket is a type plus a value of type T. */
public final class SubLevelLoadingTicketType<T> {
    private static final Map<ResourceLocation, SubLevelLoadingTicketType<?>> TYPES = new ConcurrentHashMap<>();
    public static final SubLevelLoadingTicketType<Unit> COMMAND_FORCED =
            create(ResourceLocation.fromNamespaceAndPath("sable", "command_forced"), Codec.unit(Unit.INSTANCE));

    private final ResourceLocation id;
    private final Codec<T> codec;

    private SubLevelLoadingTicketType(ResourceLocation id, Codec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    public static <T> SubLevelLoadingTicketType<T> create(ResourceLocation id, Codec<T> codec) {
        SubLevelLoadingTicketType<T> type = new SubLevelLoadingTicketType<>(id, codec);
        TYPES.put(id, type);
        return type;
    }

    /** The type created with this id, or null. */
    public static SubLevelLoadingTicketType<?> byId(ResourceLocation id) {
        return TYPES.get(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public Codec<T> getCodec() {
        return codec;
    }

    @Override
    public String toString() {
        return "SubLevelLoadingTicketType{" + id + "}";
    }
}
