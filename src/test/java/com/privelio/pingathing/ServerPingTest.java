/*
 * Covers the server half and the config file. Requests go straight to the mod's receiver through
 * ServerPlayNetworking.receive as a RequestItemPingPayload of entity id and a fresh ping id.
 * Results are read from each observer's inbox of create and remove payloads. The config tests
 * check the default file, migration of pingTtlTicks, clamping of out-of-range values, and keeping
 * the last good values when the file cannot be read.
 */
package com.privelio.pingathing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.privelio.pingathing.client.ClientPingStore;
import com.privelio.pingathing.config.SelectConfig;
import com.privelio.pingathing.config.SelectConfigManager;
import com.privelio.pingathing.network.SelectNetworking.RequestItemPingPayload;
import com.privelio.pingathing.network.SelectNetworking.SyncPingCreatePayload;
import com.privelio.pingathing.network.SelectNetworking.SyncPingRemovePayload;

import example.ExampleHost;

import java.nio.file.Files;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class ServerPingTest extends HostTestBase {
    /**
     * The caller picks the ping id, so the tests can match the payloads that come back.
     */
    private static UUID request(class_3222 asker, class_1297 item) {
        UUID pingId = UUID.randomUUID();
        ServerPlayNetworking.receive(asker, new RequestItemPingPayload(item.method_5628(), pingId));
        return pingId;
    }

    @Test
    void startWritesDefaultConfigWhenMissing() {
        // The file written by start when none existed must equal the Gson tree of a new
        // SelectConfig.
        assertEquals(new Gson().toJsonTree(new SelectConfig()), JsonParser.parseString(configAtStart));
    }

    @Test
    void loadMigratesLegacyTtlAndNormalizes() throws Exception {
        try {
            // 90 ticks at 20 per second is 4.5 seconds, expected as 5. Distance 2 rises to the
            // minimum 4, 0 pings to 1, a cooldown of -5 to 0, a null head mode to BOTH, and a
            // blank prefix to "[SM_PING]".
            Files.writeString(CONFIG, "{\"pingTtlTicks\": 90, \"maxPingDistance\": 2, \"maxPingsPerPlayer\": 0,"
                    + " \"pingCooldownMs\": -5, \"playerHeadDisplayMode\": null, \"relayChatPrefix\": \"  \"}");
            SelectConfigManager.load();
            SelectConfig cfg = SelectConfigManager.get();
            assertEquals(5, cfg.pingDurationSeconds);
            assertEquals(4, cfg.maxPingDistance);
            assertEquals(1, cfg.maxPingsPerPlayer);
            assertEquals(0, cfg.pingCooldownMs);
            assertEquals(SelectConfig.PlayerHeadDisplayMode.BOTH, cfg.playerHeadDisplayMode);
            assertEquals("[SM_PING]", cfg.relayChatPrefix);

            // When both keys are present, pingDurationSeconds wins: 7 × 20 = 140 ticks.
            Files.writeString(CONFIG, "{\"pingTtlTicks\": 90, \"pingDurationSeconds\": 7}");
            SelectConfigManager.load();
            assertEquals(140, SelectConfigManager.get().pingTtlTicks());

            // An empty file, cut-off JSON and an array each leave the previous 140 in place.
            for (String broken : new String[] {"", "{\"maxPingDistance\": ", "[]"}) {
                Files.writeString(CONFIG, broken);
                SelectConfigManager.load();
                assertEquals(140, SelectConfigManager.get().pingTtlTicks());
            }
        } finally {
            // Restoring and reloading the start file keeps the changed values out of later tests.
            Files.writeString(CONFIG, configAtStart);
            SelectConfigManager.load();
        }
    }

    @Test
    void requestCreatesPingAboveItemForEveryPlayer() {
        class_3222 asker = observer();
        class_3222 other = observer();
        class_1542 item = drop("gold_ingot", 4, 0, 3);
        UUID pingId = request(asker, item);

        SyncPingCreatePayload create = (SyncPingCreatePayload) other.inbox.get(0);
        assertEquals(pingId, create.pingId());
        assertEquals(asker.method_5667(), create.ownerUuid());
        assertEquals(64.35, create.y(), 1e-9);
        assertEquals(item.method_5628(), create.trackedEntityId());
        assertEquals(4, create.stack().method_7947());
        assertEquals(1, creates(asker, pingId));
        // The joined test player is on the server's player list too, so the broadcast also reaches
        // ClientPingStore.
        assertTrue(ClientPingStore.all().stream().anyMatch(p -> p.pingId().equals(pingId)));
    }

    @Test
    void requestsPastCooldownDistanceOrLiveItemAreDropped() {
        class_3222 asker = observer();
        // dz 97 is one block past the 96 default reach, while dz 96 on the success line is
        // accepted, so the limit is inclusive.
        class_1542 tooFar = drop("stone", 1, 0, 97);
        class_1542 dead = drop("stone", 1, 0, 2);
        dead.discard();
        assertEquals(0, creates(asker, request(asker, tooFar)));
        assertEquals(0, creates(asker, request(asker, dead)));
        // A player is not an item and is refused.
        assertEquals(0, creates(asker, request(asker, observer())));

        // The refused requests above did not start the cooldown, since this one still succeeds.
        assertEquals(1, creates(asker, request(asker, drop("stone", 1, 0, 96))));
        class_1542 next = drop("stone", 1, 1, 2);
        // Immediately after a success, the default cooldown blocks the next request.
        assertEquals(0, creates(asker, request(asker, next)));
        SelectConfigManager.get().pingCooldownMs = 0;
        assertEquals(1, creates(asker, request(asker, next)));
    }

    @Test
    void oldestPingsOfThePlayerAreEvictedBeforeTheNewCreate() {
        // A zero cooldown lets the quick requests through, so only the per-player cap of 2 acts.
        SelectConfigManager.get().pingCooldownMs = 0;
        SelectConfigManager.get().maxPingsPerPlayer = 2;
        class_3222 asker = observer();
        class_3222 other = observer();
        UUID othersPing = request(other, drop("stone", 1, 0, 1));
        UUID first = request(asker, drop("stone", 1, 0, 2));
        UUID second = request(asker, drop("stone", 1, 0, 3));
        UUID third = request(asker, drop("stone", 1, 0, 4));

        int removeFirst = asker.inbox.indexOf(new SyncPingRemovePayload(first));
        int createThird = asker.inbox.indexOf(asker.inbox.stream().filter(p -> p instanceof SyncPingCreatePayload c && c.pingId().equals(third)).findFirst().orElseThrow());
        // The remove of the oldest ping must reach the asker before the create of the third. The
        // second ping stays, and the other player's ping is untouched because the cap counts per
        // owner.
        assertTrue(removeFirst >= 0 && removeFirst < createThird);
        assertEquals(0, removes(asker, second));
        assertEquals(0, removes(asker, othersPing));
    }

    @Test
    void pingExpiresAtItsDurationNotATickBefore() {
        SelectConfigManager.get().pingDurationSeconds = 10;
        class_3222 asker = observer();
        ExampleHost.WORLD.setTime(100);
        UUID pingId = request(asker, drop("stone", 1, 0, 2));
        ExampleHost.WORLD.setTime(298);
        // Ten seconds is 200 ticks, so the ping is due at 100 + 200 = 300; from 298 the first tick
        // must keep it and the second must remove it.
        ExampleHost.SERVER.tick();
        assertEquals(0, removes(asker, pingId));
        ExampleHost.SERVER.tick();
        assertEquals(1, removes(asker, pingId));
    }

    @Test
    void goneItemRemovesPingUnlessMergedStackIsNearUntilItExpires() {
        SelectConfigManager.get().pingCooldownMs = 0;
        class_3222 asker = observer();
        class_3222 other = observer();
        class_1542 merged = drop("emerald", 3, 0, 2);
        class_1542 lost = drop("emerald", 3, 3, 2);
        UUID mergedPing = request(asker, merged);
        UUID lostPing = request(asker, lost);
        merged.discard();
        lost.discard();
        // The 6-stack 0.5 blocks from merged keeps that ping. The 2-stack at lost's exact spot
        // does not save lost's ping.
        drop("emerald", 6, 0.4, 2.3);
        drop("emerald", 2, 3, 2);

        ExampleHost.SERVER.tick();
        assertEquals(0, removes(asker, mergedPing));
        assertEquals(1, removes(asker, lostPing));

        // Advancing by the full ttl ends even the kept ping, and the remove reaches every player.
        ExampleHost.WORLD.setTime(ExampleHost.WORLD.getTime() + SelectConfigManager.get().pingTtlTicks());
        ExampleHost.SERVER.tick();
        assertEquals(1, removes(asker, mergedPing));
        assertEquals(1, removes(other, mergedPing));
    }
}
