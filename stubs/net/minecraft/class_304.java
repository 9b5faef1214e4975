package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a Minecraft key binding: held state and queued presses, fed by the host's input. */
public class class_304 {
    /** The bindings the game knows, filled as they are registered. */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final class_3675.class_307 type;
    private final int code;
    private boolean held;
    private int queuedPresses;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.type = type;
        this.code = code;
    }

    /** Input from the device: a press sets the held state and queues one press; a release clears the held state. */
    public static void onInput(class_3675.class_307 type, int code, boolean down) {
        for (class_304 binding : REGISTERED) {
            if (binding.type == type && binding.code == code) {
                if (down && !binding.held) {
                    binding.queuedPresses++;
                }
                binding.held = down;
            }
        }
    }

    public boolean method_1434() {
        return held;
    }

    public boolean method_1436() {
        if (queuedPresses == 0) {
            return false;
        }
        queuedPresses--;
        return true;
    }

    public record class_11900(String id) {
        public static final class_11900 field_62557 = new class_11900("misc");
    }
}
