package net.minecraft;

/** Stand-in for Minecraft's custom payload: a value sent over the connection under an id. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** The payload id; equal by identifier. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
