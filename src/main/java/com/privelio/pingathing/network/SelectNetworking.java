/*
 * Defines the three network messages of the ping feature and their byte codecs: a client request
 * naming an item entity id and a ping UUID, and two server messages announcing that a ping was
 * created or removed. initializeServer registers the payload types first and then a receiver that
 * passes each request to PingManagerServer.handlePingRequest. The ping manager uses sendSyncCreate
 * and sendSyncRemove to send to one player at a time. Type registration is guarded by a static
 * flag, so repeated calls register only once.
 */
package com.privelio.pingathing.network;

import com.privelio.pingathing.ping.PingManagerServer;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Cliente → servidor: solicitud de ping sobre un item-entity.
 * Servidor → cliente: sincronización de creación y eliminación de pings visuales.
 *
 * Registra los tipos de payload C2S y S2C una sola vez.
 */
public final class SelectNetworking {
    private SelectNetworking() {}

    /**
     * Set before the three registrations run. Without it, each further call to
     * registerPayloadTypes would register the same IDs again.
     */
    private static boolean payloadTypesRegistered = false;

    public static void initializeServer() {
        registerPayloadTypes();

        // The handler does no checking of its own. The request is queued on the server's executor,
        // so handlePingRequest runs as a server task, where the manager's plain maps are also
        // touched by the tick handler. Entity id and ping UUID come straight from the client, and
        // all validation happens in handlePingRequest.
        ServerPlayNetworking.registerGlobalReceiver(RequestItemPingPayload.ID, (payload, context) -> {
            context.server().execute(() -> PingManagerServer.handlePingRequest(
                    context.player(),
                    payload.entityId(),
                    payload.pingId()
            ));
        });
    }

    /**
     * Must run before any of these IDs is sent or received. It is public, so any other setup path
     * can call it without risk of registering twice.
     */
    public static void registerPayloadTypes() {
        if (payloadTypesRegistered) {
            return;
        }
        payloadTypesRegistered = true;

        PayloadTypeRegistry.playC2S().register(RequestItemPingPayload.ID, RequestItemPingPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPingCreatePayload.ID, SyncPingCreatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPingRemovePayload.ID, SyncPingRemovePayload.CODEC);
    }

    // ── Envío desde el servidor ─────────────────────────────────────────────────

    public static void sendSyncCreate(
            class_3222 player,
            UUID pingId, UUID ownerUuid, String worldId,
            class_243 pos, class_1799 stack, int trackedEntityId,
            long createdTick, long ttlTicks
    ) {
        // The position is split into three doubles. Each recipient's payload gets its own copy
        // of the stack.
        ServerPlayNetworking.send(player, new SyncPingCreatePayload(
                pingId,
                ownerUuid,
                worldId,
                pos.field_1352,
                pos.field_1351,
                pos.field_1350,
                stack.method_7972(),
            trackedEntityId,
            createdTick,
            ttlTicks
        ));
    }

    /**
     * The removal message carries only the ping UUID, so a receiver can identify the ping only by
     * the id it got in the create message.
     */
    public static void sendSyncRemove(class_3222 player, UUID pingId) {
        ServerPlayNetworking.send(player, new SyncPingRemovePayload(pingId));
    }

    // ── Payloads ───────────────────────────────────────────────────────────────

    public record RequestItemPingPayload(int entityId, UUID pingId) implements class_8710 {
        /**
         * Both sides must use the same namespace and path for this ID, or the request never
         * reaches the receiver.
         */
        public static final class_8710.class_9154<RequestItemPingPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pingathing", "request_item_ping"));

        /**
         * Writes entityId and then pingId. The reader reads them back in that same order.
         */
        public static final class_9139<class_9129, RequestItemPingPayload> CODEC = class_9139.method_56438(
                (p, buf) -> { buf.method_10804(p.entityId()); buf.method_10797(p.pingId()); },
                buf -> new RequestItemPingPayload(buf.method_10816(), buf.method_10790())
        );

        /**
         * The networking layer uses this returned ID to pick the codec registered under it in
         * registerPayloadTypes.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Mirrors ItemPing's fields, except that the world is sent as its identifier string and the
     * position as three separate doubles.
     */
    public record SyncPingCreatePayload(
            UUID pingId,
            UUID ownerUuid,
            String worldId,
            double x, double y, double z,
            class_1799 stack,
            int trackedEntityId,
            long createdTick,
            long ttlTicks
    ) implements class_8710 {
        public static final class_8710.class_9154<SyncPingCreatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pingathing", "sync_ping_create"));

        /**
         * The field order is two UUIDs, the world string, x, y and z, the stack, the tracked id
         * and two longs. The reader can use the same order inline because Java evaluates
         * constructor arguments from left to right, so reordering either side alone corrupts every
         * later field.
         */
        public static final class_9139<class_9129, SyncPingCreatePayload> CODEC = class_9139.method_56438(
                (p, buf) -> {
                    buf.method_10797(p.pingId);
                    buf.method_10797(p.ownerUuid);
                    buf.method_10814(p.worldId);
                    buf.method_52940(p.x);
                    buf.method_52940(p.y);
                    buf.method_52940(p.z);
                    class_1799.field_48349.encode(buf, p.stack);
                    buf.method_10804(p.trackedEntityId);
                    buf.method_10791(p.createdTick);
                    buf.method_10791(p.ttlTicks);
                },
                buf -> new SyncPingCreatePayload(
                        buf.method_10790(),
                        buf.method_10790(),
                        buf.method_19772(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        class_1799.field_48349.decode(buf),
                    buf.method_10816(),
                    buf.method_10792(),
                    buf.method_10792()
                )
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Sent to every player when a ping expires, loses its entity or is evicted from its owner's
     * queue.
     */
    public record SyncPingRemovePayload(UUID pingId) implements class_8710 {
        public static final class_8710.class_9154<SyncPingRemovePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pingathing", "sync_ping_remove"));

        /**
         * A single UUID each way, read in the order it was written.
         */
        public static final class_9139<class_9129, SyncPingRemovePayload> CODEC = class_9139.method_56438(
            (p, buf) -> buf.method_10797(p.pingId),
            buf -> new SyncPingRemovePayload(buf.method_10790())
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
