package net.minecraft;

/** Stand-in for a Minecraft item: registered once under its identifier, named from its path. */
public class class_1792 {
    private final String name;

    private class_1792(String name) {
        this.name = name;
    }

    /** Registers the item under id the way the game does at start, or returns the one already there. */
    public static class_1792 register(String id) {
        class_2960 key = class_2960.method_60654(id);
        class_1792 known = class_7923.field_41178.method_63535(key);
        if (known != null) {
            return known;
        }
        StringBuilder name = new StringBuilder();
        for (String word : key.path().split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        class_1792 item = new class_1792(name.toString());
        class_7923.field_41178.register(key, item);
        return item;
    }

    public String name() {
        return name;
    }
}
