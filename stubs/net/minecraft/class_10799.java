package net.minecraft;

/** Stand-in for Minecraft's render pipelines; the draw context stand-in only records the name. */
public final class class_10799 {
    public static final String field_56883 = "gui_textured";

    private class_10799() {
    }
}
