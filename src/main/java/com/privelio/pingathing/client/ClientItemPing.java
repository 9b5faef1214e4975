/*
 * Immutable client-side record of one item ping: its owner, world id, marker position, item stack,
 * tracked entity id (negative means untracked), creation tick and lifetime in ticks.
 */
package com.privelio.pingathing.client;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public record ClientItemPing(
		UUID pingId,
		UUID ownerUuid,
		String worldId,
		class_243 position,
		class_1799 stack,
		int trackedEntityId,
		long createdTick,
		long ttlTicks
) {
}
