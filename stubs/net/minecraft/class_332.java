package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's GUI draw context: records each call with its corners after the current matrix.
 * Colours are ARGB; as in the game, text whose alpha is 0 is not drawn and records nothing.
 */
public class class_332 {
    public record Draw(String kind, String what, float x1, float y1, float x2, float y2, int color) {
    }

    public final List<Draw> draws = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    private void record(String kind, String what, float x1, float y1, float x2, float y2, int color) {
        Vector2f a = matrices.transformPosition(x1, y1, new Vector2f());
        Vector2f b = matrices.transformPosition(x2, y2, new Vector2f());
        draws.add(new Draw(kind, what, a.x, a.y, b.x, b.y, color));
    }

    /**
     * The corners are recorded as given, whereas Minecraft's fill swaps them so that the first is
     * the smaller.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", "", x1, y1, x2, y2, color);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        record("item", stack.toString(), x, y, x + 16, y + 16, 0);
    }

    public void method_51433(class_310.TextRenderer renderer, String text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) {
            return;
        }
        record("text", text, x, y, x + renderer.method_1727(text), y + 9, color);
    }

    public void method_51439(class_310.TextRenderer renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    /**
     * The pipeline and the texture size are ignored here, whereas Minecraft uses the size to turn
     * u and v into texture coordinates.
     */
    public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("texture", texture + " @" + u + "," + v, x, y, x + width, y + height, 0);
    }
}
