package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's camera: at the focused entity's eyes, rotated so that camera space looks down -Z. */
public class class_4184 {
    public class_1297 focused;

    public class_243 method_71156() {
        return focused.method_5836(1.0F);
    }

    public Quaternionf method_23767() {
        return new Quaternionf().rotationYXZ((float) (Math.PI - Math.toRadians(focused.yaw)), (float) -Math.toRadians(focused.pitch), 0.0F);
    }
}
