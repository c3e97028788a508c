package dev.shadowsoffire.attributeslib;

import dev.shadowsoffire.attributeslib.impl.AttributeEvents;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Stand-in for Apothic Attributes' mod class: its channel, whose critical message tells clients to
 * show critical particles (left to the renderer), and its critical strike listener.
 */
@Mod("attributeslib")
public final class AttributesLib {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("attributeslib:channel"), () -> "1", "1"::equals, "1"::equals);

    public record CritParticleMessage(int entityId) {
        public void write(FriendlyByteBuf buffer) {
            buffer.writeInt(entityId);
        }

        public static CritParticleMessage read(FriendlyByteBuf buffer) {
            return new CritParticleMessage(buffer.readInt());
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            context.get().setPacketHandled(true);
        }
    }

    public AttributesLib() {
        CHANNEL.registerMessage(0, CritParticleMessage.class, CritParticleMessage::write, CritParticleMessage::read,
                CritParticleMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        MinecraftForge.EVENT_BUS.addListener(new AttributeEvents()::apothCriticalStrike);
    }
}
