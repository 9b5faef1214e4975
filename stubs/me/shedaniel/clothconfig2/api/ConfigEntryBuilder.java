package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's entry builder; a Field is both the builder and the built entry. */
public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public Field<Boolean> startBooleanToggle(class_2561 name, boolean value) {
        return new Field<>(name, value);
    }

    /**
     * The type argument is ignored here; Cloth Config uses it to list the constants the selector
     * cycles through.
     */
    public <E extends Enum<E>> Field<E> startEnumSelector(class_2561 name, Class<E> type, E value) {
        return new Field<>(name, value);
    }

    public Field<Integer> startIntField(class_2561 name, int value) {
        return new Field<>(name, value);
    }

    public Field<String> startStrField(class_2561 name, String value) {
        return new Field<>(name, value);
    }

    @SuppressWarnings("rawtypes")
    public static final class Field<T> {
        public final class_2561 name;
        /** The value shown on the screen; the host may change it before saving. */
        public T value;
        public T defaultValue;
        public Integer min;
        public Integer max;
        private Consumer<T> saveConsumer = v -> { };
        private Function<Enum, class_2561> enumNameProvider;

        Field(class_2561 name, T value) {
            this.name = name;
            this.value = value;
        }

        public Field<T> setDefaultValue(T defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Field<T> setMin(int min) {
            this.min = min;
            return this;
        }

        public Field<T> setMax(int max) {
            this.max = max;
            return this;
        }

        public Field<T> setSaveConsumer(Consumer<T> saveConsumer) {
            this.saveConsumer = saveConsumer;
            return this;
        }

        public Field<T> setEnumNameProvider(Function<Enum, class_2561> enumNameProvider) {
            this.enumNameProvider = enumNameProvider;
            return this;
        }

        /**
         * Returns the builder itself, so setters called after build still change the entry; in
         * Cloth Config build creates a separate list entry.
         */
        public Field<T> build() {
            return this;
        }

        boolean inBounds() {
            return !(value instanceof Integer number) || ((min == null || number >= min) && (max == null || number <= max));
        }

        void save() {
            saveConsumer.accept(value);
        }

        private String show(T shown) {
            return shown instanceof Enum e && enumNameProvider != null ? enumNameProvider.apply(e).getString() : String.valueOf(shown);
        }

        @Override
        public String toString() {
            return name.getString() + " = " + show(value) + " (default " + show(defaultValue) + (min == null ? "" : ", " + min + ".." + max) + ")";
        }
    }
}
