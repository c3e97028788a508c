package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ServerPlayer: a player on the server and the client it is connected to. */
public class ServerPlayer extends Player {
    public final Minecraft connection;

    public ServerPlayer(ServerLevel level, Minecraft connection) {
        super(level);
        this.connection = connection;
        level.players().add(this);
    }
}
