/*
 * Holds the mod's settings as public mutable fields with defaults; SelectConfigManager fills them
 * from JSON and normalizes them.
 */
package com.privelio.pingathing.config;

public final class SelectConfig {
    public enum PlayerHeadDisplayMode {
        MULTIPLAYER_ONLY,
        BOTH,
        OFF
    }

    public int pingDurationSeconds = 20;
    public int maxPingDistance = 96;
    public int maxPingsPerPlayer = 3;
    public int pingCooldownMs = 350;
    public boolean showWorldIcon = true;
    public PlayerHeadDisplayMode playerHeadDisplayMode = PlayerHeadDisplayMode.BOTH;
    public boolean showHudList = true;
    public boolean enableClientRelayFallback = true;
    public String relayChatPrefix = "[SM_PING]";
    public boolean relayCompactPayload = true;
    public boolean relayAcceptLegacyV1 = true;

    /**
     * Converts seconds to ticks at 20 per second, with a floor of 1 second: 20 gives 400, and 0 or
     * a negative value gives 20.
     */
    public long pingTtlTicks() {
        return Math.max(1, pingDurationSeconds) * 20L;
    }
}
