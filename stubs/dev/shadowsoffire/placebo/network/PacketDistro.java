package dev.shadowsoffire.placebo.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Stand-in for Placebo's PacketDistro: the clients tracking a position are those within 128 blocks. */
public final class PacketDistro {
    private PacketDistro() {
    }

    public static void sendToTracking(SimpleChannel channel, Object message, ServerLevel level, BlockPos pos) {
        channel.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(pos.x() + 0.5D, pos.y() + 0.5D,
                pos.z() + 0.5D, 128.0D, level.m_46472_())), message);
    }
}
