package net.minecraft;

/** Stand-in for Minecraft's pause menu. */
public class class_433 extends class_437 {
}
