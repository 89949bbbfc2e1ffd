package com.solrelix;

import app.registry.BlockEntityRegistry;
import app.registry.ModBlocks;
import app.registry.MultiblockControllerBlockEntities;
import app.registry.ModInit;
import app.registry.ItemRegistry;
import app.registry.ModMenuTypes;
import app.registry.PatternSymbols;
import app.registry.MultiblockParts;
import app.registry.PatternMatcher;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("solrelix")
public class SolreLix {
    public static final String TEXT;
    private static final String[] STRING_TABLE;
    private static final Object[] STACK_CACHE;
    public static final Logger LOGGER;

    static {
        String[] table = new String[4];
        int charKey = 15642;
        int length = "".length();
        String packed = "";
        int offset = 0;
        int slot = 0;
        // Each entry is a length char followed by its chars, rotated by two bits and XORed
        do {
            int pos = 0;
            char size = packed.charAt(offset);
            int start = offset + 1;
            char[] chars = packed.substring(start, start + size).toCharArray();
            do {
                char c = chars[pos];
                if (pos % 2 == 0) {
                    chars[pos] = (char) (((c >>> 2 | c << 14) & 0xFFFF) ^ charKey);
                } else {
                    chars[pos] = (char) (((c << 2 | c >>> 14) & 0xFFFF) ^ charKey);
                }
                pos++;
            } while (pos < chars.length);
            table[slot] = new String(chars);
            slot++;
            offset = offset + size + 1;
        } while (offset < length);
        STRING_TABLE = table;
        STACK_CACHE = new Object[table.length];
        TEXT = decode(-1150798658, (byte) -56, (byte) 12, (short) 12926, (short) -2673, (short) 31278);
        LOGGER = LogManager
                .getLogger(decode(-1150798657, (byte) -40, (byte) 50, (short) 30055, (short) 28476, (short) -5610));
    }

    private static String decode(int id, byte byteKey, byte byteSalt, short shortKey, short shortSalt,
            short shortMask) {
        int index = id ^ 0xbb6834bc;
        char[] chars = STRING_TABLE[index].toCharArray();
        StackTraceElement[] trace = (StackTraceElement[]) STACK_CACHE[index];
        if (trace == null) {
            trace = new Throwable().getStackTrace();
            STACK_CACHE[index] = trace;
        }
        // The key also depends on the calling class and method
        StackTraceElement caller = trace[1];
        int callerKey = (caller.getClassName().hashCode() ^ caller.getMethodName().hashCode()) >> 16 ^ 0x686a;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ 13778 ^ shortSalt ^ byteKey ^ byteSalt ^ shortKey ^ shortMask ^ id
                    ^ callerKey);
        }
        return new String(chars).intern();
    }

    public SolreLix() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.register(modBus);
        ItemRegistry.register(modBus);
        BlockEntityRegistry.register(modBus);
        ModMenuTypes.register(modBus);

        MultiblockControllerBlockEntities.register(modBus);
        MultiblockParts.register(modBus);
        PatternSymbols.registry.register(modBus);
        PatternMatcher.register(modBus);

        ModInit.init();

        // Wire mod bus events to lifecycle methods
        modBus.addListener(this::commonSetup);

        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info(decode(-1150798660, (byte) -32, (byte) -59, (short) 3354, (short) 6864, (short) 5820));
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info(decode(-1150798659, (byte) -72, (byte) -17, (short) -14580, (short) 2124, (short) -20516));
        event.enqueueWork(() -> {
            com.solrelix.network.GravityNetworkChannel.register();
        });
    }
}
