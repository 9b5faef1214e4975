/*
 * Client entry point that wires ping input, networking, chat relay and rendering. At the end of
 * each client tick it prunes ClientPingStore and turns key presses into pings on the item entity
 * at or near the crosshair; when pingItemKey is null, it uses raw middle-mouse presses instead. A
 * new ping is stored locally, sent to the server if the server accepts the request payload, and
 * relayed through chat when the relay fallback is on in multiplayer. Server sync payloads and
 * relay chat lines feed the same store, which is cleared on disconnect.
 */
package com.privelio.pingathing.client;

import com.privelio.pingathing.PingAThing;
import com.privelio.pingathing.client.render.PingHudOverlay;
import com.privelio.pingathing.client.render.PingWorldRenderer;
import com.privelio.pingathing.client.sync.ClientRelaySync;
import com.privelio.pingathing.config.SelectConfig;
import com.privelio.pingathing.config.SelectConfigManager;
import com.privelio.pingathing.network.SelectNetworking;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3966;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class PingAThingClient implements ClientModInitializer {
	private static class_304 pingItemKey;
	/**
	 * Middle-button state from the previous poll, so holding the button fires only on the press
	 * edge, not every tick.
	 */
	private static boolean lastMiddleMouseDown;

	@Override
	public void onInitializeClient() {
		class_304 keyBinding = createPingKeyBinding();
		if (keyBinding != null) {
			pingItemKey = KeyBindingHelper.registerKeyBinding(keyBinding);
		} else {
			PingAThing.LOGGER.error("PingAThing: keybind registration failed for this Minecraft patch; ping key disabled");
		}
		// Payload types must be registered before registerNetworkHandlers adds receivers for their
		// IDs.
		SelectNetworking.registerPayloadTypes();
		registerNetworkHandlers();
		registerMessageRelayHandlers();
		registerTickInput();
		PingWorldRenderer.register();
		PingHudOverlay.register();

		// Pings and relay state belong to one connection; clearing them keeps markers from
		// carrying over to the next server or world.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			ClientPingStore.clear();
			ClientRelaySync.clearSessionState();
		});
	}

	private static class_304 createPingKeyBinding() {
		return new class_304(
				"key.pingathing.ping_item",
				class_3675.class_307.field_1672,
				GLFW.GLFW_MOUSE_BUTTON_MIDDLE,
				class_304.class_11900.field_62557
		);
	}

	private static void registerTickInput() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Pruning needs a loaded world because removeInvalid resolves entities in it; input
			// handling below still runs without one.
			if (client.field_1687 != null) {
				long tick = ClientTimeCompat.currentWorldTick(client);
				ClientPingStore.removeExpired(tick);
				ClientPingStore.removeInvalid(client.field_1687);
			}

			// Without a registered key binding, poll the middle mouse button directly
			if (pingItemKey == null) {
				if (client.method_22683() != null) {
					long handle = client.method_22683().method_4490();
					boolean middleDown = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_MIDDLE) == GLFW.GLFW_PRESS;
					if (middleDown && !lastMiddleMouseDown) {
						trySendPing(client);
					}
					lastMiddleMouseDown = middleDown;
				}
				return;
			}

			// Loops until method_1436 returns false, sending one ping per true result, so several
			// queued presses each produce a ping.
			while (pingItemKey.method_1436()) {
				trySendPing(client);
			}
		});
	}

	private static void trySendPing(class_310 client) {
		if (client.field_1724 == null || client.field_1687 == null) {
			return;
		}

		class_1542 itemEntity = findTargetItem(client);
		if (itemEntity == null) {
			client.field_1724.method_7353(class_2561.method_43471("pingathing.ping.no_target"), true);
			return;
		}

		// With neither the server channel nor the relay fallback there is no way to share the
		// ping, so nothing is stored and only the unsupported-server message appears.
		boolean canUseNetwork = ClientPlayNetworking.canSend(SelectNetworking.RequestItemPingPayload.ID);
		boolean relayEnabled = SelectConfigManager.get().enableClientRelayFallback;
		if (!canUseNetwork && !relayEnabled) {
			client.field_1724.method_7353(class_2561.method_43471("pingathing.ping.unsupported_server"), true);
			return;
		}

		// The id is created here and also sent to the server, linking any server-side ping to this
		// local one. The position sits 0.35 above the entity, matching the offset ClientPingStore
		// uses for merge candidates.
		UUID pingId = UUID.randomUUID();
		ClientItemPing localPing = new ClientItemPing(
				pingId,
				client.field_1724.method_5667(),
				client.field_1687.method_27983().method_29177().toString(),
				new class_243(itemEntity.method_23317(), itemEntity.method_23318() + 0.35, itemEntity.method_23321()),
				itemEntity.method_6983().method_7972(),
				itemEntity.method_5628(),
				ClientTimeCompat.currentWorldTick(client),
				SelectConfigManager.get().pingTtlTicks()
		);
		// Stored before any send, so the marker shows at once, even if only the relay is used.
		ClientPingStore.upsert(localPing);

		if (canUseNetwork) {
			ClientPlayNetworking.send(new SelectNetworking.RequestItemPingPayload(itemEntity.method_5628(), pingId));
		}
		// Plain singleplayer skips the relay, since isEffectivelyMultiplayer is false there and no
		// other player would read the line.
		if (relayEnabled && ClientSessionCompat.isEffectivelyMultiplayer(client)) {
			ClientRelaySync.sendRelayCreate(client, localPing);
		}
		client.field_1724.method_7353(class_2561.method_43471("pingathing.ping.created"), true);
	}

	/**
	 * Prefers the entity the crosshair already hits. Otherwise it searches item entities in a box
	 * swept along the look vector, with the range capped at 12 (maxPingDistance 32 → 12, 8 → 8).
	 * Among entities passing isNearCrosshair, it picks the one nearest the player.
	 */
	private static class_1542 findTargetItem(class_310 client) {
		if (client.field_1765 instanceof class_3966 entityHitResult
				&& entityHitResult.method_17782() instanceof class_1542 itemEntity
				&& itemEntity.method_5805()) {
			return itemEntity;
		}

		if (client.field_1724 == null || client.field_1687 == null) {
			return null;
		}

		SelectConfig cfg = SelectConfigManager.get();
		class_243 origin = client.field_1724.method_5836(1.0F);
		class_243 look = client.field_1724.method_5828(1.0F).method_1029();
		double maxDistance = Math.min(cfg.maxPingDistance, 12.0);
		class_243 end = origin.method_1019(look.method_1021(maxDistance));
		class_238 searchBox = client.field_1724.method_5829()
				.method_18804(look.method_1021(maxDistance))
				.method_1014(2.0);

		List<class_1542> candidates = client.field_1687.method_8390(class_1542.class, searchBox, class_1297::method_5805);

		return candidates.stream()
				.filter(item -> isNearCrosshair(origin, end, item))
				.min(Comparator.comparingDouble(item -> item.method_5858(client.field_1724)))
				.orElse(null);
	}

	/**
	 * Projects a point 0.1 above the item onto the eye-to-end segment, where 0 is the eye and 1
	 * the end. Points outside that range are rejected, and the perpendicular gap must be at most
	 * 1.35 blocks. For example, an item 6 blocks ahead on a 12-block ray gives a projection of
	 * 0.5.
	 */
	private static boolean isNearCrosshair(class_243 origin, class_243 end, class_1542 itemEntity) {
		class_243 itemPos = new class_243(itemEntity.method_23317(), itemEntity.method_23318() + 0.1, itemEntity.method_23321());

		class_243 line = end.method_1020(origin);
		double lengthSq = line.method_1027();
		// A near-zero segment length would make the projection divide by almost zero.
		if (lengthSq <= 1.0E-6) {
			return false;
		}

		// Closest point on the view segment to the item
		double projection = itemPos.method_1020(origin).method_1026(line) / lengthSq;
		if (projection < 0.0 || projection > 1.0) {
			return false;
		}

		class_243 closestPoint = origin.method_1019(line.method_1021(projection));
		double maxOffset = 1.35;
		return closestPoint.method_1025(itemPos) <= maxOffset * maxOffset;
	}

	private static void registerMessageRelayHandlers() {
		// Returning false from an ALLOW callback hides the message, so relay lines are consumed
		// instead of shown, while other messages pass through.
		ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, timestamp) -> !applyRelayMessage(message));
		ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !applyRelayMessage(message));
	}

	/**
	 * Returns true for any text containing the prefix, even when parseChatLine rejects it, so
	 * malformed relay lines are hidden too. Parsed pings are dropped while no local player exists.
	 */
	private static boolean applyRelayMessage(class_2561 message) {
		String text = message.getString();
		String prefix = SelectConfigManager.get().relayChatPrefix;
		if (!text.contains(prefix)) {
			return false;
		}

		ClientRelaySync.parseChatLine(text).ifPresent((parsed) -> {
			class_310 client = class_310.method_1551();
			if (client.field_1724 == null) {
				return;
			}

			ClientItemPing ping = new ClientItemPing(
					parsed.pingId(),
					parsed.ownerUuid(),
					parsed.worldId(),
					parsed.position(),
					parsed.stack(),
					parsed.trackedEntityId(),
					parsed.createdTick(),
					parsed.ttlTicks()
			);
			ClientPingStore.upsert(ping);
		});
		return true;
	}

	private static void registerNetworkHandlers() {
		ClientPlayNetworking.registerGlobalReceiver(SelectNetworking.SyncPingCreatePayload.ID, (payload, context) -> {
			// Stores are updated through execute on the client thread, the same thread on which
			// the tick handler prunes the unsynchronized map.
			context.client().execute(() -> {
				ClientItemPing ping = new ClientItemPing(
						payload.pingId(),
						payload.ownerUuid(),
						payload.worldId(),
						new class_243(payload.x(), payload.y(), payload.z()),
						payload.stack(),
						payload.trackedEntityId(),
						payload.createdTick(),
						payload.ttlTicks()
				);
				ClientPingStore.upsert(ping);
			});
		});

		ClientPlayNetworking.registerGlobalReceiver(SelectNetworking.SyncPingRemovePayload.ID, (payload, context) -> {
			context.client().execute(() -> ClientPingStore.remove(payload.pingId()));
		});
	}
}
