package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

/** Stand-in for Fabric API's client message events: a listener answering false hides the message. */
public final class ClientReceiveMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> (message, signedMessage, sender, params, timestamp) ->
            listeners.stream().allMatch(l -> l.allowReceiveChatMessage(message, signedMessage, sender, params, timestamp)));
    public static final Event<AllowGame> ALLOW_GAME = new Event<>(listeners -> (message, overlay) ->
            listeners.stream().allMatch(l -> l.allowReceiveGameMessage(message, overlay)));

    private ClientReceiveMessageEvents() {
    }

    public interface AllowChat {
        /**
         * signedMessage, sender and params are untyped here; Fabric API gives them the game's
         * signed message, profile and message parameter types.
         */
        boolean allowReceiveChatMessage(class_2561 message, Object signedMessage, Object sender, Object params, Instant receptionTimestamp);
    }

    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
