package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's dropped item entity: an entity holding one stack. */
public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, class_1799 stack, double x, double y, double z) {
        super(world, UUID.randomUUID(), 0.25, 0.25, 0.2125);
        this.stack = stack;
        setPos(x, y, z);
    }

    public class_1799 method_6983() {
        return stack;
    }
}
