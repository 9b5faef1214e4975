package net.minecraft;

/** Stand-in for a Minecraft GUI screen. */
public class class_437 {
}
