package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Stand-in for Forge's SimpleChannel: each message sent to a player with a connected client is
 * encoded into a FriendlyByteBuf, decoded from its bytes and handed to the handler.
 */
public final class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        // direction is ignored here, so the handler runs whichever way the message travels,
        // whereas Forge rejects a message arriving the other way.
        messages.put(type, new Message<>(index, encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> codec = (Message<M>) messages.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message on " + name + ": " + message.getClass());
        // The channel exists on a client only when that client accepts the server's version.
        if (!clientAcceptedVersions.test(version)) return;
        // Each handler runs here on the sender's thread before send returns, whereas Forge writes
        // the bytes to each connection and the client decodes and handles them later.
        for (ServerPlayer player : target.players().get()) {
            if (player.connection == null) continue;
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            buffer.writeInt(codec.index());
            codec.encoder().accept(message, buffer);
            if (buffer.readInt() != codec.index()) throw new IllegalStateException("Corrupt message on " + name);
            M received = codec.decoder().apply(buffer);
            NetworkEvent.Context context = new NetworkEvent.Context();
            codec.handler().accept(received, () -> context);
            if (!context.getPacketHandled()) System.getLogger("Forge").log(System.Logger.Level.WARNING, "Unhandled message on " + name);
        }
    }
}
