package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's server world. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    /**
     * Unlike Minecraft's server world, this needs only a server and a key.
     */
    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key);
        this.server = server;
    }

    public long method_75260() {
        return getTime();
    }

    public MinecraftServer method_8503() {
        return server;
    }
}
