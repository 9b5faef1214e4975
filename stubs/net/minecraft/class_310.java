package net.minecraft;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/** Stand-in for the Minecraft client: one instance whose fields the host sets as the game would. */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public Player field_1724;
    public class_1937 field_1687;
    public class_437 field_1755;
    public HitResult field_1765;
    public final Options field_1690 = new Options();
    public final TextRenderer field_1772 = new TextRenderer();
    public final GameRenderer field_1773 = new GameRenderer();
    public final class_1041 window = new class_1041(480, 270);
    public NetworkHandler connection;
    public class_642 serverEntry;
    /** True while this client runs its own server (singleplayer, or a world opened to LAN). */
    public boolean integratedServer;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    public NetworkHandler method_1562() {
        return connection;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public boolean method_1496() {
        return integratedServer;
    }

    public boolean method_1542() {
        return integratedServer;
    }

    /** Runs the task now: the host calls from the client thread. */
    public void execute(Runnable task) {
        task.run();
    }

    /** The client's own player; messages to it are kept, overlay ones as action-bar lines. */
    public static class Player extends class_1297 {
        public final NetworkHandler field_3944;
        public final List<class_2561> chat = new ArrayList<>();
        public final List<class_2561> actionBar = new ArrayList<>();

        public Player(class_1937 world, UUID uuid, NetworkHandler handler) {
            super(world, uuid, 0.6, 1.8, 1.62);
            this.field_3944 = handler;
        }

        public void method_7353(class_2561 message, boolean overlay) {
            (overlay ? actionBar : chat).add(message);
        }
    }

    /** The client's end of the connection; player is its server-side twin. */
    public static class NetworkHandler {
        public final class_3222 player;
        /** The payload ids the server announced that it receives. */
        public final Set<class_8710.class_9154<?>> channels = new HashSet<>();
        public final List<String> sent = new ArrayList<>();

        public NetworkHandler(class_3222 player) {
            this.player = player;
        }

        /** Sends a chat line: the server hands it to every player, this client's own included. */
        public void method_45729(String line) {
            sent.add(line);
            class_2561 message = class_2561.method_43470(line);
            for (class_3222 target : players()) {
                if (target == player) {
                    receiveChat(message);
                } else {
                    target.inbox.add(message);
                }
            }
        }

        /** A chat message arriving from the server: shown unless an ALLOW_CHAT listener refuses it. */
        public void receiveChat(class_2561 message) {
            if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null, null, null, Instant.now())) {
                INSTANCE.field_1724.chat.add(message);
            }
        }

        /** A game (system) message arriving from the server: shown unless an ALLOW_GAME listener refuses it. */
        public void receiveGame(class_2561 message, boolean overlay) {
            if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) {
                INSTANCE.field_1724.method_7353(message, overlay);
            }
        }

        private List<class_3222> players() {
            return player.getServerWorld().method_8503().method_3760().method_14571();
        }

        public Collection<class_640> method_2880() {
            return players().stream().map(p -> new class_640(p.method_5667())).toList();
        }

        public class_640 method_2871(UUID uuid) {
            return method_2880().stream().filter(entry -> entry.uuid().equals(uuid)).findFirst().orElse(null);
        }
    }

    public static class Options {
        /** HUD hidden (F1). */
        public boolean field_1842;
        private final Option fov = new Option(70);

        public Option method_41808() {
            return fov;
        }
    }

    public static class Option {
        public Integer value;

        Option(Integer value) {
            this.value = value;
        }

        public Integer method_41753() {
            return value;
        }
    }

    /** Measures text as six pixels a character. */
    public static class TextRenderer {
        public int method_1727(String text) {
            return text.length() * 6;
        }

        public int method_27525(class_2561 text) {
            return method_1727(text.getString());
        }
    }

    public static class GameRenderer {
        private final class_4184 camera = new class_4184();

        public class_4184 method_19418() {
            return camera;
        }
    }
}
