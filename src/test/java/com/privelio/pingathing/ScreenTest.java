/*
 * Checks what the HUD draws. Tests make pings with the server-create helper, render a frame
 * through ExampleHost.drawHud and read the recorded class_332.Draw entries by kind ("item",
 * "text", "texture", "fill") and by their boxes x1, y1, x2, y2. Covered are the marker at the
 * ping's place, its scaling with distance, indicators at the screen edges, spacing of crowded
 * markers, the count shown, the HUD list with its config switches, and the settings screen from
 * the modmenu entrypoint saved to the config file.
 */
package com.privelio.pingathing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privelio.pingathing.client.ClientPingStore;
import com.privelio.pingathing.config.SelectConfig;
import com.privelio.pingathing.config.SelectConfigManager;
import com.terraformersmc.modmenu.api.ModMenuApi;

import example.ExampleHost;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import net.minecraft.class_1542;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

class ScreenTest extends HostTestBase {
    /**
     * Creates a ping on the new drop at the current world time with a ttl of 400, tracking the
     * drop's entity id, without a key press or server request.
     */
    private class_1542 pingAt(String item, int count, double dx, double dz) {
        class_1542 dropped = drop(item, count, dx, dz);
        serverSendsCreate(UUID.randomUUID(), dropped, dropped.method_5628(), ExampleHost.WORLD.getTime(), 400);
        return dropped;
    }

    private static List<String> texts() {
        return draws("text").stream().map(class_332.Draw::what).toList();
    }

    /**
     * Boxes count as overlapping only when both ranges overlap strictly: a = (0,0,10,10) and b =
     * (10,0,20,10) share only an edge, since 10 < 10 is false, so they pass.
     */
    private static void assertApart(List<class_332.Draw> boxes, int expected) {
        assertEquals(expected, boxes.size());
        for (int i = 0; i < boxes.size(); i++) {
            for (int j = i + 1; j < boxes.size(); j++) {
                class_332.Draw a = boxes.get(i);
                class_332.Draw b = boxes.get(j);
                assertFalse(a.x1() < b.x2() && b.x1() < a.x2() && a.y1() < b.y2() && b.y1() < a.y2(), a + " overlaps " + b);
            }
        }
    }

    @Test
    void markerShowsIconCountDistanceAndOwnerHeadWhereProjected() {
        SelectConfigManager.get().showHudList = false;
        pingAt("diamond", 8, 0, 5);
        List<class_332.Draw> all = ExampleHost.drawHud().draws;
        assertEquals(List.of("8 Diamond"), draws("item").stream().map(class_332.Draw::what).toList());
        // "x8" is the stack count and "5m" the distance to the ping at dz 5.
        assertEquals(List.of("x8", "5m"), texts());
        assertEquals(2, draws("texture").size());
        double left = all.stream().mapToDouble(class_332.Draw::x1).min().orElseThrow();
        double right = all.stream().mapToDouble(class_332.Draw::x2).max().orElseThrow();
        // The ping is straight ahead, so the middle of all draws must sit at 240, which is half
        // the 480 right edge used in the indicator test.
        assertEquals(240, (left + right) / 2, 0.5);

        SelectConfigManager.get().playerHeadDisplayMode = SelectConfig.PlayerHeadDisplayMode.OFF;
        assertTrue(draws("texture").isEmpty());
        SelectConfigManager.get().playerHeadDisplayMode = SelectConfig.PlayerHeadDisplayMode.MULTIPLAYER_ONLY;
        // MULTIPLAYER_ONLY still shows the two textures because integratedServer is false here.
        assertEquals(2, draws("texture").size());
        SelectConfigManager.get().showWorldIcon = false;
        // With both showWorldIcon and showHudList off, the frame is empty.
        assertTrue(ExampleHost.drawHud().draws.isEmpty());
    }

    @Test
    void markerShrinksFromEightToFortyBlocks() {
        SelectConfigManager.get().showHudList = false;
        pingAt("stone", 1, 0, 6);
        pingAt("stone", 1, 0, 24);
        pingAt("stone", 1, 0, 50);
        // Widths are rounded to one decimal. The expected 16.0, 12.8 and 9.6 fit a scale falling
        // from 1.0 at 8 blocks to 0.6 at 40 and held beyond that: 24 blocks is halfway, so 16 ×
        // 0.8 = 12.8; 6 stays at 16, and 50 stops at 16 × 0.6 = 9.6.
        List<Double> widths = draws("item").stream().map(d -> (double) Math.round((d.x2() - d.x1()) * 10) / 10).toList();
        assertEquals(List.of(16.0, 12.8, 9.6), widths);
    }

    @Test
    void edgeIndicatorsPointTowardsPingsBehindOrOffScreen() {
        SelectConfigManager.get().showHudList = false;
        // Pings behind the player at dx -5 and dx 5 end up at opposite edges, beyond x 400 or
        // before x 80.
        pingAt("stone", 1, -5, -1);
        assertTrue(draws("item").get(0).x1() > 400);
        ClientPingStore.clear();
        pingAt("stone", 1, 5, -1);
        assertTrue(draws("item").get(0).x2() < 80);
        ClientPingStore.clear();
        // Far to the side but in front (dz 2), the indicator must stay inside the right edge at
        // 480.
        pingAt("stone", 1, -40, 2);
        class_332.Draw item = draws("item").get(0);
        assertTrue(item.x1() > 400 && item.x2() <= 480);
    }

    @Test
    void crowdedMarkersAndIndicatorsDoNotOverlapAndAtMostEightDraw() {
        SelectConfigManager.get().showHudList = false;
        for (int i = 0; i < 3; i++) {
            pingAt("stone", 1, 0, 6);
            pingAt("stone", 1, 0, -6);
        }
        // Only 16-tall item draws are full-size markers. Each box is stretched 13 down so the
        // space beneath the icon is checked too, and exactly three of six pings get one.
        assertApart(draws("item").stream().filter(d -> d.y2() - d.y1() == 16)
                .map(d -> new class_332.Draw("marker", d.what(), d.x1(), d.y1(), d.x2(), d.y2() + 13, 0)).toList(), 3);
        // The three fills of colour 0x90000000 must not overlap either.
        assertApart(draws("fill").stream().filter(d -> d.color() == 0x90000000).toList(), 3);
        for (int i = 0; i < 4; i++) {
            pingAt("stone", 1, 0, 6);
        }
        // With ten pings, item draws stop at eight.
        assertEquals(8, draws("item").size());
    }

    @Test
    void displayedCountFollowsTrackedOrMergedStackUnlessTwoPingsCompete() {
        SelectConfigManager.get().showHudList = false;
        class_1542 item = pingAt("emerald", 3, 0, 4);
        // Changing the live stack's count changes the count shown.
        item.method_6983().setCount(5);
        assertTrue(texts().contains("x5"));
        item.discard();
        // After the tracked item is gone, a 9-stack 0.3 blocks away supplies the count.
        drop("emerald", 9, 0.3, 4);
        assertTrue(texts().contains("x9"));
        // Once a second ping sits next to the same stack, each shows its own count (x2 and x3)
        // instead of x9.
        pingAt("emerald", 2, 0, 4.5);
        assertEquals(List.of("x2", "x3"), texts().stream().filter(t -> t.startsWith("x")).sorted().toList());
    }

    @Test
    void hudListShowsNearestPingsAndHonoursShowHudList() {
        SelectConfigManager.get().showWorldIcon = false;
        pingAt("apple", 1, 0, 6);
        pingAt("diamond", 1, 0, 3);
        // The list has a heading, then nearest first.
        assertEquals(List.of("Pings", "Diamond - 3m", "Apple - 6m"), texts());
        for (int i = 0; i < 5; i++) {
            pingAt("stone", 1, 0, 10 + i);
        }
        // Seven pings give seven texts, the heading plus six rows.
        assertEquals(7, texts().size());

        SelectConfigManager.get().showWorldIcon = true;
        SelectConfigManager.get().showHudList = false;
        assertFalse(texts().contains("Pings"));
        assertTrue(texts().stream().noneMatch(t -> t.contains(" - ")));
        // All seven markers draw, below the cap of eight.
        assertEquals(7, draws("item").size());
        // field_1842 set to true empties the frame.
        CLIENT.field_1690.field_1842 = true;
        assertTrue(ExampleHost.drawHud().draws.isEmpty());
    }

    @Test
    void settingsScreenShowsEverySettingAndSavesTheFile() throws Exception {
        ModMenuApi modMenu = (ModMenuApi) ExampleHost.entrypoints("modmenu").get(0);
        ConfigBuilder.Screen screen = (ConfigBuilder.Screen) modMenu.getModConfigScreenFactory().create(null);
        assertEquals(List.of("General", "Sync"), screen.categories.stream().map(c -> c.name.getString()).toList());
        List<ConfigEntryBuilder.Field<?>> entries = new ArrayList<>();
        screen.categories.forEach(c -> entries.addAll(c.entries));
        SelectConfig d = new SelectConfig();
        // Eleven entries across both categories, in this order, each with its SelectConfig
        // default.
        assertEquals(List.of(d.showWorldIcon, d.playerHeadDisplayMode, d.showHudList, d.pingDurationSeconds, d.maxPingDistance,
                d.maxPingsPerPlayer, d.pingCooldownMs, d.enableClientRelayFallback, d.relayChatPrefix, d.relayCompactPayload,
                d.relayAcceptLegacyV1), entries.stream().map(e -> e.defaultValue).toList());
        // Entries 3 to 6 give min and max: duration 1 to 600, distance 4 to 256, pings per player
        // 1 to 16, cooldown 0 to 10000.
        assertEquals(List.of(1, 600, 4, 256, 1, 16, 0, 10000), entries.subList(3, 7).stream().flatMap(e -> List.of(e.min, e.max).stream()).toList());
        // Entry names are expected as resolved text, never a raw key beginning "pingathing.".
        assertTrue(entries.stream().map(e -> e.name.getString()).noneMatch(n -> n.startsWith("pingathing.")));

        @SuppressWarnings("unchecked")
        ConfigEntryBuilder.Field<Integer> distance = (ConfigEntryBuilder.Field<Integer>) entries.get(4);
        @SuppressWarnings("unchecked")
        ConfigEntryBuilder.Field<String> prefix = (ConfigEntryBuilder.Field<String>) entries.get(8);
        distance.value = 300;
        // 300 is above the distance maximum of 256, so save refuses.
        assertFalse(screen.save());
        distance.value = 64;
        prefix.value = "  ";
        // A blank prefix is accepted and written out as "[SM_PING]", as the loader does with a
        // blank value.
        assertTrue(screen.save());
        JsonObject saved = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertEquals(64, saved.get("maxPingDistance").getAsInt());
        assertEquals("[SM_PING]", saved.get("relayChatPrefix").getAsString());
    }
}
