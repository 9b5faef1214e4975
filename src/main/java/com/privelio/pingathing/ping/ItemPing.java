package com.privelio.pingathing.ping;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5321;

/**
 * Representa un ping visual de un item-entity.
 */
public final class ItemPing {
    private final UUID pingId;
    private final UUID ownerUuid;
    private final class_5321<class_1937> worldKey;
    private final class_243 position;          // posición del ping en el mundo
    private final class_1799 itemStack;        // stack del objeto pingueado (copia)
    private final int trackedEntityId;         // id del item-entity rastreado
    private final long createdTick;
    private final long ttlTicks;

    public ItemPing(
            UUID pingId, UUID ownerUuid, class_5321<class_1937> worldKey,
            class_243 position, class_1799 itemStack, int trackedEntityId,
            long createdTick, long ttlTicks
    ) {
        this.pingId = pingId;
        this.ownerUuid = ownerUuid;
        this.worldKey = worldKey;
        this.position = position;
        // The field holds a copy of the argument. The getter returns a copy of the field,
        // never the field itself.
        this.itemStack = itemStack.method_7972();
        this.trackedEntityId = trackedEntityId;
        this.createdTick = createdTick;
        this.ttlTicks = ttlTicks;
    }

    public UUID pingId() { return pingId; }
    public UUID ownerUuid() { return ownerUuid; }
    public class_5321<class_1937> worldKey() { return worldKey; }
    public class_243 position() { return position; }
    public class_1799 itemStack() { return itemStack.method_7972(); }
    public int trackedEntityId() { return trackedEntityId; }
    public long createdTick() { return createdTick; }
    public long ttlTicks() { return ttlTicks; }

    /**
     * A ping expires once elapsed ticks reach ttlTicks. Created at tick 100 with a ttl of 200, it
     * expires at tick 300, not 299. A ttl of 0 or less is expired at once, and a currentTick below
     * createdTick gives a negative gap that is not expired.
     */
    public boolean isExpired(long currentTick) {
        return (currentTick - createdTick) >= ttlTicks;
    }
}
