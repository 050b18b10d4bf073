// Stand-in for DataFixerUpper's Codec: turns a value into plain save data (maps, lists, strings,
// numbers) and back, without DynamicOps or DataResult.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
	Codec<String> STRING = of(value -> value, String.class::cast);
	Codec<Integer> INT = of(value -> value, Integer.class::cast);

	Object encode(A value);

	A decode(Object data);

	static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
		return new Codec<>() {
			@Override
			public Object encode(A value) {
				return encoder.apply(value);
			}

			@Override
			public A decode(Object data) {
				return decoder.apply(data);
			}
		};
	}

	default MapCodec<A> fieldOf(String name) {
		return new MapCodec<>(name, this);
	}
}
