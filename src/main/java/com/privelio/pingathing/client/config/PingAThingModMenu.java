/*
 * Exposes the settings screen to Mod Menu, whose factory receives the parent screen and passes it
 * straight to PingAThingConfigScreen.create.
 */
package com.privelio.pingathing.client.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class PingAThingModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return PingAThingConfigScreen::create;
    }
}
