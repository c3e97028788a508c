/*
 * Forwards damage hits from the server to clients near the damaged entity over a dedicated
 * channel. initialize registers the channel and its one clientbound message. trySend filters a hit
 * and builds a HitPacket from the victim's UUID, the damage type's registry id, the amount, the
 * packed colour type and the idle ticks. It then sends the packet to clients within 32 blocks in
 * the victim's dimension. On the client, receive hands each packet to ClientAccumulation on the
 * main thread.
 */
package dev.veltavio;

import dev.veltavio.client.ClientAccumulation;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.aqutheseal.blessfulled.util.mixinhelper.CritTracker;

/** Channel that sends accumulated damage hits to nearby clients. */
public final class AccumulationNetwork {
	/**
	 * Client and server accept only an exact match of this string, so a changed packet layout
	 * needs a new value.
	 */
	private static final String VERSION = "3";
	private static SimpleChannel channel;

	private AccumulationNetwork() {}

	/**
	 * Runs once; trySend sends through channel, so this must come first.
	 */
	static synchronized void initialize() {
		if (channel != null)
			return;
		channel = NetworkRegistry.newSimpleChannel(new ResourceLocation("veltavio:accumulation"), () -> VERSION,
				VERSION::equals, VERSION::equals);
		channel.registerMessage(0, HitPacket.class, HitPacket::encode, HitPacket::decode, AccumulationNetwork::receive,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
	}

	public record HitPacket(UUID target, int damageId, float damage, int type, int idleTicks,
			double x, double y, double z) {
		/**
		 * Accepts a non-null target, a non-negative id, finite positive damage, base types 0, 1,
		 * 4, 5 or 6, idle ticks from 5 to 200 inclusive and finite coordinates.
		 */
		public boolean valid() {
			int base = ColorRuntime.baseType(this.type);
			return this.target != null && this.damageId >= 0 && Float.isFinite(this.damage) && this.damage > 0f
					&& (base == 0 || base == 1 || base == 4 || base == 5 || base == 6)
					&& this.idleTicks >= 5
					&& this.idleTicks <= 200
					&& Double.isFinite(this.x) && Double.isFinite(this.y) && Double.isFinite(this.z);
		}

		/**
		 * Order must mirror decode: 16 bytes of UUID, four 4-byte values and three doubles, 56
		 * bytes in all.
		 */
		public void encode(FriendlyByteBuf buffer) {
			buffer.writeLong(this.target.getMostSignificantBits());
			buffer.writeLong(this.target.getLeastSignificantBits());
			buffer.writeInt(this.damageId);
			buffer.writeFloat(this.damage);
			buffer.writeInt(this.type);
			buffer.writeInt(this.idleTicks);
			buffer.writeDouble(this.x);
			buffer.writeDouble(this.y);
			buffer.writeDouble(this.z);
		}

		public static HitPacket decode(FriendlyByteBuf buffer) {
			return new HitPacket(new UUID(buffer.readLong(), buffer.readLong()), buffer.readInt(),
					buffer.readFloat(), buffer.readInt(), buffer.readInt(), buffer.readDouble(),
					buffer.readDouble(), buffer.readDouble());
		}
	}

	public static boolean trySend(Entity attacker, Entity victim, float amount, int type, DamageSource source) {
		// Only positive finite damage on a server level from an allowed attacker is sent, and base
		// type 2 never is.
		if (!DamagePopupConfig.accumulate()
				|| ColorRuntime.baseType(type) == 2
				|| !ColorRuntime.popupSourceAllowed(attacker, type)
				|| !(victim.m_9236_() instanceof ServerLevel level)
				|| !Float.isFinite(amount) || amount <= 0f)
			return false;
		// A negative registry id sends nothing.
		int damageId = level.m_9598_().m_175515_(Registries.f_268580_).m_7447_(source.m_269415_());
		if (damageId < 0)
			return false;
		Vec3 position = victim.m_146892_();
		HitPacket packet = new HitPacket(victim.m_20148_(), damageId, amount, type,
				DamagePopupConfig.idleTicks(), position.m_7096_(), position.m_7098_(), position.m_7094_());
		channel.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
				packet.x(), packet.y(), packet.z(), 32d, level.m_46472_())), packet);
		((CritTracker) victim).blessfulled$disableHasCritted();
		// Reached only after the send and after the victim's CritTracker flag was disabled.
		return true;
	}

	private static void receive(HitPacket packet, Supplier<NetworkEvent.Context> supplier) {
		NetworkEvent.Context context = supplier.get();
		// Queued onto the main thread; DistExecutor calls ClientAccumulation only on the client
		// dist.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccumulation.receive(packet)));
		context.setPacketHandled(true);
	}
}
