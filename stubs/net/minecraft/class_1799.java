package net.minecraft;

/** Stand-in for a Minecraft item stack: an item and a count; count 0 is the empty stack. */
public class class_1799 {
    /** Writes the count, then the item's identifier when the stack is not empty. */
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56438(
            (stack, buf) -> {
                buf.method_10804(stack.method_7960() ? 0 : stack.count);
                if (!stack.method_7960()) {
                    // The item goes as its identifier string with nothing after it; the game's
                    // codec sends the item as a registry entry, followed by the stack's component
                    // changes.
                    buf.method_10814(class_7923.field_41178.method_10221(stack.item).toString());
                }
            },
            buf -> {
                int count = buf.method_10816();
                return count <= 0 ? new class_1799(null, 0)
                        : new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(buf.method_19772())), count);
            });

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1799 method_7972() {
        return new class_1799(item, count);
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public class_2561 method_7964() {
        return class_2561.method_43470(item == null ? "Air" : item.name());
    }

    @Override
    public String toString() {
        return count + " " + method_7964().getString();
    }
}
