// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec writes its fields into a map
// under their names and builds the record back from them.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
	private final MapCodec<F> field;
	private final Function<O, F> getter;
	private final List<RecordCodecBuilder<O, ?>> fields;
	private final Function<Object[], O> maker;

	public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
		this(field, getter, null, null);
	}

	private RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter, List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> maker) {
		this.field = field;
		this.getter = getter;
		this.fields = fields;
		this.maker = maker;
	}

	/**
	 * Decoding passes each field's map value, which is null when the key is absent, straight to
	 * that field's codec. DataFixerUpper's version returns an error result for a missing required
	 * field instead.
	 */
	public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
		return Codec.of(value -> {
			Map<String, Object> data = new LinkedHashMap<>();
			record.fields.forEach(field -> data.put(field.field.name(), field.encodeField(value)));
			return data;
		}, data -> record.maker.apply(record.fields.stream()
			.map(field -> field.field.codec().decode(((Map<?, ?>) data).get(field.field.name())))
			.toArray()));
	}

	private Object encodeField(O value) {
		return this.field.codec().encode(this.getter.apply(value));
	}

	/**
	 * Only two or three fields can be grouped here; DataFixerUpper's Instance.group accepts up to
	 * sixteen.
	 */
	public static final class Instance<O> {
		public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
			return new P2<>(a, b);
		}

		public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
			return new P3<>(a, b, c);
		}
	}

	public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<A, B, O> function) {
			return new RecordCodecBuilder<>(null, null, List.of(this.a, this.b), args -> function.apply((A) args[0], (B) args[1]));
		}
	}

	public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<A, B, C, O> function) {
			return new RecordCodecBuilder<>(null, null, List.of(this.a, this.b, this.c), args -> function.apply((A) args[0], (B) args[1], (C) args[2]));
		}
	}

	@FunctionalInterface
	public interface Function3<A, B, C, R> {
		R apply(A a, B b, C c);
	}
}
