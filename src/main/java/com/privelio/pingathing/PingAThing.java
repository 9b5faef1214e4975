/*
 * Common mod entry point: on initialization it loads the configuration, then initializes the
 * server-side ping manager, then registers server networking, and logs once when done. LOGGER is
 * the shared logger that the client initializer also uses.
 */
package com.privelio.pingathing;

import com.privelio.pingathing.config.SelectConfigManager;
import com.privelio.pingathing.network.SelectNetworking;
import com.privelio.pingathing.ping.PingManagerServer;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PingAThing implements ModInitializer {
	public static final String MOD_ID = "pingathing";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		SelectConfigManager.load();
		PingManagerServer.initialize();
		SelectNetworking.initializeServer();
		LOGGER.info("Select Mod initialized");
	}
}
