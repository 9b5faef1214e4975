package net.minecraft;

/** Stand-in for the game window: its scaled size and a handle (0: no native window here). */
public record class_1041(int width, int height) {
    public int method_4486() {
        return width;
    }

    public int method_4502() {
        return height;
    }

    public long method_4490() {
        return 0L;
    }
}
