/*
 * Keeps one shared SelectConfig that get returns directly. load replaces it only after reading,
 * migrating and normalizing the JSON file, and writes the current defaults when no file exists.
 * Read or parse failures are logged and leave the previous config in place. save writes the
 * current instance, creating the parent directory if needed.
 */
package com.privelio.pingathing.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privelio.pingathing.PingAThing;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class SelectConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE_PATH = FabricLoader.getInstance().getConfigDir().resolve("pingathing.json");

    /**
     * Starts as defaults so get returns usable values even before load runs or when it fails.
     */
    private static SelectConfig config = new SelectConfig();

    private SelectConfigManager() {
    }

    public static void load() {
        if (!Files.exists(FILE_PATH)) {
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(FILE_PATH)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A JSON null root parses to null and is ignored. A non-object root throws and is
            // caught below.
            SelectConfig loaded = GSON.fromJson(root, SelectConfig.class);
            if (loaded != null) {
                migrateLegacyFields(root, loaded);
                normalize(loaded);
                config = loaded;
            }
        } catch (IOException | RuntimeException e) {
            PingAThing.LOGGER.error("Failed to load config file {}", FILE_PATH, e);
        }
    }

    public static void save() {
        try {
            Files.createDirectories(FILE_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE_PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            PingAThing.LOGGER.error("Failed to save config file {}", FILE_PATH, e);
        }
    }

    public static SelectConfig get() {
        return config;
    }

    /**
     * Applies only when the file has no pingDurationSeconds: legacy pingTtlTicks is rounded up to
     * whole seconds, at least 1. For example, 90 ticks gives ceil(4.5) = 5, and 0 gives 1.
     */
    private static void migrateLegacyFields(JsonObject root, SelectConfig loaded) {
        if (root.has("pingDurationSeconds")) {
            return;
        }

        if (root.has("pingTtlTicks")) {
            int legacyTicks = root.get("pingTtlTicks").getAsInt();
            loaded.pingDurationSeconds = Math.max(1, (int) Math.ceil(legacyTicks / 20.0D));
        }
    }

    /**
     * Enforces the lower bounds that other code relies on: duration of at least 1, distance of at
     * least 4, pings per player of at least 1, and cooldown of at least 0. A null mode or a blank
     * prefix falls back to the defaults.
     */
    private static void normalize(SelectConfig loaded) {
        loaded.pingDurationSeconds = Math.max(1, loaded.pingDurationSeconds);
        loaded.maxPingDistance = Math.max(4, loaded.maxPingDistance);
        loaded.maxPingsPerPlayer = Math.max(1, loaded.maxPingsPerPlayer);
        loaded.pingCooldownMs = Math.max(0, loaded.pingCooldownMs);
        if (loaded.playerHeadDisplayMode == null) {
            loaded.playerHeadDisplayMode = SelectConfig.PlayerHeadDisplayMode.BOTH;
        }
        if (loaded.relayChatPrefix == null || loaded.relayChatPrefix.isBlank()) {
            loaded.relayChatPrefix = new SelectConfig().relayChatPrefix;
        }
    }
}
