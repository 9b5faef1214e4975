package com.privelio.pingathing.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public final class ClientSessionCompat {
	private ClientSessionCompat() {
	}

	/**
	 * Needs an active network handler, otherwise false. Also true for an integrated session that
	 * lists more than one player.
	 */
	public static boolean isClientHostedMultiplayer(class_310 client) {
		if (client == null || client.method_1562() == null) {
			return false;
		}
		class_642 serverInfo = client.method_1558();
		if (serverInfo != null && serverInfo.method_2994()) {
			return true;
		}
		return client.method_1496()
				&& client.method_1562().method_2880().size() > 1;
	}

	/**
	 * Counts as multiplayer unless the client is in singleplayer, and even then when the session
	 * is hosted for others.
	 */
	public static boolean isEffectivelyMultiplayer(class_310 client) {
		if (client == null) {
			return false;
		}
		return !client.method_1542() || isClientHostedMultiplayer(client);
	}
}
