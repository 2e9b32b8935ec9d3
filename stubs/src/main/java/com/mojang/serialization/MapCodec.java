// Stand-in for Mojang's DataFixerUpper, written from how vsie calls it; not the real code.
package com.mojang.serialization;

/** A block's codec: here it only keeps how the block is rebuilt from its properties. */
public final class MapCodec<A> {
    private final Object factory;

    private MapCodec(Object factory) {
        this.factory = factory;
    }

    public static <A> MapCodec<A> of(Object factory) {
        return new MapCodec<>(factory);
    }

    public Object factory() {
        return factory;
    }
}
