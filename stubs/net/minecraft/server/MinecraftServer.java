package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Stand-in for the Minecraft server: its worlds, its players and its tick, all on the host's thread. */
public class MinecraftServer {
    private final List<class_3218> worlds = new ArrayList<>();
    private final Players players = new Players();

    public List<class_3218> method_3738() {
        return worlds;
    }

    public Players method_3760() {
        return players;
    }

    /** Runs the task now: the host calls from the server thread. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Advances every world by one tick, then fires the end-of-tick event. */
    public void tick() {
        for (class_3218 world : worlds) {
            world.setTime(world.getTime() + 1);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public static final class Players {
        private final List<class_3222> list = new ArrayList<>();

        public List<class_3222> method_14571() {
            return list;
        }
    }
}
