package net.minecraft.client;

import java.nio.file.Path;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModLoader;

/**
 * Stand-in for Minecraft's client in single player: start loads the mods and their configs from
 * gameDir/config, starts the integrated server and joins its overworld with the local player.
 */
public class Minecraft {
    private static Minecraft instance;
    public ClientLevel f_91073_;
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final Font font = new Font();
    /** The local player's entity on the integrated server. */
    public ServerPlayer player;

    public static Minecraft m_91087_() {
        return instance;
    }

    public static synchronized Minecraft start(Path gameDir) {
        if (instance != null) throw new IllegalStateException("The game is already running");
        ModLoader.loadMods(gameDir.resolve("config"));
        MinecraftServer server = new MinecraftServer();
        instance = new Minecraft();
        instance.f_91073_ = new ClientLevel(Level.OVERWORLD);
        instance.player = new ServerPlayer(server.level(Level.OVERWORLD), instance);
        return instance;
    }

    public void tick() {
        f_91061_.tick();
    }

    public void render(float partialTick) {
        f_91061_.render(font, partialTick);
    }
}
