// Stand-in for Mojang's DataFixerUpper, written from how vsie calls it; not the real code.
package com.mojang.serialization;

import java.util.function.Function;

/** Turns values to and from a plain data tree through DynamicOps. */
public interface Codec<A> {
    /**
     * Encoding and decoding here return the value itself; Mojang's Codec wraps both in DataResult,
     * and decode also returns the rest of the input.
     */
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> T encode(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }

        @Override
        public <T> String decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    <T> T encode(DynamicOps<T> ops, A value);

    <T> A decode(DynamicOps<T> ops, T input);

    static <A> Codec<A> unit(A value) {
        return new Codec<>() {
            @Override
            public <T> T encode(DynamicOps<T> ops, A ignored) {
                return ops.emptyMap();
            }

            @Override
            public <T> A decode(DynamicOps<T> ops, T input) {
                return value;
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> T encode(DynamicOps<T> ops, S value) {
                return self.encode(ops, from.apply(value));
            }

            @Override
            public <T> S decode(DynamicOps<T> ops, T input) {
                return to.apply(self.decode(ops, input));
            }
        };
    }
}
