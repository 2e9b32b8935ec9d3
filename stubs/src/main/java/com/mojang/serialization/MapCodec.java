// Stand-in for Mojang's DataFixerUpper, written from how vsie calls it; not the real code.
package com.mojang.serialization;

/** A block's codec; nothing here encodes blocks, so it keeps nothing. */
public final class MapCodec<A> {
    private MapCodec() {
    }

    /**
     * The factory is ignored, and the returned codec can neither encode nor decode.
     */
    public static <A> MapCodec<A> of(Object factory) {
        return new MapCodec<>();
    }
}
