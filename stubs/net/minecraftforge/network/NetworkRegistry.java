// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    // Every channel built so far, by name.
    public static Map<ResourceLocation, SimpleChannel> getChannels() {
        return Collections.unmodifiableMap(CHANNELS);
    }

    public static class ChannelBuilder {
        private final ResourceLocation channelName;
        private Supplier<String> networkProtocolVersion;
        private Predicate<String> clientAcceptedVersions;
        private Predicate<String> serverAcceptedVersions;

        private ChannelBuilder(ResourceLocation channelName) {
            this.channelName = channelName;
        }

        public static ChannelBuilder named(ResourceLocation channelName) {
            return new ChannelBuilder(channelName);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.networkProtocolVersion = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAcceptedVersions = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAcceptedVersions = accepted;
            return this;
        }

        // Both sides run this same build, so the handshake accepts when each side accepts the version.
        public SimpleChannel simpleChannel() {
            String version = networkProtocolVersion.get();
            // The channel is tested here against its own version and throws on refusal; Forge
            // builds it regardless and applies these predicates to the other side's version at
            // connection time.
            if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
                throw new IllegalStateException("Channel " + channelName + " refuses its own version " + version);
            }
            SimpleChannel channel = new SimpleChannel(channelName);
            CHANNELS.put(channelName, channel);
            return channel;
        }
    }
}
