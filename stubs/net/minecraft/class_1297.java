package net.minecraft;

import java.util.UUID;

/** Stand-in for a Minecraft entity: an id, a UUID, a position, a look direction and a box. */
public class class_1297 {
    private static int nextId;

    private final int id = ++nextId;
    private final UUID uuid;
    protected final class_1937 world;
    private final double width;
    private final double height;
    private final double eyeHeight;
    private double x;
    private double y;
    private double z;
    /** Degrees; yaw 0 looks towards +Z, pitch above 0 looks down. */
    public float yaw;
    public float pitch;
    private boolean alive = true;

    public class_1297(class_1937 world, UUID uuid, double width, double height, double eyeHeight) {
        this.world = world;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_5805() {
        return alive;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 getPos() {
        return new class_243(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_5858(class_1297 other) {
        return getPos().method_1025(other.getPos());
    }

    public class_243 method_5836(float tickDelta) {
        return new class_243(x, y + eyeHeight, z);
    }

    public class_243 method_5828(float tickDelta) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** Removes the entity from its world; it is no longer alive nor found by id. */
    public void discard() {
        alive = false;
        world.remove(this);
    }
}
