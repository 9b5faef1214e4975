/*
 * Holds the server's record of pings placed on dropped item entities and tells every connected
 * player when one appears or disappears. handlePingRequest checks cooldown, world, entity type and
 * state, and distance, then createAndBroadcastPing stores the ping, appends it to its owner's
 * queue, evicts the oldest ones past the limit and broadcasts. An end-of-tick hook, installed by
 * initialize, sweeps each world and drops pings whose entity is gone or whose time is up, unless a
 * merged replacement sits nearby. The three static maps are shared by both paths and have no
 * locking, and reflection helpers find the world, position and tick by trying public method names.
 */
package com.privelio.pingathing.ping;

import com.privelio.pingathing.config.SelectConfig;
import com.privelio.pingathing.config.SelectConfigManager;
import com.privelio.pingathing.network.SelectNetworking;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Gestiona el ciclo de vida de los pings de items (server-authoritative).
 *
 * Responsabilidades:
 * - Validar y crear pings cuando un jugador lo solicita sobre un item-entity.
 * - Mantener un registro de pings activos vinculados a entidades.
 * - Cleanup en cada tick: TTL expirado y reemplazo por merge de items.
 * - Broadcast a todos los jugadores conectados al crear o eliminar un ping.
 */
public final class PingManagerServer {
    private PingManagerServer() {}

    /**
     * Radius in blocks. The squared form, 0.5625, is compared against squared distances so no
     * square root is needed.
     */
    private static final double MERGE_SEARCH_RADIUS = 0.75;
    private static final double MERGE_SEARCH_RADIUS_SQ = MERGE_SEARCH_RADIUS * MERGE_SEARCH_RADIUS;

    // UUID del ping → ItemPing
    private static final Map<UUID, ItemPing> PINGS = new HashMap<>();

    // UUID del jugador → cola de UUIDs de pings (más viejo primero)
    private static final Map<UUID, Deque<UUID>> PLAYER_TO_PINGS = new HashMap<>();

    // UUID del jugador → timestamp ms del último ping colocado
    private static final Map<UUID, Long> PLAYER_LAST_PING_TIME_MS = new HashMap<>();

    /**
     * Call once. Each call adds another tick listener, which would run the cleanup sweep again per
     * tick.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Each call scans the whole PINGS map and skips pings of other worlds, so each tick
            // costs the number of worlds times the number of pings.
            for (class_3218 world : server.method_3738()) {
                cleanupExpiredAndInvalid(world);
            }
        });
    }

    /**
     * Procesa un intento de ping desde el jugador sobre el item-entity con id entityId.
     */
    public static void handlePingRequest(
            class_3222 player,
            int entityId,
            UUID pingId
    ) {
        SelectConfig cfg = SelectConfigManager.get();

        // The cooldown is measured in wall-clock milliseconds, not ticks. A player with no entry
        // counts as last pinging at 0. For example, with a cooldown of 1000, a last ping at 5000
        // and now at 5600, 600 < 1000, so the request is dropped.
        long now = System.currentTimeMillis();
        long last = PLAYER_LAST_PING_TIME_MS.getOrDefault(player.method_5667(), 0L);
        if (now - last < cfg.pingCooldownMs) {
            return;
        }

        // Any failed check below drops the request silently, and nothing is sent back to the
        // client.
        class_3218 playerWorld = resolvePlayerWorld(player);
        if (playerWorld == null) {
            return;
        }

        // The entity id from the client is looked up only in the player's own world.
        class_1297 entity = playerWorld.method_8469(entityId);
        if (!(entity instanceof class_1542 itemEntity)) {
            return;
        }

        // The cleanup loop uses this same check, and treats a false result as the entity being
        // gone.
        if (!itemEntity.method_5805()) {
            return;
        }

        class_243 playerPos = resolveEntityPos(player);
        class_243 itemPos = resolveEntityPos(itemEntity);
        if (playerPos == null || itemPos == null) {
            return;
        }
        // With maxPingDistance 64 the limit is 4096, so an item 70 blocks away (4900) is refused,
        // and one exactly 64 blocks away passes.
        double distanceSq = playerPos.method_1025(itemPos);
        if (distanceSq > (double) cfg.maxPingDistance * cfg.maxPingDistance) {
            return;
        }

        // Colocación del ping encima del item (no en su centro)
        class_243 pingPos = itemPos.method_1031(0, 0.35, 0);

        // now is passed along so the cooldown timestamp is written only once every check has
        // passed.
        createAndBroadcastPing(player, playerWorld, pingId, pingPos, itemEntity.method_6983(), itemEntity.method_5628(), cfg.pingTtlTicks(), now);
    }

    private static void createAndBroadcastPing(
        class_3222 owner,
            class_3218 world,
            UUID pingId,
            class_243 pos,
        class_1799 stack,
            int trackedEntityId,
            long ttl,
            long nowMs
    ) {
        SelectConfig cfg = SelectConfigManager.get();
        // Only successful pings reset the cooldown, so rejected requests do not extend it.
        PLAYER_LAST_PING_TIME_MS.put(owner.method_5667(), nowMs);

        ItemPing ping = new ItemPing(pingId, owner.method_5667(), world.method_27983(), pos, stack, trackedEntityId, resolveWorldTick(world), ttl);
        // A repeated pingId replaces the stored ping. The removal below keeps that id only once in
        // the queue, at the newest end.
        PINGS.put(pingId, ping);

        var owned = PLAYER_TO_PINGS.computeIfAbsent(owner.method_5667(), k -> new ArrayDeque<>());
        owned.remove(pingId);
        owned.addLast(pingId);

        // With a limit of 3, a fourth ping evicts the oldest. Its removal goes out to clients
        // before the create broadcast for the new one.
        while (owned.size() > cfg.maxPingsPerPlayer) {
            UUID evicted = owned.removeFirst();
            removePingEverywhere(world, evicted);
        }

        broadcastCreate(world, ping);
    }

    /**
     * Tries getServerWorld, then getWorld, then getEntityWorld; the first that returns a
     * server world wins. getMethod only finds public methods. Returns null when none match.
     */
    private static class_3218 resolvePlayerWorld(class_3222 player) {
        try {
            Method method = player.getClass().getMethod("getServerWorld");
            Object result = method.invoke(player);
            if (result instanceof class_3218 playerWorld) {
                return playerWorld;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            Method method = player.getClass().getMethod("getWorld");
            Object result = method.invoke(player);
            if (result instanceof class_3218 playerWorld) {
                return playerWorld;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            Method method = player.getClass().getMethod("getEntityWorld");
            Object result = method.invoke(player);
            if (result instanceof class_3218 playerWorld) {
                return playerWorld;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        return null;
    }

    /**
     * First tries a public getPos that returns a vector. Otherwise it builds one from getX, getY
     * and getZ, and if any of them fails it returns null, which makes handlePingRequest drop the
     * request.
     */
    private static class_243 resolveEntityPos(class_1297 entity) {
        try {
            Method method = entity.getClass().getMethod("getPos");
            Object result = method.invoke(entity);
            if (result instanceof class_243 vec) {
                return vec;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        Double x = invokeDouble(entity, "getX");
        Double y = invokeDouble(entity, "getY");
        Double z = invokeDouble(entity, "getZ");
        if (x == null || y == null || z == null) {
            return null;
        }
        return new class_243(x, y, z);
    }

    /**
     * Tries getTime and then getLunarTime, each of which must return a Long. The last fallback
     * turns wall-clock milliseconds into 20 ticks per second, so 1,000,000 ms gives 20,000.
     */
    private static long resolveWorldTick(class_1937 world) {
        try {
            Method method = world.getClass().getMethod("getTime");
            Object result = method.invoke(world);
            if (result instanceof Long tick) {
                return tick;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        try {
            Method method = world.getClass().getMethod("getLunarTime");
            Object result = method.invoke(world);
            if (result instanceof Long tick) {
                return tick;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        return System.currentTimeMillis() / 50L;
    }

    /**
     * Reflection boxes a primitive double return, so the Double check also matches methods
     * declared as returning double. Any other type, or a missing method, gives null.
     */
    private static Double invokeDouble(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object result = method.invoke(target);
            if (result instanceof Double value) {
                return value;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        return null;
    }

    private static void cleanupExpiredAndInvalid(class_3218 world) {
        // An explicit iterator lets entries be removed with iter.remove during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, ItemPing>> iter = PINGS.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, ItemPing> entry = iter.next();
            ItemPing ping = entry.getValue();

            // Pings are handled only during the sweep of the world whose key they were created
            // with.
            if (ping.worldKey() != world.method_27983()) continue;

            class_1297 tracked = world.method_8469(ping.trackedEntityId());
            boolean trackedGone = !(tracked instanceof class_1542 te) || !te.method_5805();
            // isExpired counts a ping as expired once the elapsed time reaches ttl. For example,
            // with createdTick 1000 and ttl 200, it expires at tick 1200.
            boolean expired = ping.isExpired(world.method_75260());

            // Un item puede mergearse y reemplazarse por otro objeto con el mismo item.
            // En ese caso, se mantiene el ping mientras exista ese reemplazo cercano.
            // An expired ping is removed all the same. The tracked id is never updated, so the
            // search repeats every tick.
            if (!expired && trackedGone && hasNearbyMergedReplacement(world, ping)) {
                continue;
            }

            // A ping is kept while its entity passes the check and its time has not run out, and
            // is removed only when one of these fails.
            if (!trackedGone && !expired) continue;

            UUID pingId = entry.getKey();
            iter.remove();

            // The queue entry must go too, or an id that is already gone would count against the
            // owner's limit.
            removePingFromOwnerQueue(ping.ownerUuid(), pingId);

            // Broadcast remove a todos los jugadores conectados
            for (class_3222 target : world.method_8503().method_3760().method_14571()) {
                SelectNetworking.sendSyncRemove(target, pingId);
            }
        }
    }

    /**
     * Returns early when the id is already gone, so no duplicate removal is broadcast.
     */
    private static void removePingEverywhere(class_3218 world, UUID pingId) {
        ItemPing removed = PINGS.remove(pingId);
        if (removed == null) {
            return;
        }

        removePingFromOwnerQueue(removed.ownerUuid(), pingId);

        for (class_3222 target : world.method_8503().method_3760().method_14571()) {
            SelectNetworking.sendSyncRemove(target, pingId);
        }
    }

    /**
     * Empty queues are deleted, so the map keeps entries only for players who have live pings.
     */
    private static void removePingFromOwnerQueue(UUID owner, UUID pingId) {
        var queue = PLAYER_TO_PINGS.get(owner);
        if (queue == null) {
            return;
        }

        queue.remove(pingId);
        if (queue.isEmpty()) {
            PLAYER_TO_PINGS.remove(owner);
        }
    }

    /**
     * Each target gets its own stack copy, made by ItemPing.itemStack and copied again in
     * sendSyncCreate.
     */
    private static void broadcastCreate(class_3218 world, ItemPing ping) {
        String worldId = ping.worldKey().method_29177().toString();
        for (class_3222 target : world.method_8503().method_3760().method_14571()) {
            SelectNetworking.sendSyncCreate(
                    target,
                    ping.pingId(),
                    ping.ownerUuid(),
                    worldId,
                    ping.position(),
                    ping.itemStack(),
                    ping.trackedEntityId(),
                    ping.createdTick(),
                    ping.ttlTicks()
            );
        }
    }

    /**
     * Searches a cube 1.5 blocks wide centred on the ping, then keeps only non-empty item entities
     * that pass the liveness check, hold the same item with at least the pinged stack's count, and
     * sit within the radius once raised 0.35 like the ping. For example, a stack of 5 of the same
     * item, 0.5 blocks across from a pinged stack of 3, gives 0.25 ≤ 0.5625 and counts as a
     * replacement.
     */
    private static boolean hasNearbyMergedReplacement(class_3218 world, ItemPing ping) {
        class_243 pingPos = ping.position();
        class_238 searchBox = new class_238(pingPos, pingPos).method_1014(MERGE_SEARCH_RADIUS);
        return !world.method_8390(class_1542.class, searchBox, itemEntity -> {
            if (!itemEntity.method_5805() || itemEntity.method_6983().method_7960()) {
                return false;
            }
            if (itemEntity.method_6983().method_7909() != ping.itemStack().method_7909()) {
                return false;
            }
            if (itemEntity.method_6983().method_7947() < ping.itemStack().method_7947()) {
                return false;
            }

            class_243 candidatePos = new class_243(itemEntity.method_23317(), itemEntity.method_23318() + 0.35, itemEntity.method_23321());
            return candidatePos.method_1025(pingPos) <= MERGE_SEARCH_RADIUS_SQ;
        }).isEmpty();
    }
}
