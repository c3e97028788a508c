package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's integrated server: one dimension, the overworld. */
public class MinecraftServer {
    private static MinecraftServer current;
    private final ServerLevel overworld = new ServerLevel(Level.OVERWORLD);

    public MinecraftServer() {
        current = this;
    }

    public static MinecraftServer current() {
        return current;
    }

    public ServerLevel level(ResourceKey<Level> dimension) {
        // An unknown dimension throws here, unlike Minecraft, which returns null.
        if (!dimension.equals(Level.OVERWORLD)) throw new IllegalArgumentException("No dimension " + dimension);
        return overworld;
    }
}
