package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;

/** Stand-in for Fabric API's client networking over the host's connection. */
public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** True only while connected to a server that receives this id. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        class_310.NetworkHandler connection = class_310.method_1551().method_1562();
        return connection != null && connection.channels.contains(id);
    }

    public static void send(class_8710 payload) {
        class_310.NetworkHandler connection = class_310.method_1551().method_1562();
        if (connection == null) {
            throw new IllegalStateException("Cannot send payloads when not in game");
        }
        // Delivery is immediate, within this call, to the server's receivers; in Fabric API the
        // payload crosses the network and is handled later on the server thread.
        ServerPlayNetworking.receive(connection.player, payload);
    }

    /** A payload arriving from the server. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(class_8710 payload) {
        PlayPayloadHandler handler = RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, new Context(class_310.method_1551()));
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
