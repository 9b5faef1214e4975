package net.minecraft;

/** Stand-in for Minecraft's skin textures: the body texture's identifier. */
public record class_8685(Texture comp_1626) {
    public record Texture(class_2960 comp_3627) {
    }
}
