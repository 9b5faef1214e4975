/*
 * Keeps the client's active pings in one static map keyed by ping id, filled through upsert by
 * local clicks, server sync and chat relay. On each client tick, removeExpired and removeInvalid
 * prune the map and return the ids they removed, while callers read it through all or
 * sortedByNearest. When a tracked item entity disappears, a live item entity of the same item
 * nearby, holding at least as many items, is taken as the stack it merged into. That keeps the
 * ping alive and can raise its displayed count.
 */
package com.privelio.pingathing.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public final class ClientPingStore {
	/**
	 * Radius in blocks around the ping point for merge lookups; distance checks compare against
	 * the square (0.75 → 0.5625) to avoid square roots.
	 */
	private static final double MERGE_SEARCH_RADIUS = 0.75;
	private static final double MERGE_SEARCH_RADIUS_SQ = MERGE_SEARCH_RADIUS * MERGE_SEARCH_RADIUS;
	private static final Map<UUID, ClientItemPing> PINGS = new HashMap<>();

	private ClientPingStore() {
	}

	/**
	 * Inserts or replaces by ping id. A new ping on an entity therefore evicts the older marker on
	 * it, while an update carrying the same pingId is excluded from the filter and simply
	 * overwritten by put. Untracked pings never evict others.
	 */
	public static void upsert(ClientItemPing ping) {
		if (ping.trackedEntityId() >= 0) {
			// Only one ping per tracked entity and world
			PINGS.entrySet().removeIf((entry) -> {
				ClientItemPing existing = entry.getValue();
				return !entry.getKey().equals(ping.pingId())
						&& existing.trackedEntityId() == ping.trackedEntityId()
						&& existing.worldId().equals(ping.worldId());
			});
		}
		PINGS.put(ping.pingId(), ping);
	}

	public static void remove(UUID pingId) {
		PINGS.remove(pingId);
	}

	public static void clear() {
		PINGS.clear();
	}

	/**
	 * Read-only view backed by the map, so it reflects later upserts and removals rather than
	 * being a snapshot.
	 */
	public static Collection<ClientItemPing> all() {
		return Collections.unmodifiableCollection(PINGS.values());
	}

	/**
	 * Returns a new list, detached from the map, ordered ascending by position().method_1028(x, y,
	 * z), so the first element is the nearest ping.
	 */
	public static Collection<ClientItemPing> sortedByNearest(double x, double y, double z) {
		return PINGS.values().stream()
				.sorted(Comparator.comparingDouble(ping -> ping.position().method_1028(x, y, z)))
				.toList();
	}

	/**
	 * A ping expires once elapsed ticks reach its ttl: created at 100 with ttl 200, it is removed
	 * at worldTime 300 or later. If worldTime is behind createdTick, the difference is negative
	 * and the ping stays.
	 */
	public static Set<UUID> removeExpired(long worldTime) {
		Set<UUID> removed = new HashSet<>();
		PINGS.entrySet().removeIf((entry) -> {
			ClientItemPing ping = entry.getValue();
			boolean expired = worldTime - ping.createdTick() >= ping.ttlTicks();
			if (expired) {
				removed.add(entry.getKey());
			}
			return expired;
		});
		return removed;
	}

	/**
	 * Only tracked pings in the given world are checked; untracked pings and pings from other
	 * worlds are always kept here. A ping counts as invalid when its id no longer resolves to a
	 * live, non-empty item entity, unless a merge replacement is found.
	 */
	public static Set<UUID> removeInvalid(class_1937 world) {
		String worldId = world.method_27983().method_29177().toString();
		Set<UUID> removed = new HashSet<>();
		PINGS.entrySet().removeIf((entry) -> {
			ClientItemPing ping = entry.getValue();
			if (ping.trackedEntityId() < 0 || !worldId.equals(ping.worldId())) {
				return false;
			}
			class_1297 tracked = world.method_8469(ping.trackedEntityId());
			boolean invalid = !(tracked instanceof class_1542 itemEntity) || (!itemEntity.method_5805() || itemEntity.method_6983().method_7960());
			// A vanished item may have merged into a nearby stack; keep the ping then
			if (invalid && hasNearbyMergedReplacement(world, ping)) {
				return false;
			}
			if (invalid) {
				removed.add(entry.getKey());
			}
			return invalid;
		});
		return removed;
	}

	/**
	 * Count shown for a ping. It uses the live tracked entity's count if that entity still holds
	 * the pinged item. Otherwise it uses the nearest merge replacement's count, never below the
	 * stored count. It falls back to the stored count when there is no replacement, or when
	 * another ping of the same item lies within the radius, since the merged stack cannot then be
	 * tied to one ping. Example: pinged 5, replacement holds 12 → 12.
	 */
	public static int resolveDisplayCount(class_1937 world, ClientItemPing ping) {
		class_1542 trackedEntity = resolveTrackedEntity(world, ping);
		if (trackedEntity != null) {
			return trackedEntity.method_6983().method_7947();
		}

		class_1542 mergedReplacement = findNearbyMergedReplacement(world, ping);
		if (mergedReplacement == null) {
			return ping.stack().method_7947();
		}

		if (hasCompetingNearbyPing(ping)) {
			return ping.stack().method_7947();
		}
		return Math.max(ping.stack().method_7947(), mergedReplacement.method_6983().method_7947());
	}

	/**
	 * Unlike removeInvalid, this also requires the same item as the pinged stack, so an entity id
	 * now holding another item falls through to the replacement search.
	 */
	private static class_1542 resolveTrackedEntity(class_1937 world, ClientItemPing ping) {
		if (ping.trackedEntityId() < 0) {
			return null;
		}
		class_1297 tracked = world.method_8469(ping.trackedEntityId());
		if (tracked instanceof class_1542 itemEntity
				&& itemEntity.method_5805()
				&& !itemEntity.method_6983().method_7960()
				&& itemEntity.method_6983().method_7909() == ping.stack().method_7909()) {
			return itemEntity;
		}
		return null;
	}

	private static boolean hasNearbyMergedReplacement(class_1937 world, ClientItemPing ping) {
		return findNearbyMergedReplacement(world, ping) != null;
	}

	private static class_1542 findNearbyMergedReplacement(class_1937 world, ClientItemPing ping) {
		class_243 pingPos = ping.position();
		// The box reaches the radius on every axis; isMergeCandidate then trims it to a sphere.
		// The closest candidate wins, measured from 0.35 above the entity, the same offset
		// trySendPing uses for ping positions.
		class_238 searchBox = new class_238(pingPos, pingPos).method_1014(MERGE_SEARCH_RADIUS);
		List<class_1542> candidates = world.method_8390(
				class_1542.class,
				searchBox,
				itemEntity -> isMergeCandidate(itemEntity, ping, pingPos)
		);

		return candidates.stream()
				.min(Comparator.comparingDouble(itemEntity -> {
					class_243 candidatePos = new class_243(itemEntity.method_23317(), itemEntity.method_23318() + 0.35, itemEntity.method_23321());
					return candidatePos.method_1025(pingPos);
				}))
				.orElse(null);
	}

	/**
	 * A candidate must be alive, non-empty, the same item and hold at least the pinged count,
	 * since a stack that absorbed the pinged one cannot be smaller. For example, a ping of 5 is
	 * never replaced by a stack of 3.
	 */
	private static boolean isMergeCandidate(class_1542 itemEntity, ClientItemPing ping, class_243 pingPos) {
		if (!itemEntity.method_5805() || itemEntity.method_6983().method_7960()) {
			return false;
		}
		if (itemEntity.method_6983().method_7909() != ping.stack().method_7909()) {
			return false;
		}
		if (itemEntity.method_6983().method_7947() < ping.stack().method_7947()) {
			return false;
		}
		class_243 candidatePos = new class_243(itemEntity.method_23317(), itemEntity.method_23318() + 0.35, itemEntity.method_23321());
		return candidatePos.method_1025(pingPos) <= MERGE_SEARCH_RADIUS_SQ;
	}

	/**
	 * True if any other ping of the same item in the same world lies within the merge radius of
	 * this one, whoever owns it.
	 */
	private static boolean hasCompetingNearbyPing(ClientItemPing ping) {
		class_1792 item = ping.stack().method_7909();
		for (ClientItemPing other : PINGS.values()) {
			if (other.pingId().equals(ping.pingId())) {
				continue;
			}
			if (!other.worldId().equals(ping.worldId())) {
				continue;
			}
			if (other.stack().method_7909() != item) {
				continue;
			}
			if (other.position().method_1025(ping.position()) <= MERGE_SEARCH_RADIUS_SQ) {
				return true;
			}
		}
		return false;
	}
}
