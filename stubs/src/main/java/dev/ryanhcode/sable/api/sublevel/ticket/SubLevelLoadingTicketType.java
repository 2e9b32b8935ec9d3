// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.api.sublevel.ticket;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

/** A reason to keep a sub-level loaded; a ticket is a type plus a value of type T. */
public final class SubLevelLoadingTicketType<T> {
    public static final SubLevelLoadingTicketType<Unit> COMMAND_FORCED =
            create(ResourceLocation.fromNamespaceAndPath("sable", "command_forced"), Codec.unit(Unit.INSTANCE));

    private final ResourceLocation id;
    private final Codec<T> codec;

    private SubLevelLoadingTicketType(ResourceLocation id, Codec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    public static <T> SubLevelLoadingTicketType<T> create(ResourceLocation id, Codec<T> codec) {
        return new SubLevelLoadingTicketType<>(id, codec);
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
