/*
 * Draws a list of pings in the top-left corner of the HUD on every HUD render once register has
 * been called. Pings come from ClientPingStore, ordered by sortedByNearest relative to the
 * player's position. The first six are drawn, each with the item icon, its name and the rounded
 * straight-line distance. Nothing is drawn when there is no player, the GUI is hidden, showHudList
 * is off, or no pings are returned.
 */
package com.privelio.pingathing.client.render;

import com.privelio.pingathing.client.ClientItemPing;
import com.privelio.pingathing.client.ClientPingStore;
import com.privelio.pingathing.config.SelectConfigManager;

import java.util.Collection;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class PingHudOverlay {
    private PingHudOverlay() {
    }

    public static void register() {
        // Call once; each call adds another listener, so the list would be drawn again for each
        // registration.
        HudRenderCallback.EVENT.register(PingHudOverlay::onHudRender);
    }

    private static void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Skip when there is no player or the GUI is hidden
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }

        if (!SelectConfigManager.get().showHudList) {
            return;
        }

        // The loop keeps the first six pings in the order this call returns them.
        Collection<ClientItemPing> pings = ClientPingStore.sortedByNearest(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321());
        if (pings.isEmpty()) {
            return;
        }

        int x = 8;
        int y = 8;
        context.method_51439(client.field_1772, class_2561.method_43471("pingathing.hud.title"), x, y, 0xFFFFFFFF, true);
        // Rows start 12 pixels below the title, at y = 20.
        y += 12;

        int row = 0;
        for (ClientItemPing ping : pings) {
            if (row >= 6) {
                break;
            }

            // Rows are 18 pixels apart, so row 0 is at y = 20 and row 5, the last one drawn, is at
            // y = 110.
            int iconY = y + row * 18;
            context.method_51427(ping.stack(), x, iconY);

            double dx = client.field_1724.method_23317() - ping.position().field_1352;
            double dy = client.field_1724.method_23318() - ping.position().field_1351;
            double dz = client.field_1724.method_23321() - ping.position().field_1350;
            // Euclidean distance rounded to the nearest whole block, for example offsets of 3, 0
            // and 4 give 5, shown as "5m".
            int distance = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));

            String text = ping.stack().method_7964().getString() + " - " + distance + "m";
            // The text sits 20 pixels right of the icon and 4 pixels lower.
            context.method_51433(client.field_1772, text, x + 20, iconY + 4, 0xFFE0E0E0, false);
            row++;
        }
    }
}
