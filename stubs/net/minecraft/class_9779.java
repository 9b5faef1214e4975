package net.minecraft;

/** Stand-in for Minecraft's render tick counter handed to HUD callbacks. */
public class class_9779 {
}
