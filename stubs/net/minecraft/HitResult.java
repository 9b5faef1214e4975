package net.minecraft;

/** Stand-in for Minecraft's crosshair target (the client's field_1765). */
public abstract class HitResult {
}
