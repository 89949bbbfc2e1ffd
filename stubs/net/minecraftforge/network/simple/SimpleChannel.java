// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

// In-process channel: each message is encoded to a FriendlyByteBuf, decoded and handled on the other side.
public class SimpleChannel {
    private record Message<M>(Class<M> type, int id, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();
    private final Map<Integer, Message<?>> byId = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    // The registered message classes, in registration order.
    public List<Class<?>> getMessageTypes() {
        return new ArrayList<>(byType.keySet());
    }

    /**
     * The direction argument is ignored, so a message is handled whichever way it is sent; Forge
     * drops a message that arrives in a direction it was not registered for.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id);
    }

    private void add(Message<?> message) {
        if (byId.containsKey(message.id()) || byType.containsKey(message.type())) {
            throw new IllegalArgumentException("Duplicate message " + message.id() + " " + message.type().getName());
        }
        byType.put(message.type(), message);
        byId.put(message.id(), message);
    }

    // Client -> server: handled on the server with the integrated client's player as sender.
    public <M> void sendToServer(M message) {
        ModLoader.Loaded world = ModLoader.current();
        deliver(message, NetworkDirection.PLAY_TO_SERVER, world == null ? null : world.player);
    }

    // Server -> client: handled on the client when the target reaches the client's player.
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ModLoader.Loaded world = ModLoader.current();
        if (world != null && Minecraft.m_91087_().f_91074_ != null && target.reaches(world.player)) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(sent.id());
        sent.encoder().accept(message, buf);

        Message<Object> received = (Message<Object>) byId.get(buf.readByte() & 0xFF);
        Object decoded = received.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        received.consumer().accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            // The handler runs at once on the calling thread and the packet is never marked
            // handled; Forge's consumerMainThread also sets it handled.
            this.consumer = (msg, ctx) -> ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
            return this;
        }

        public void add() {
            channel.add(new Message<>(type, id, encoder, decoder, consumer));
        }
    }
}
