/*
 * Shared setup for the ping tests. Before each test it copies every public SelectConfig default
 * into the live config object and clears field_1755, integratedServer and field_1690.field_1842.
 * It then joins a new player 100 blocks further along x, so drops left over from earlier tests sit
 * apart. Observers added during a test leave the server's player list afterwards. The helpers wrap
 * the host's drop, key press, HUD frame and inbox queries.
 */
package com.privelio.pingathing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.privelio.pingathing.client.ClientItemPing;
import com.privelio.pingathing.client.ClientPingStore;
import com.privelio.pingathing.config.SelectConfig;
import com.privelio.pingathing.config.SelectConfigManager;
import com.privelio.pingathing.network.SelectNetworking;
import com.privelio.pingathing.network.SelectNetworking.SyncPingCreatePayload;
import com.privelio.pingathing.network.SelectNetworking.SyncPingRemovePayload;

import example.ExampleHost;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Starts the mod once through the example host; each test then joins as a new player at its own spot. */
abstract class HostTestBase {
    static final class_310 CLIENT = class_310.method_1551();
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("pingathing.json");
    /**
     * configAtStart is also the run-once guard: it stays null until the first test class has
     * started the host, then holds the default file that start wrote.
     */
    static String configAtStart;
    /**
     * The counter is static and shared by every test class in the run, so no two tests reuse an x.
     */
    private static int spot;

    double x;
    class_310.Player player;
    private final List<class_3222> observers = new ArrayList<>();

    @BeforeAll
    static void startOnce() throws Exception {
        if (configAtStart == null) {
            // Deleting the file first makes start write defaults, which ServerPingTest compares
            // against new SelectConfig.
            Files.deleteIfExists(CONFIG);
            ExampleHost.start();
            configAtStart = Files.readString(CONFIG);
        }
    }

    @BeforeEach
    void joinFresh() throws IllegalAccessException {
        SelectConfig defaults = new SelectConfig();
        // Values are copied into the existing object rather than replacing it, so code holding
        // SelectConfigManager.get() sees the reset; getFields covers public fields only.
        for (Field field : SelectConfig.class.getFields()) {
            field.set(SelectConfigManager.get(), field.get(defaults));
        }
        CLIENT.field_1755 = null;
        CLIENT.integratedServer = false;
        CLIENT.field_1690.field_1842 = false;
        // The pre-increment makes the first test stand at x 100, the next at 200, and so on.
        x = 100 * ++spot;
        player = ExampleHost.join(x, 64, 0);
    }

    @AfterEach
    void leaveObservers() {
        ExampleHost.SERVER.method_3760().method_14571().removeAll(observers);
    }

    /** Another player on the server, beside this test's player. */
    class_3222 observer() {
        class_3222 other = ExampleHost.WORLD.spawn(new class_3222(ExampleHost.WORLD, UUID.randomUUID()));
        other.setPos(x, 64, 0);
        ExampleHost.SERVER.method_3760().method_14571().add(other);
        observers.add(other);
        return other;
    }

    class_1542 drop(String item, int count, double dx, double dz) {
        return ExampleHost.drop("minecraft:" + item + ":" + count + "@" + (x + dx) + ",64," + dz);
    }

    /** The server's create for this client, for a ping 0.35 above the item. */
    static void serverSendsCreate(UUID pingId, class_1542 item, int trackedId, long createdTick, long ttl) {
        // The owner is a fresh random UUID, never the test player's, and y is fixed at 64.35
        // whatever the drop's own height.
        SelectNetworking.sendSyncCreate(CLIENT.connection.player, pingId, UUID.randomUUID(), "minecraft:overworld",
                new class_243(item.method_23317(), 64.35, item.method_23321()), item.method_6983(), trackedId, createdTick, ttl);
    }

    void pressPingKey() {
        // The tick must run while the button is down; releasing it afterwards leaves the next
        // press starting from up.
        ExampleHost.middleMouse(true);
        ExampleHost.clientTick();
        ExampleHost.middleMouse(false);
    }

    List<String> actionBar() {
        return player.actionBar.stream().map(class_2561::getString).toList();
    }

    static long creates(class_3222 target, UUID pingId) {
        return target.inbox.stream().filter(p -> p instanceof SyncPingCreatePayload c && c.pingId().equals(pingId)).count();
    }

    static long removes(class_3222 target, UUID pingId) {
        return target.inbox.stream().filter(p -> p instanceof SyncPingRemovePayload r && r.pingId().equals(pingId)).count();
    }

    static ClientItemPing onlyPing() {
        // The size is checked first so the returned ping is the only one, not an arbitrary pick.
        assertEquals(1, ClientPingStore.all().size());
        return ClientPingStore.all().iterator().next();
    }

    static List<class_332.Draw> draws(String kind) {
        // Each call renders a new frame, so the draws reflect the config as it is at that moment.
        return ExampleHost.drawHud().draws.stream().filter(d -> d.kind().equals(kind)).toList();
    }
}
