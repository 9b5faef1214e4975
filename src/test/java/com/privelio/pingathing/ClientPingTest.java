/*
 * Drives the client side of pinging through the example host: a simulated middle-mouse press
 * followed by a client tick makes a ping, and the tests then read ClientPingStore, the chat lines
 * collected in the player's field_3944.sent, the action-bar texts and observers' inboxes. Each
 * test starts from HostTestBase's reset config and a newly joined player at its own x. Join first
 * disconnects the previous player, which the first test shows empties the store. Server creates
 * and removes are pushed straight to the client through SelectNetworking, and expiry is driven by
 * WORLD.setTime plus clientTick.
 */
package com.privelio.pingathing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privelio.pingathing.client.ClientItemPing;
import com.privelio.pingathing.client.ClientPingStore;
import com.privelio.pingathing.config.SelectConfigManager;
import com.privelio.pingathing.network.SelectNetworking;

import example.ExampleHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_433;

import org.junit.jupiter.api.Test;

class ClientPingTest extends HostTestBase {
    @Test
    void middleMousePingsAndDisconnectDropsPingsAndRelayState() {
        // Setting field_1765 to a class_3966 around the drop makes that entity the target of the
        // next key press.
        CLIENT.field_1765 = new class_3966(drop("diamond", 8, 0, 3));
        pressPingKey();
        assertEquals(1, ClientPingStore.all().size());

        // The outgoing relay line is reshaped to read as chat from another player and kept before
        // disconnect, so it can be replayed to the next player once the store has been emptied.
        class_2561 relayed = class_2561.method_43470(player.field_3944.sent.get(0).replace("[SM_PING]", "<Other> [SM_PING]"));
        ExampleHost.disconnect();
        assertTrue(ClientPingStore.all().isEmpty());
        // After rejoining as a new player, the replayed line must again give exactly one ping.
        player = ExampleHost.join(x, 64, 0);
        player.field_3944.receiveChat(relayed);
        assertEquals(1, ClientPingStore.all().size());
    }

    @Test
    void pingKeyPingsItemUnderCrosshair() {
        // The observer is a second server player whose inbox shows whether the ping was broadcast.
        class_3222 other = observer();
        class_1542 item = drop("diamond", 8, 0, 3);
        CLIENT.field_1765 = new class_3966(item);
        pressPingKey();

        ClientItemPing ping = onlyPing();
        assertEquals(item.method_5628(), ping.trackedEntityId());
        // 64.35 is the drop's y of 64 plus the 0.35 lift HostTestBase describes for a ping above
        // an item.
        assertEquals(64.35, ping.position().field_1351, 1e-9);
        assertEquals(player.method_5667(), ping.ownerUuid());
        // Exactly one create for this ping id must reach the observer, so the request was not sent
        // twice.
        assertEquals(1, creates(other, ping.pingId()));
        assertEquals(List.of("Item pinged"), actionBar());
        // Even with the server's channels present, exactly one chat line goes out, it starts with
        // the v3 relay tag, and nothing shows in the player's own chat.
        assertEquals(1, player.field_3944.sent.size());
        assertTrue(player.field_3944.sent.get(0).startsWith("[SM_PING] v3:"));
        assertTrue(player.chat.isEmpty());
    }

    @Test
    void pingKeyReportsNoTargetUnsupportedServerAndRelaysOnlyInMultiplayer() {
        class_3222 other = observer();
        // Nothing is in field_1765 and no item is placed yet, so this press finds no target and
        // reports it first.
        pressPingKey();
        class_1542 item = drop("apple", 2, 0, 3);
        CLIENT.field_1765 = new class_3966(item);
        // join fills channels from ServerPlayNetworking.RECEIVERS; emptying them makes the server
        // look as if it lacks the mod, and with the fallback off the press is refused.
        CLIENT.connection.channels.clear();
        SelectConfigManager.get().enableClientRelayFallback = false;
        pressPingKey();
        assertEquals(List.of("No item to ping here", "This server does not support pings"), actionBar());
        assertTrue(ClientPingStore.all().isEmpty());

        SelectConfigManager.get().enableClientRelayFallback = true;
        // With the fallback on, the press becomes a single chat line, and the observer gets no
        // create because the server was never asked.
        pressPingKey();
        assertEquals(1, player.field_3944.sent.size());
        assertEquals(0, other.inbox.stream().filter(p -> p instanceof SelectNetworking.SyncPingCreatePayload).count());

        // In singleplayer with the observer gone, a ping is still made but sent stays at one, so
        // no relay line goes out.
        CLIENT.integratedServer = true;
        ExampleHost.SERVER.method_3760().method_14571().remove(other);
        pressPingKey();
        assertEquals(1, player.field_3944.sent.size());
        assertEquals("Item pinged", actionBar().get(actionBar().size() - 1));
    }

    @Test
    void targetIsNearestLiveItemNearTheViewLineWithinReach() {
        // The stack at dx 2, dz 4 is nearer than near (about 4.5 against 6.0 blocks) yet must not
        // be chosen, so it falls outside the allowed band around the view line.
        player.pitch = 15;
        drop("stone", 1, 2, 4);
        class_1542 near = drop("stone", 1, 0.5, 6);
        class_1542 farther = drop("stone", 1, 0, 9);
        pressPingKey();
        assertEquals(near.method_5628(), onlyPing().trackedEntityId());

        // A discarded item must be skipped, so the next press falls through to farther.
        near.discard();
        ClientPingStore.clear();
        pressPingKey();
        assertEquals(farther.method_5628(), onlyPing().trackedEntityId());

        ClientPingStore.clear();
        // farther lies 9 blocks out, beyond a reach of 5, so nothing is pinged; the message is the
        // third on the action bar after two "Item pinged".
        SelectConfigManager.get().maxPingDistance = 5;
        pressPingKey();
        assertTrue(ClientPingStore.all().isEmpty());
        assertEquals("No item to ping here", actionBar().get(2));

        farther.discard();
        SelectConfigManager.get().maxPingDistance = 96;
        // A stack at dz 13 is well inside the 96-block reach, yet at this flatter pitch it is
        // expected to stay unpinged.
        player.pitch = 6.5F;
        drop("stone", 1, 0, 13);
        pressPingKey();
        assertTrue(ClientPingStore.all().isEmpty());
    }

    @Test
    void clientStoreFollowsServerCreatesAndRemoves() {
        class_1542 item = drop("iron_ingot", 5, 1.5, 2);
        UUID first = UUID.randomUUID();
        serverSendsCreate(first, item, item.method_5628(), 40, 400);
        ClientItemPing ping = onlyPing();
        assertEquals(first, ping.pingId());
        assertEquals(new class_243(x + 1.5, 64.35, 2).toString(), ping.position().toString());
        assertEquals("minecraft:overworld", ping.worldId());
        assertEquals(5, ping.stack().method_7947());
        assertEquals(item.method_6983().method_7909(), ping.stack().method_7909());
        assertEquals(40, ping.createdTick());
        assertEquals(400, ping.ttlTicks());

        UUID second = UUID.randomUUID();
        // A second create tracking the same entity id replaces the first, leaving one ping.
        serverSendsCreate(second, item, item.method_5628(), 41, 400);
        assertEquals(second, onlyPing().pingId());
        UUID untracked = UUID.randomUUID();
        // A create with tracked id -1 does not replace the ping on the item, so two pings are
        // kept.
        serverSendsCreate(untracked, item, -1, 41, 400);
        assertEquals(2, ClientPingStore.all().size());
        // A server remove sent to this player takes out only the matching ping.
        SelectNetworking.sendSyncRemove(CLIENT.connection.player, second);
        assertEquals(untracked, onlyPing().pingId());
    }

    @Test
    void clientExpiresByWorldTimeAndHoldsTimeWhilePausedInSingleplayer() {
        class_1542 item = drop("stone", 1, 0, 2);
        ExampleHost.WORLD.setTime(299);
        // Created at 100 with a ttl of 200, the ping is due at 300: it survives the tick at 299
        // and goes at 300.
        serverSendsCreate(UUID.randomUUID(), item, -1, 100, 200);
        ExampleHost.clientTick();
        assertEquals(1, ClientPingStore.all().size());
        ExampleHost.WORLD.setTime(300);
        ExampleHost.clientTick();
        assertTrue(ClientPingStore.all().isEmpty());

        CLIENT.integratedServer = true;
        serverSendsCreate(UUID.randomUUID(), item, -1, 300, 200);
        // With integratedServer set and a class_433 in field_1755, the jump to 900 (past 300 +
        // 200) must not expire the ping; it goes on the first tick after field_1755 is cleared.
        CLIENT.field_1755 = new class_433();
        ExampleHost.WORLD.setTime(900);
        ExampleHost.clientTick();
        assertEquals(1, ClientPingStore.all().size());
        CLIENT.field_1755 = null;
        ExampleHost.clientTick();
        assertTrue(ClientPingStore.all().isEmpty());
    }

    @Test
    void clientDropsPingOfGoneItemUnlessMergedStackIsNear() {
        class_1542 merged = drop("emerald", 3, 0, 2);
        class_1542 lost = drop("emerald", 3, 3, 2);
        UUID mergedPing = UUID.randomUUID();
        serverSendsCreate(mergedPing, merged, merged.method_5628(), ExampleHost.WORLD.getTime(), 400);
        serverSendsCreate(UUID.randomUUID(), lost, lost.method_5628(), ExampleHost.WORLD.getTime(), 400);
        merged.discard();
        lost.discard();
        // The 6-stack lies 0.5 blocks from merged and keeps its ping. The 2-stack sits exactly
        // where lost was, yet lost's ping still goes, so being close is not enough on its own; the
        // counts differ as well (6 is above 3, 2 is below).
        drop("emerald", 6, 0.4, 2.3);
        drop("emerald", 2, 3, 2);
        ExampleHost.clientTick();
        assertEquals(mergedPing, onlyPing().pingId());
    }
}
