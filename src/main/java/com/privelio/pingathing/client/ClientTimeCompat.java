/*
 * Supplies the tick clock used for ping creation and expiry. It reads the client world's time by
 * reflection, first trying fixed method names, then any public no-argument long method whose name
 * contains "time" or "tick". The last fallback is wall-clock milliseconds divided by 50.
 * frozenWorldTick remembers the last tick returned, so a singleplayer pause menu holds time still.
 */
package com.privelio.pingathing.client;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_433;

@Environment(EnvType.CLIENT)
public final class ClientTimeCompat {
	private static final String[] CANDIDATE_METHODS = {
			"getTime",
			"method_8510",
			"method_8430"
	};

	/**
	 * Long.MIN_VALUE means unset; it is reset whenever no world is loaded. It only decides the
	 * frozen value if the first call after that already happens on a pause screen.
	 */
	private static long frozenWorldTick = Long.MIN_VALUE;

	private ClientTimeCompat() {
	}

	public static long currentWorldTick(class_310 client) {
		if (client == null || client.field_1687 == null) {
			frozenWorldTick = Long.MIN_VALUE;
			// 50 ms per tick gives 20 ticks per second, so 1000 ms → 20.
			return System.currentTimeMillis() / 50L;
		}

		long worldTick = resolveWorldTick(client.field_1687);
		if (ClientSessionCompat.isEffectivelyMultiplayer(client) || !(client.field_1755 instanceof class_433)) {
			frozenWorldTick = worldTick;
			return worldTick;
		}

		// Singleplayer pause menu: hold the time so pings do not expire while paused
		if (frozenWorldTick == Long.MIN_VALUE) {
			frozenWorldTick = worldTick;
		}
		return frozenWorldTick;
	}

	private static long resolveWorldTick(Object world) {
		for (String name : CANDIDATE_METHODS) {
			Long value = invokeLongNoArgs(world, name);
			if (value != null) {
				return value;
			}
		}

		// Only public methods are scanned, in the unspecified order reflection returns them, and
		// the first one yielding a Long wins.
		for (Method method : world.getClass().getMethods()) {
			if (method.getParameterCount() != 0 || method.getReturnType() != long.class) {
				continue;
			}
			String n = method.getName().toLowerCase();
			if (!n.contains("time") && !n.contains("tick")) {
				continue;
			}
			try {
				Object result = method.invoke(world);
				if (result instanceof Long l) {
					return l;
				}
			} catch (ReflectiveOperationException ignored) {
			}
		}

		return System.currentTimeMillis() / 50L;
	}

	private static Long invokeLongNoArgs(Object target, String methodName) {
		try {
			Method method = target.getClass().getMethod(methodName);
			if (method.getReturnType() != long.class) {
				return null;
			}
			Object result = method.invoke(target);
			return result instanceof Long l ? l : null;
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}
}
