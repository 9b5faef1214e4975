package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for Minecraft's server-side player; inbox keeps what the server sent to a player other than the client's own. */
public class class_3222 extends class_1297 {
    public final List<Object> inbox = new ArrayList<>();

    public class_3222(class_3218 world, UUID uuid) {
        super(world, uuid, 0.6, 1.8, 1.62);
    }

    public class_3218 getServerWorld() {
        return (class_3218) world;
    }
}
