package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's registries; only the item registry is used. */
public final class class_7923 {
    public static final Registry<class_1792> field_41178 = new Registry<>();

    private class_7923() {
    }

    public static final class Registry<T> {
        private final Map<class_2960, T> byId = new HashMap<>();
        private final Map<T, class_2960> ids = new HashMap<>();

        void register(class_2960 id, T value) {
            byId.put(id, value);
            ids.put(value, id);
        }

        /** The value under id, or null when none is registered. */
        public T method_63535(class_2960 id) {
            return byId.get(id);
        }

        public class_2960 method_10221(T value) {
            return ids.get(value);
        }
    }
}
