/*
 * Relays item pings between clients as prefixed text lines. sendRelayPing builds a ping from a
 * class_1542, stores it with ClientPingStore.upsert, then encodes it through encodeCreate and
 * passes the text to method_45729. sendRelayCreate does the same encoding for a ClientItemPing
 * that already exists. Incoming raw text goes to parseChatLine, which finds the configured prefix
 * and hands the rest to the v3, v2 or legacy v1 decoder, each returning a ParsedRelay.
 * SEEN_RELAY_PINGS is shared by senders and parsers so each ping id is accepted at most once until
 * clearSessionState empties it.
 */
package com.privelio.pingathing.client.sync;

import com.privelio.pingathing.client.ClientItemPing;
import com.privelio.pingathing.client.ClientPingStore;
import com.privelio.pingathing.client.ClientSessionCompat;
import com.privelio.pingathing.client.ClientTimeCompat;
import com.privelio.pingathing.config.SelectConfig;
import com.privelio.pingathing.config.SelectConfigManager;
import com.privelio.pingathing.network.SelectNetworking;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class ClientRelaySync {
    /**
     * Version tags at the start of the payload: v1 is followed by '|'-separated fields, while v2
     * and v3 are followed by ':' and URL-safe Base64 text.
     */
    private static final String VERSION_V1 = "v1";
    private static final String VERSION_V2 = "v2";
    private static final String VERSION_V3 = "v3";
    /**
     * Ids this client has sent or already accepted. Each parser returns empty for an id found
     * here, and adds the id only after a full successful parse, so a malformed line does not block
     * a later valid line with the same id.
     */
    private static final Set<UUID> SEEN_RELAY_PINGS = new HashSet<>();

    private ClientRelaySync() {
    }

    /**
     * Returns false when the relay fallback is disabled in config. Otherwise it returns true when
     * RequestItemPingPayload cannot be sent, and in the remaining case defers to
     * ClientSessionCompat.isClientHostedMultiplayer.
     */
    public static boolean shouldUseRelay(class_310 client) {
        SelectConfig cfg = SelectConfigManager.get();
        if (!cfg.enableClientRelayFallback) {
            return false;
        }

        if (!ClientPlayNetworking.canSend(SelectNetworking.RequestItemPingPayload.ID)) {
            return true;
        }

        return ClientSessionCompat.isClientHostedMultiplayer(client);
    }

    /**
     * Returns without effect if field_1724 or field_1687 is null. Otherwise it creates a fresh
     * random ping id, records the ping locally first, and then sends the encoded line.
     */
    public static void sendRelayPing(class_310 client, class_1542 itemEntity) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        SelectConfig cfg = SelectConfigManager.get();
        UUID pingId = UUID.randomUUID();
        // The position is lifted 0.35 above the value from method_23318, and that lifted position
        // is both stored and encoded.
        class_243 pos = new class_243(itemEntity.method_23317(), itemEntity.method_23318() + 0.35D, itemEntity.method_23321());
        class_1799 stack = itemEntity.method_6983().method_7972();
        // The tick and TTL are read once and reused for the stored ping and the encoded line, so
        // both copies carry identical timing.
        long createdTick = ClientTimeCompat.currentWorldTick(client);
        long ttl = cfg.pingTtlTicks();

        ClientPingStore.upsert(new ClientItemPing(
                pingId,
                client.field_1724.method_5667(),
                client.field_1687.method_27983().method_29177().toString(),
                pos,
                stack,
                itemEntity.method_5628(),
                createdTick,
                ttl
        ));

        String encoded = encodeCreate(
                cfg.relayChatPrefix,
                pingId,
                client.field_1724.method_5667(),
                client.field_1687.method_27983().method_29177().toString(),
                pos,
                stack,
            itemEntity.method_5628(),
                createdTick,
                ttl
        );

        // Marking the id as seen before sending makes every parser reject any line that carries
        // this id back to this client.
        SEEN_RELAY_PINGS.add(pingId);
        client.field_1724.field_3944.method_45729(encoded);
    }

    /**
     * Re-encodes an existing ping unchanged, keeping its id, tick and tracked entity id. It only
     * needs field_1724, not field_1687.
     */
    public static void sendRelayCreate(class_310 client, ClientItemPing ping) {
        if (client.field_1724 == null) {
            return;
        }

        SelectConfig cfg = SelectConfigManager.get();
        String encoded = encodeCreate(
                cfg.relayChatPrefix,
                ping.pingId(),
                ping.ownerUuid(),
                ping.worldId(),
                ping.position(),
                ping.stack(),
                ping.trackedEntityId(),
                ping.createdTick(),
                ping.ttlTicks()
        );
        SEEN_RELAY_PINGS.add(ping.pingId());
        client.field_1724.field_3944.method_45729(encoded);
    }

    /**
     * Example: for "<name> [SM_PING] v3:abc" the text after the prefix trims to "v3:abc", so
     * parseV3 receives "abc". Text without the prefix, or with nothing after it, yields empty.
     */
    public static Optional<ParsedRelay> parseChatLine(String rawText) {
        SelectConfig cfg = SelectConfigManager.get();
        int marker = rawText.indexOf(cfg.relayChatPrefix);
        if (marker < 0) {
            return Optional.empty();
        }

        // Trimming removes the space that encodeCreate puts between the prefix and the version
        // tag.
        String payload = rawText.substring(marker + cfg.relayChatPrefix.length()).trim();
        if (payload.isBlank()) {
            return Optional.empty();
        }

        if (payload.startsWith(VERSION_V3 + ":")) {
            return parseV3(payload.substring(VERSION_V3.length() + 1));
        }

        if (payload.startsWith(VERSION_V2 + ":")) {
            return parseV2(payload.substring(VERSION_V2.length() + 1));
        }

        // Any other payload goes to the v1 parser only when legacy input is allowed, and that
        // parser checks the v1 tag itself.
        if (cfg.relayAcceptLegacyV1) {
            return parseLegacyV1(payload);
        }

        return Optional.empty();
    }

    /**
     * Decodes Base64 into 10 ';'-separated fields: "c", ping id, owner, world id, x, y, z, item
     * id, count and TTL. No created tick or entity id is carried.
     */
    private static Optional<ParsedRelay> parseV2(String encodedPayload) {
        String decoded;
        try {
            decoded = new String(Base64.getUrlDecoder().decode(encodedPayload), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }

        // A limit of -1 keeps trailing empty fields, so a blank final field still counts toward
        // the 10 and then fails numeric parsing.
        String[] parts = decoded.split(";", -1);
        if (parts.length < 10) {
            return Optional.empty();
        }

        if (!"c".equals(parts[0])) {
            return Optional.empty();
        }

        try {
            UUID pingId = UUID.fromString(parts[1]);
            if (SEEN_RELAY_PINGS.contains(pingId)) {
                return Optional.empty();
            }

            UUID owner = UUID.fromString(parts[2]);
            String worldId = parts[3];
            double x = Double.parseDouble(parts[4]);
            double y = Double.parseDouble(parts[5]);
            double z = Double.parseDouble(parts[6]);
            class_2960 itemId = class_2960.method_60654(parts[7]);
            int count = Integer.parseInt(parts[8]);
            long ttl = Long.parseLong(parts[9]);

            class_1792 item = class_7923.field_41178.method_63535(itemId);
            if (item == null) {
                return Optional.empty();
            }

            // The count is clamped to 1..64, so 0 becomes 1 and 100 becomes 64.
            class_1799 stack = new class_1799(item, Math.max(1, Math.min(64, count)));
            // v2 has no creation tick, so the current world tick stands in for it, and the tracked
            // entity id is -1.
            long now = ClientTimeCompat.currentWorldTick(class_310.method_1551());
            SEEN_RELAY_PINGS.add(pingId);
            return Optional.of(new ParsedRelay(pingId, owner, worldId, new class_243(x, y, z), stack, -1, now, ttl));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * Decodes the 12-field body that encodeCreate writes: the same fields as v2, with a tracked
     * entity id and created tick placed before the TTL. All values are taken from the line.
     */
    private static Optional<ParsedRelay> parseV3(String encodedPayload) {
        String decoded;
        try {
            decoded = new String(Base64.getUrlDecoder().decode(encodedPayload), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }

        String[] parts = decoded.split(";", -1);
        if (parts.length < 12) {
            return Optional.empty();
        }

        if (!"c".equals(parts[0])) {
            return Optional.empty();
        }

        try {
            UUID pingId = UUID.fromString(parts[1]);
            if (SEEN_RELAY_PINGS.contains(pingId)) {
                return Optional.empty();
            }

            UUID owner = UUID.fromString(parts[2]);
            String worldId = parts[3];
            double x = Double.parseDouble(parts[4]);
            double y = Double.parseDouble(parts[5]);
            double z = Double.parseDouble(parts[6]);
            class_2960 itemId = class_2960.method_60654(parts[7]);
            int count = Integer.parseInt(parts[8]);
            int trackedEntityId = Integer.parseInt(parts[9]);
            long createdTick = Long.parseLong(parts[10]);
            long ttl = Long.parseLong(parts[11]);

            class_1792 item = class_7923.field_41178.method_63535(itemId);
            if (item == null) {
                return Optional.empty();
            }

            class_1799 stack = new class_1799(item, Math.max(1, Math.min(64, count)));
            SEEN_RELAY_PINGS.add(pingId);
            return Optional.of(new ParsedRelay(
                pingId,
                owner,
                worldId,
                new class_243(x, y, z),
                stack,
                trackedEntityId,
                createdTick,
                ttl
            ));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * Parses "v1|c|id|owner|world|x|y|z|item|count|createdTick|ttl". The tag is compared
     * case-insensitively, and the tracked entity id is always -1.
     */
    private static Optional<ParsedRelay> parseLegacyV1(String payload) {
        // Without a limit, split drops trailing empty fields, so an empty last field leaves fewer
        // than 12 parts and the line is rejected.
        String[] parts = payload.split("\\|");
        if (parts.length < 12) {
            return Optional.empty();
        }

        if (!VERSION_V1.equals(parts[0].toLowerCase(Locale.ROOT))) {
            return Optional.empty();
        }

        if (!"c".equals(parts[1])) {
            return Optional.empty();
        }

        try {
            UUID pingId = UUID.fromString(parts[2]);
            if (SEEN_RELAY_PINGS.contains(pingId)) {
                return Optional.empty();
            }

            UUID owner = UUID.fromString(parts[3]);
            String worldId = parts[4];
            double x = Double.parseDouble(parts[5]);
            double y = Double.parseDouble(parts[6]);
            double z = Double.parseDouble(parts[7]);
            class_2960 itemId = class_2960.method_60654(parts[8]);
            int count = Integer.parseInt(parts[9]);
            long createdTick = Long.parseLong(parts[10]);
            long ttl = Long.parseLong(parts[11]);

            class_1792 item = class_7923.field_41178.method_63535(itemId);
            if (item == null) {
                return Optional.empty();
            }

            class_1799 stack = new class_1799(item, Math.max(1, Math.min(64, count)));
            SEEN_RELAY_PINGS.add(pingId);
                return Optional.of(new ParsedRelay(pingId, owner, worldId, new class_243(x, y, z), stack, -1, createdTick, ttl));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * Always builds the v3 body. The config then decides whether that body is sent as Base64 after
     * "v3:", or whether a plain '|'-separated v1 line is sent instead.
     */
    private static String encodeCreate(
            String prefix,
            UUID pingId,
            UUID owner,
            String worldId,
            class_243 pos,
            class_1799 stack,
            int trackedEntityId,
            long createdTick,
            long ttl
    ) {
        SelectConfig cfg = SelectConfigManager.get();
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        // The field order here must match the indexes read in parseV3: ping id at 1, entity id at
        // 9, created tick at 10 and TTL at 11.
        String common = "c;" + pingId + ";" + owner + ";" + worldId + ";"
                + round(pos.field_1352) + ";" + round(pos.field_1351) + ";" + round(pos.field_1350) + ";"
                + itemId + ";" + stack.method_7947() + ";" + trackedEntityId + ";" + createdTick + ";" + ttl;
        String encodedV3 = Base64.getUrlEncoder().withoutPadding().encodeToString(common.getBytes(StandardCharsets.UTF_8));
        // The v1 form omits trackedEntityId, so receivers of it get -1.
        if (cfg.relayCompactPayload) {
            return prefix + " " + VERSION_V3 + ":" + encodedV3;
        }

        return prefix + " " + VERSION_V1 + "|c|" + pingId + "|" + owner + "|" + worldId
                + "|" + round(pos.field_1352) + "|" + round(pos.field_1351) + "|" + round(pos.field_1350)
            + "|" + itemId + "|" + stack.method_7947() + "|" + createdTick + "|" + ttl;
    }

    /**
     * Empties the seen-id set so ids from an earlier session do not block pings later.
     */
    public static void clearSessionState() {
        SEEN_RELAY_PINGS.clear();
    }

    /**
     * Formats to three decimals with Locale.ROOT so the separator is always '.', which
     * Double.parseDouble needs. For example, 12.34567 becomes "12.346".
     */
    private static String round(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Decoded relay data. trackedEntityId is -1 when the line came in as v1 or v2.
     */
    @Environment(EnvType.CLIENT)
    public record ParsedRelay(
            UUID pingId,
            UUID ownerUuid,
            String worldId,
            class_243 position,
        class_1799 stack,
            int trackedEntityId,
            long createdTick,
            long ttlTicks
    ) {
    }
}
