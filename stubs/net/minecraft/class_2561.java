package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's text: literal, or translatable through the mod's en_us.json (the key when missing). */
public final class class_2561 {
    private static JsonObject lang;

    private final String content;
    private final boolean translatable;

    private class_2561(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, true);
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal, false);
    }

    public String getString() {
        if (!translatable) {
            return content;
        }
        if (lang == null) {
            lang = JsonParser.parseReader(new InputStreamReader(
                    class_2561.class.getResourceAsStream("/assets/pingathing/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return lang.has(content) ? lang.get(content).getAsString() : content;
    }

    /**
     * This gives the display string, whereas Minecraft's text prints its structure from toString.
     */
    @Override
    public String toString() {
        return getString();
    }
}
