package net.minecraft;

import java.util.UUID;

/** Stand-in for an entry of Minecraft's player list; its skin is the default one for the UUID. */
public record class_640(UUID uuid) {
    public class_8685 method_52810() {
        return class_1068.method_4648(uuid);
    }
}
