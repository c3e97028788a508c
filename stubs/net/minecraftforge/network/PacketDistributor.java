package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Stand-in for Forge's PacketDistributor: picks the players a message goes to. */
public final class PacketDistributor<T> {
    /** The players in the point's dimension within its radius. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point ->
            MinecraftServer.current().level(point.dim()).players().stream()
                    .filter(player -> player.distanceToSqr(point.x(), point.y(), point.z()) <= point.r2()).toList());

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input.get()));
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }

    /**
     * Unlike Forge's TargetPoint, this one has no excluded player, so NEAR also reaches a player
     * standing at the point.
     */
    public record TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
        public static Supplier<TargetPoint> p(double x, double y, double z, double r, ResourceKey<Level> dim) {
            TargetPoint point = new TargetPoint(x, y, z, r * r, dim);
            return () -> point;
        }
    }
}
