/*
 * Builds a Cloth Config settings screen over the live SelectConfig instance returned by
 * SelectConfigManager.get(), split into a general and a sync category. Each entry starts from the
 * live value, offers a reset value taken from a freshly constructed SelectConfig, and has a save
 * consumer that writes the edited value back into that same live object. The builder's saving
 * runnable then calls SelectConfigManager.save.
 */
package com.privelio.pingathing.client.config;

import com.privelio.pingathing.config.SelectConfig;
import com.privelio.pingathing.config.SelectConfigManager;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class PingAThingConfigScreen {
    private PingAThingConfigScreen() {
    }

    public static class_437 create(class_437 parent) {
        // The save lambdas below capture this object, so confirmed edits change the shared config
        // in place rather than a copy.
        SelectConfig config = SelectConfigManager.get();
        // Only read for reset values and the blank-prefix fallback; it is never saved, so defaults
        // come from whatever SelectConfig's constructor and field initialisers set.
        SelectConfig defaults = new SelectConfig();

        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(class_2561.method_43471("pingathing.config.title"));
        // Runs when the user saves the screen, and persists the live config that the entry
        // consumers write into.
        builder.setSavingRunnable(SelectConfigManager::save);

        ConfigEntryBuilder entries = builder.entryBuilder();

        ConfigCategory general = builder.getOrCreateCategory(class_2561.method_43471("pingathing.config.category.general"));
        ConfigCategory sync = builder.getOrCreateCategory(class_2561.method_43471("pingathing.config.category.sync"));

        general.addEntry(entries.startBooleanToggle(class_2561.method_43471("pingathing.config.show_world_icon"), config.showWorldIcon)
            .setDefaultValue(defaults.showWorldIcon)
            .setSaveConsumer(value -> config.showWorldIcon = value)
            .build());

        // Each enum constant is shown by a key built from its lowercased name, so a constant named
        // X is labelled by the key ending in player_head_display_mode.x.
        general.addEntry(entries.startEnumSelector(class_2561.method_43471("pingathing.config.player_head_display_mode"), SelectConfig.PlayerHeadDisplayMode.class, config.playerHeadDisplayMode)
            .setDefaultValue(defaults.playerHeadDisplayMode)
            .setEnumNameProvider(value -> class_2561.method_43471("pingathing.config.player_head_display_mode." + value.name().toLowerCase()))
            .setSaveConsumer(value -> config.playerHeadDisplayMode = value)
            .build());

        general.addEntry(entries.startBooleanToggle(class_2561.method_43471("pingathing.config.show_hud_list"), config.showHudList)
            .setDefaultValue(defaults.showHudList)
            .setSaveConsumer(value -> config.showHudList = value)
            .build());

        // The field accepts only 1 to 600; values outside that range are flagged by the field
        // rather than clamped.
        sync.addEntry(entries.startIntField(class_2561.method_43471("pingathing.config.ping_duration_seconds"), config.pingDurationSeconds)
            .setDefaultValue(defaults.pingDurationSeconds)
            .setMin(1)
            .setMax(600)
            .setSaveConsumer(value -> config.pingDurationSeconds = value)
            .build());

        // Bounded to 4 through 256.
        sync.addEntry(entries.startIntField(class_2561.method_43471("pingathing.config.max_ping_distance"), config.maxPingDistance)
            .setDefaultValue(defaults.maxPingDistance)
            .setMin(4)
            .setMax(256)
            .setSaveConsumer(value -> config.maxPingDistance = value)
            .build());

        // Bounded to 1 through 16.
        sync.addEntry(entries.startIntField(class_2561.method_43471("pingathing.config.max_pings_per_player"), config.maxPingsPerPlayer)
            .setDefaultValue(defaults.maxPingsPerPlayer)
            .setMin(1)
            .setMax(16)
            .setSaveConsumer(value -> config.maxPingsPerPlayer = value)
            .build());

        // The minimum here is 0, unlike the other integer fields, whose minimum is at least 1; the
        // maximum is 10000.
        sync.addEntry(entries.startIntField(class_2561.method_43471("pingathing.config.ping_cooldown_ms"), config.pingCooldownMs)
            .setDefaultValue(defaults.pingCooldownMs)
            .setMin(0)
            .setMax(10000)
            .setSaveConsumer(value -> config.pingCooldownMs = value)
            .build());

        sync.addEntry(entries.startBooleanToggle(class_2561.method_43471("pingathing.config.enable_client_relay_fallback"), config.enableClientRelayFallback)
            .setDefaultValue(defaults.enableClientRelayFallback)
            .setSaveConsumer(value -> config.enableClientRelayFallback = value)
            .build());

        // A null, empty or whitespace-only entry such as "   " is replaced with the default prefix
        // when saved, so a blank prefix is never stored.
        sync.addEntry(entries.startStrField(class_2561.method_43471("pingathing.config.relay_chat_prefix"), config.relayChatPrefix)
            .setDefaultValue(defaults.relayChatPrefix)
            .setSaveConsumer(value -> config.relayChatPrefix = value == null || value.isBlank() ? defaults.relayChatPrefix : value)
            .build());

        sync.addEntry(entries.startBooleanToggle(class_2561.method_43471("pingathing.config.relay_compact_payload"), config.relayCompactPayload)
            .setDefaultValue(defaults.relayCompactPayload)
            .setSaveConsumer(value -> config.relayCompactPayload = value)
            .build());

        sync.addEntry(entries.startBooleanToggle(class_2561.method_43471("pingathing.config.relay_accept_legacy_v1"), config.relayAcceptLegacyV1)
            .setDefaultValue(defaults.relayAcceptLegacyV1)
            .setSaveConsumer(value -> config.relayAcceptLegacyV1 = value)
            .build());

        // The resulting screen holds the parent passed in, which is where closing the screen
        // returns.
        return builder.build();
    }
}
