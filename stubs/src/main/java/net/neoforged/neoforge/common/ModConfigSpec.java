/* Plain stand-in for the host (NeoForge), written from the mod's callers: config values answer get() with their default until set(), and throw until the spec is registered (loaded). */
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    /** Host-internal: every value defined through the builder. */
    public final List<ConfigValue<?>> values;

    private boolean loaded;

    ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; values.forEach(v -> v.spec = this); }

    /** Host-internal: every loaded spec, so the console can set a value by name. */
    public static final List<ModConfigSpec> LOADED = new ArrayList<>();

    public boolean isLoaded() { return loaded; }
    /** Host-internal: the loader loads a spec when the mod registers it. */
    public void load() { if (!loaded) LOADED.add(this); loaded = true; }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * These three calls keep nothing here, while NeoForge's builder attaches the comment,
         * translation key and restart flag to the next value defined.
         */
        public Builder comment(String... comment) { return this; }
        public Builder translation(String key) { return this; }
        public Builder worldRestart() { return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) { for (int i = 0; i < count; i++) path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); return value; }
        private String name(String name) { return path.isEmpty() ? name : String.join(".", path) + "." + name; }

        public <T> ConfigValue<T> define(String name, T defaultValue) { return add(new ConfigValue<>(name(name), defaultValue)); }
        /**
         * The validator is ignored here, so any value is kept; NeoForge swaps a loaded value that
         * fails it for the default.
         */
        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) { return define(name, defaultValue); }
        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(name(name), defaultValue)); }
        /**
         * Here min and max are ignored, while NeoForge replaces a loaded value outside the range
         * with the default.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(name(name), defaultValue)); }
        public LongValue defineInRange(String name, long defaultValue, long min, long max) { return add(new LongValue(name(name), defaultValue)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(name(name), defaultValue)); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) { return add(new EnumValue<>(name(name), defaultValue)); }
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(name(name), defaultValue));
        }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(name, defaultValue, elementValidator);
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        /** Host-internal: dotted path of the value (pushed sections + name). */
        public final String path;
        private final T defaultValue;
        private T value;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue) { this.path = path; this.defaultValue = defaultValue; this.value = defaultValue; }

        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }
        public T getDefault() { return defaultValue; }
        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> { BooleanValue(String p, Boolean d) { super(p, d); } }
    public static class IntValue extends ConfigValue<Integer> { IntValue(String p, Integer d) { super(p, d); } }
    public static class LongValue extends ConfigValue<Long> { LongValue(String p, Long d) { super(p, d); } }
    public static class DoubleValue extends ConfigValue<Double> { DoubleValue(String p, Double d) { super(p, d); } }
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> { EnumValue(String p, T d) { super(p, d); } }
}
