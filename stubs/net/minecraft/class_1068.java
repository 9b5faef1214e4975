package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's default skins, chosen from the UUID. */
public final class class_1068 {
    private static final String[] DEFAULTS = {"steve", "alex"};

    private class_1068() {
    }

    public static class_8685 method_4648(UUID uuid) {
        // Only two skins are picked from here; the game chooses among more default skins.
        String name = DEFAULTS[Math.floorMod(uuid.hashCode(), DEFAULTS.length)];
        return new class_8685(new class_8685.Texture(class_2960.method_60655("minecraft", "textures/entity/player/wide/" + name + ".png")));
    }
}
