/*
 * Exercises the chat relay, which carries pings as chat lines tagged "[SM_PING]" plus a version.
 * v3 and v2 carry URL-safe Base64 of semicolon-separated fields; v1 carries plain pipe-separated
 * fields. Lines come in through field_3944's receiveChat (or receiveGame), and the tests check
 * ClientPingStore and the player's shown chat. Every line with the tag is kept out of chat, even
 * one that cannot be read, while a plain line still appears.
 */
package com.privelio.pingathing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privelio.pingathing.client.ClientItemPing;
import com.privelio.pingathing.client.ClientPingStore;
import com.privelio.pingathing.client.sync.ClientRelaySync;
import com.privelio.pingathing.config.SelectConfigManager;

import example.ExampleHost;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_3966;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;

class RelayTest extends HostTestBase {
    /**
     * One random owner for the whole class, never equal to a joined player's UUID.
     */
    private static final String OWNER = UUID.randomUUID().toString();

    private static String encoded(String version, String fields) {
        // encoded("v3", fields) gives "<Other> [SM_PING] v3:" followed by the Base64 text with no
        // '=' padding; the "<Other> " mimics a sender name before the tag.
        return "<Other> [SM_PING] " + version + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(fields.getBytes(StandardCharsets.UTF_8));
    }

    private static String v3(UUID pingId, String item) {
        // Fields after the kind c: ping id, owner, world, x, y and z to three decimals, item id,
        // then 70, 12, 10 and 200. The assertions below read these last four as count, tracked id,
        // created tick and ttl.
        return encoded("v3", "c;" + pingId + ";" + OWNER + ";minecraft:overworld;1.000;65.500;-2.000;" + item + ";70;12;10;200");
    }

    private void receive(String line) {
        player.field_3944.receiveChat(class_2561.method_43470(line));
    }

    @Test
    void relayLinesGoOutAsV3AndComeInAsPingsOnce() {
        // The item id must be registered to resolve; an unknown id is dropped, as the malformed
        // test shows.
        class_1792.register("minecraft:emerald");
        CLIENT.field_1765 = new class_3966(drop("diamond", 8, 0, 3));
        pressPingKey();
        UUID own = onlyPing().pingId();
        // Removing the client's own ping and then replaying its own sent line must not bring it
        // back.
        ClientPingStore.remove(own);
        receive(player.field_3944.sent.get(0));
        assertTrue(ClientPingStore.all().isEmpty());

        UUID pingId = UUID.randomUUID();
        receive(v3(pingId, "minecraft:emerald"));
        ClientItemPing ping = onlyPing();
        assertEquals(pingId, ping.pingId());
        assertEquals(OWNER, ping.ownerUuid().toString());
        assertEquals(65.5, ping.position().field_1351);
        // The count of 70 in the line is expected back as 64.
        assertEquals(64, ping.stack().method_7947());
        assertEquals(12, ping.trackedEntityId());
        assertEquals(10, ping.createdTick());
        assertEquals(200, ping.ttlTicks());
        assertTrue(player.chat.isEmpty());

        ClientPingStore.clear();
        // The same ping id is refused a second time even though the store was cleared, so seen ids
        // are remembered apart from the store.
        receive(v3(pingId, "minecraft:emerald"));
        assertTrue(ClientPingStore.all().isEmpty());
        // A line without the tag passes through to chat untouched.
        receive("<Other> hello");
        assertEquals(1, player.chat.size());
    }

    @Test
    void v2AndLegacyV1LinesBecomePingsUnlessLegacyIsRefused() {
        class_1792.register("minecraft:emerald");
        UUID v2 = UUID.randomUUID();
        // This v2 line arrives through receiveGame, has a bare item name and ends 0;300. The test
        // expects tracked id -1, count 1, the current world time as created tick and 300 as ttl.
        player.field_3944.receiveGame(class_2561.method_43470(encoded("v2", "c;" + v2 + ";" + OWNER + ";minecraft:overworld;1;2;3;emerald;0;300")), false);
        ClientItemPing ping = onlyPing();
        assertEquals(-1, ping.trackedEntityId());
        assertEquals(1, ping.stack().method_7947());
        assertEquals(ExampleHost.WORLD.getTime(), ping.createdTick());
        assertEquals(300, ping.ttlTicks());

        ClientPingStore.clear();
        // The uppercase "V1" tag is accepted; the fields after the item are count 5, created tick
        // 7 and ttl 300.
        String v1 = "[SM_PING] V1|c|" + UUID.randomUUID() + "|" + OWNER + "|minecraft:overworld|1|2|3|minecraft:emerald|5|7|300";
        SelectConfigManager.get().relayAcceptLegacyV1 = false;
        receive(v1);
        assertTrue(ClientPingStore.all().isEmpty());
        SelectConfigManager.get().relayAcceptLegacyV1 = true;
        receive(v1);
        assertEquals(7, onlyPing().createdTick());
        assertTrue(player.chat.isEmpty());
    }

    @Test
    void malformedRelayLinesAreHiddenAndDropped() {
        class_1792.register("minecraft:emerald");
        // "%%%" is not Base64.
        receive("[SM_PING] v3:%%%");
        // One field short: the line stops after 5;1;10 with no ttl.
        receive(encoded("v3", "c;" + UUID.randomUUID() + ";" + OWNER + ";minecraft:overworld;1;2;3;minecraft:emerald;5;1;10"));
        // Kind r instead of c, with the full set of fields.
        receive(encoded("v3", "r;" + UUID.randomUUID() + ";" + OWNER + ";minecraft:overworld;1;2;3;minecraft:emerald;5;1;10;200"));
        receive(encoded("v3", "c;not-a-uuid;" + OWNER + ";minecraft:overworld;1;2;3;minecraft:emerald;5;1;10;200"));
        receive(v3(UUID.randomUUID(), "minecraft:no_such_item"));
        // A non-numeric x makes this v1 line unreadable.
        receive("[SM_PING] v1|c|" + UUID.randomUUID() + "|" + OWNER + "|minecraft:overworld|x|2|3|minecraft:emerald|5|7|300");
        receive("[SM_PING]");
        assertTrue(ClientPingStore.all().isEmpty());
        assertTrue(player.chat.isEmpty());
    }

    @Test
    void outgoingLineIsLegacyV1WhenCompactIsOff() {
        SelectConfigManager.get().relayCompactPayload = false;
        CLIENT.field_1765 = new class_3966(drop("diamond", 8, 0, 3));
        pressPingKey();
        // Split on '|', a v1 line has 12 fields: tag and version, kind, ping id, owner, world, x,
        // y, z, item id at index 8 and count at index 9, then two more.
        String[] fields = player.field_3944.sent.get(0).split("\\|");
        assertEquals("[SM_PING] v1", fields[0]);
        assertEquals(12, fields.length);
        assertEquals("minecraft:diamond", fields[8]);
        assertEquals("8", fields[9]);
    }

    @Test
    void shouldUseRelayFollowsSettingAndServer() {
        // Right after join (serverEntry built with false, channels filled) the relay is not used.
        assertFalse(ClientRelaySync.shouldUseRelay(CLIENT));
        CLIENT.serverEntry = new class_642(true);
        // A class_642 built with true is enough on its own.
        assertTrue(ClientRelaySync.shouldUseRelay(CLIENT));
        CLIENT.serverEntry = new class_642(false);
        CLIENT.connection.channels.clear();
        // Empty channels switch the relay on, unless enableClientRelayFallback is off.
        assertTrue(ClientRelaySync.shouldUseRelay(CLIENT));
        SelectConfigManager.get().enableClientRelayFallback = false;
        assertFalse(ClientRelaySync.shouldUseRelay(CLIENT));
    }

    @Test
    void sendRelayPingStoresPingAndSendsLineThatIsIgnoredOnReturn() {
        class_1542 item = drop("diamond", 8, 0, 3);
        // Called directly, sendRelayPing stores a ping tracking the item and sends one line;
        // receiving that line back adds nothing.
        ClientRelaySync.sendRelayPing(CLIENT, item);
        ClientItemPing ping = onlyPing();
        assertEquals(item.method_5628(), ping.trackedEntityId());
        assertEquals(1, player.field_3944.sent.size());
        assertTrue(player.field_3944.sent.get(0).startsWith("[SM_PING] v3:"));
        ClientPingStore.clear();
        receive(player.field_3944.sent.get(0));
        assertTrue(ClientPingStore.all().isEmpty());
    }
}
