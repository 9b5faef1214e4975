package net.minecraft;

/** Stand-in for Minecraft's input utilities: the kinds of input a key binding may use. */
public final class class_3675 {
    private class_3675() {
    }

    public enum class_307 {
        /** Mouse buttons. */
        field_1672
    }
}
