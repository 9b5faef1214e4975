/*
 * Runs the mod without the game. start reads fabric.mod.json and calls every main entrypoint, then
 * every client one, at most once per run. join puts a server player and a client player sharing
 * one UUID into the single overworld, disconnecting any earlier player first. drop, middleMouse,
 * clientTick and drawHud feed the registered events. main chains these into a sample run that
 * prints the action bar, chat, store, a HUD frame, the settings screen and the saved config.
 */
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privelio.pingathing.client.ClientItemPing;
import com.privelio.pingathing.client.ClientPingStore;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3966;
import net.minecraft.class_5321;
import net.minecraft.class_642;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

import org.lwjgl.glfw.GLFW;

/**
 * Example host, a stand-in for the game itself: it starts the mod from fabric.mod.json as the game
 * does, keeps one server world with the client joined to it, and drives input, ticks and HUD frames.
 */
public final class ExampleHost {
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static final class_3218 WORLD = new class_3218(SERVER, new class_5321<>(class_2960.method_60655("minecraft", "overworld")));
    private static boolean started;

    static {
        SERVER.method_3738().add(WORLD);
    }

    private ExampleHost() {
    }

    /** Creates each class that fabric.mod.json names under the entrypoint. */
    public static List<Object> entrypoints(String name) throws ReflectiveOperationException {
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        List<Object> created = new ArrayList<>();
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(name)) {
            created.add(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance());
        }
        return created;
    }

    /** Starts the mod once per run: the main entrypoints, then the client ones. */
    public static synchronized void start() throws ReflectiveOperationException {
        if (started) {
            return;
        }
        started = true;
        for (Object main : entrypoints("main")) {
            ((ModInitializer) main).onInitialize();
        }
        for (Object client : entrypoints("client")) {
            ((ClientModInitializer) client).onInitializeClient();
        }
    }

    /** Joins the server as a new player standing at x, y, z and looking towards +Z; a server-side twin shares its UUID. */
    public static class_310.Player join(double x, double y, double z) {
        class_310 client = class_310.method_1551();
        if (client.connection != null) {
            disconnect();
        }
        class_3222 twin = WORLD.spawn(new class_3222(WORLD, UUID.randomUUID()));
        twin.setPos(x, y, z);
        SERVER.method_3760().method_14571().add(twin);
        class_310.NetworkHandler connection = new class_310.NetworkHandler(twin);
        connection.channels.addAll(ServerPlayNetworking.RECEIVERS.keySet());
        client.connection = connection;
        client.serverEntry = new class_642(false);
        client.field_1687 = WORLD;
        client.field_1724 = new class_310.Player(WORLD, twin.method_5667(), connection);
        client.field_1724.setPos(x, y, z);
        client.field_1773.method_19418().focused = client.field_1724;
        return client.field_1724;
    }

    public static void disconnect() {
        class_310 client = class_310.method_1551();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.connection, client);
        SERVER.method_3760().method_14571().remove(client.connection.player);
        client.connection.player.discard();
        client.connection = null;
        client.serverEntry = null;
        client.field_1724 = null;
        client.field_1687 = null;
        client.field_1765 = null;
    }

    /** Drops a stack given as id:count@x,y,z, for example minecraft:diamond:8@0,64,3. */
    public static class_1542 drop(String spec) {
        int at = spec.indexOf('@');
        int colon = spec.lastIndexOf(':', at);
        String[] pos = spec.substring(at + 1).split(",");
        class_1799 stack = new class_1799(class_1792.register(spec.substring(0, colon)), Integer.parseInt(spec.substring(colon + 1, at)));
        return WORLD.spawn(new class_1542(WORLD, stack, Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2])));
    }

    /** Middle mouse button down or up, as the game's input reports it. */
    public static void middleMouse(boolean down) {
        class_304.onInput(class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, down);
    }

    public static void clientTick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
    }

    public static class_332 drawHud() {
        class_332 context = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
        return context;
    }

    private static void printStore(String when) {
        System.out.println("client store " + when + ": " + ClientPingStore.all().size() + " ping(s)");
        for (ClientItemPing ping : ClientPingStore.all()) {
            System.out.println("  " + ping.stack() + " at " + ping.position() + ", created tick " + ping.createdTick() + ", ttl " + ping.ttlTicks());
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        List<class_1542> items = new ArrayList<>();
        for (String spec : args.length > 0 ? args : new String[] {"minecraft:diamond:8@0,64,3", "minecraft:apple:3@1.5,64,6"}) {
            items.add(drop(spec));
        }
        class_310 client = class_310.method_1551();
        class_310.Player player = join(0, 64, 0);

        client.field_1765 = new class_3966(items.get(0));
        middleMouse(true);
        clientTick();
        middleMouse(false);
        SERVER.tick();
        player.actionBar.forEach(line -> System.out.println("action bar: " + line));
        player.field_3944.sent.forEach(line -> System.out.println("chat sent: " + line));
        player.chat.forEach(line -> System.out.println("chat shown: " + line));
        printStore("after the ping");

        System.out.println("HUD frame:");
        for (class_332.Draw draw : drawHud().draws) {
            System.out.printf("  %-7s %-40s (%.1f, %.1f)-(%.1f, %.1f)%n", draw.kind(), draw.what(), draw.x1(), draw.y1(), draw.x2(), draw.y2());
        }

        long ttl = ClientPingStore.all().stream().mapToLong(ClientItemPing::ttlTicks).max().orElse(0);
        WORLD.setTime(WORLD.getTime() + ttl);
        System.out.println("world advanced by " + ttl + " ticks to tick " + WORLD.getTime());
        clientTick();
        SERVER.tick();
        printStore("after the ping duration");

        ModMenuApi modMenu = (ModMenuApi) entrypoints("modmenu").get(0);
        ConfigBuilder.Screen screen = (ConfigBuilder.Screen) modMenu.getModConfigScreenFactory().create(null);
        System.out.println("settings screen: " + screen.title.getString());
        for (ConfigCategory category : screen.categories) {
            System.out.println("  [" + category.name.getString() + "]");
            category.entries.forEach(entry -> System.out.println("    " + entry));
        }
        System.out.println("saved: " + screen.save());
        System.out.println(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("pingathing.json")));

        disconnect();
        printStore("after disconnect");
    }
}
