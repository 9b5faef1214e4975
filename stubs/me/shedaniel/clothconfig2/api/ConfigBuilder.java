package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** Stand-in for Cloth Config's screen builder; the screen it builds holds its categories and entries in order. */
public final class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
    private class_437 parent;
    private class_2561 title;
    private Runnable savingRunnable = () -> { };

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    public ConfigCategory getOrCreateCategory(class_2561 name) {
        return categories.computeIfAbsent(name.getString(), key -> new ConfigCategory(name));
    }

    /**
     * The built screen draws nothing; unlike Cloth Config's screen it only keeps the parent,
     * title, categories and saving runnable, and its save() stands in for pressing the save
     * button.
     */
    public class_437 build() {
        return new Screen(parent, title, new ArrayList<>(categories.values()), savingRunnable);
    }

    public static final class Screen extends class_437 {
        public final class_437 parent;
        public final class_2561 title;
        public final List<ConfigCategory> categories;
        private final Runnable savingRunnable;

        Screen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
            this.parent = parent;
            this.title = title;
            this.categories = categories;
            this.savingRunnable = savingRunnable;
        }

        /** Save: false, and nothing saved, while a number lies outside its bounds; else every save consumer, then the saving runnable. */
        public boolean save() {
            if (categories.stream().flatMap(c -> c.entries.stream()).anyMatch(e -> !e.inBounds())) {
                return false;
            }
            categories.forEach(c -> c.entries.forEach(ConfigEntryBuilder.Field::save));
            savingRunnable.run();
            return true;
        }
    }
}
