package net.minecraft;

/** Stand-in for Minecraft's server list entry; method_2994 is true for a server on this machine or LAN. */
public record class_642(boolean local) {
    public boolean method_2994() {
        return local;
    }
}
