/*
 * Defines a block that owns a MachineBlockEntity, keeps a direction property and a boolean
 * property in its state, and passes redstone, comparator, ticking, menu, removal and drop handling
 * to that entity. Neighbor updates copy the level's signal check into the boolean property; on an
 * unpowered-to-powered change they flip the machine's active flag if it holds the redstone
 * upgrade. The comparator output scales stored energy under the same upgrade. Message keys and one
 * comparator value come from pools that the static initializer fills once, so decodeString and
 * decodeInt depend on that initializer having finished.
 */
package app.energy;

import app.blockentity.MachineBlockEntity;

import app.ModRegistry;

import com.solrelix.util.BlockHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Machine block with comparator output for energy level.
 * Uses BaseEntityBlock to handle block entity lifecycle.
 */
public class ConnectedMachineBlock extends BaseEntityBlock {
    // Per-string cache of the caller stack trace used when decoding
    private static final Object[] callerTraces;
    /**
     * Read by decodeInt at the index selector XOR 0x9ede44f7.
     */
    private static final int[] intPool;
    /**
     * Each entry is decoded afresh on every decodeString call; callerTraces uses the same indexes.
     */
    private static final String[] stringPool;

    // Hash of the class name the string pool keys were built against
    private static final int CLASS_NAME_HASH = 0x056D46C9;

    /**
     * The default state starts with direction NORTH and the boolean false, so a new block counts
     * as unpowered until a neighbor update runs.
     */
    public ConnectedMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH)
            .m_61124_(BlockStateProperties.f_61448_, false));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Starts from the default state, so the boolean is false, and sets only the direction,
        // taking it from the placement context.
        return this.m_49966_().m_61124_(BlockStateProperties.f_61374_, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here, or the defaults set in the constructor and the
        // later property writes would refer to properties this state definition lacks.
        builder.m_61104_(BlockStateProperties.f_61374_, BlockStateProperties.f_61448_);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation changes only the direction; the boolean property keeps its value.
        return state.m_61124_(BlockStateProperties.f_61374_, rotation.m_55954_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    /**
     * Full block footprint, 24 of 16 units tall, so the outline reaches half a block above the
     * block space.
     */
    private static final VoxelShape shape = Block.m_49796_(0, 0, 0, 16, 24, 16);

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is used for every state; because the footprint is square, rotation needs
        // no separate shapes.
        return shape;
    }

    /**
     * Always allow redstone connection on any side.
     */
    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        return true;
    }

    /**
     * Handle redstone state change: when powered, toggle the machine's active state if it has the upgrade.
     */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // Clients return here, so the stored property and the active toggle change only on the
        // server.
        if (level.f_46443_) return;

        boolean powered = level.m_276867_(pos);
        // While the signal stays steady, repeated neighbor updates match the stored boolean and do
        // nothing.
        if (powered != state.m_61143_(BlockStateProperties.f_61448_)) {
            // Flag 3 notifies neighbors and sends the change to clients.
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, powered), 3);
            // Only gaining power toggles; losing power just records false, so each pulse flips the
            // machine once.
            if (powered) {
                BlockEntity blockEntity = level.m_7702_(pos);
                if (blockEntity instanceof MachineBlockEntity machine) {
                    if (machine.hasUpgrade(ModRegistry.ItemRegistry.REDSTONE_UPGRADE.get())) {
                        machine.setActive(!machine.isActive());
                    }
                }
            }
        }
    }

    // Comparator support
    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }
    
    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof MachineBlockEntity machine) {
            if (machine.hasUpgrade(ModRegistry.ItemRegistry.REDSTONE_UPGRADE.get())) {
                int stored = machine.getEnergyStorage().getEnergyStored();
                int maxStored = machine.getEnergyStorage().getMaxEnergyStored();
                if (maxStored == 0) return 0;
                if (stored == 0) return 0;
                if (stored == maxStored) return decodeInt(0x9EDE44F7, 0x5FAA6E00);
                // Without the upgrade, with zero capacity or with an empty store the result is 0.
                // A full store returns decodeInt's value. Any other charge maps to 1..14: 1 of
                // 1000 gives 1+(int)0.014=1, 500 of 1000 gives 1+7=8, and 999 of 1000 gives
                // 1+13=14.
                return 1 + (int)(((double)stored / maxStored) * 14);
            }
        }
        return 0;
    }
    
    @Override
    public RenderShape m_7514_(BlockState state) {
        // Overrides the base class's render shape so the block's model is drawn.
        return RenderShape.MODEL;
    }
    
    // BlockEntity support
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MachineBlockEntity(pos, state);
    }
    
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients tick with clientTick and the server with serverTick. Each helper call compares
        // the requested type with the registered machine type, and the cast in the lambda relies
        // on that match.
        if(level.f_46443_) {
            return m_152132_(
                type,
                ModRegistry.BlockEntityRegistry.MACHINE.get(),
                (l, p, s, be) -> MachineBlockEntity.clientTick(l, p, s, (MachineBlockEntity) be)
            );
        }

        return m_152132_(
            type,
            ModRegistry.BlockEntityRegistry.MACHINE.get(),
            (l, p, s, be) -> MachineBlockEntity.serverTick(l, p, s, (MachineBlockEntity) be)
        );
    }
    
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The server sends the action-bar message or opens the menu. Both sides return the same
        // result built from the client flag.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof MachineBlockEntity machine) {
            if (!machine.canOpenMenu()) {
                if (!level.f_46443_) {
                    player.m_5661_(Component.m_237115_(decodeString((char) 0xA912, (short) 0xDE45, 0xC9E20D6A,
                            0x380A5291, (short) 0x6E6D, (byte) 0x33, (short) 0xE625)), true);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }

            if (!level.f_46443_) {
                // The block position goes into the extra data buffer so the client side of the
                // menu can locate this block entity.
                NetworkHooks.openScreen((ServerPlayer) player, machine, buf -> buf.m_130064_(pos));
            }
        } else {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_(decodeString((char) 0x0ADE, (short) 0x94FE, 0xA48CEDB5,
                        0x380A5290, (short) 0xA4BB, (byte) 0xED, (short) 0x83F3)), true);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Comparing blocks skips state-only changes such as the redstone property write above;
        // without this check every signal change would remove and disconnect the machine.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);

            if (!level.f_46443_) {
                if (blockEntity instanceof MachineBlockEntity machine) {
                    // Cleanup runs in this order: onRemoved receives the direction still in the
                    // old state, then the entity disconnects, then its capabilities are
                    // invalidated.
                    machine.onRemoved((ServerLevel) level, pos, state.m_61143_(BlockStateProperties.f_61374_));
                    machine.disconnect((ServerLevel) level);
                }

                // Invalidate machine caps
                if (blockEntity instanceof MachineBlockEntity machine) {
                    machine.invalidateCaps();
                }
            } else {
                // Client-side: just invalidate caps
                if (blockEntity instanceof MachineBlockEntity) {
                    ((MachineBlockEntity) blockEntity).invalidateCaps();
                }
            }
        }

        // The superclass runs last so the block entity read above is still present during cleanup.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    private static int decodeInt(int selector, int salt) {
        // The comparator call passes a selector equal to the XOR constant, so it reads intPool[0].
        // The result then goes through a fixed chain of XORs with salt and selector, plus
        // additions and subtractions.
        return (((intPool[selector ^ 0x9ede44f7] ^ salt ^ selector) + 24313 - 59426 + 63688 ^ 0x62c1) - 63846 - 40371 ^ 0x5151) + 9684;
    }

    private static String decodeString(char charKey, short shortKey, int intKey, int selector, short shortKey2, byte byteKey, short shortKey3) {
        // The two calls in the interaction handler use selectors that XOR to indexes 0 and 1.
        int index = selector ^ 0x380a5291;
        char[] chars = stringPool[index].toCharArray();
        // The first stack trace taken for an index is cached, so later calls reuse the first
        // caller's method name even if a different method calls.
        StackTraceElement[] cached = (StackTraceElement[]) callerTraces[index];
        StackTraceElement[] stackTrace;
        if (cached != null) {
            stackTrace = cached;
        } else {
            stackTrace = new Throwable().getStackTrace();
            callerTraces[index] = stackTrace;
        }
        // Element 1 is the method that called decodeString.
        StackTraceElement caller = stackTrace[1];
        int callerKey = (CLASS_NAME_HASH ^ caller.getMethodName().hashCode()) >> 16 ^ 0xf79f;
        int pos = 0;
        // The body runs before the length check, so a pool entry must hold at least one character.
        do {
            // Each character is XORed with its own position and every key; toCharArray returns a
            // copy, so stringPool itself is left unchanged.
            chars[pos] = (char) (chars[pos] ^ pos ^ shortKey3 ^ shortKey2 ^ intKey ^ selector ^ shortKey ^ charKey ^ callerKey ^ byteKey);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // BlockHelper receives the normal drops, the loot builder and this block's item, so drops
        // can carry the machine's stored data.
        return BlockHelper.withStoredData(super.m_49635_(state, builder), builder, this.m_5456_());
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Restores data only after the superclass placement has run.
        BlockHelper.restoreStoredData(level, pos, stack);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so checked exceptions leave without a
        // throws clause. The return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    // Unpacks the string and integer pools read by decodeString and decodeInt
    static {
        try {
            char[] lengths = "".toCharArray();
            String packed = "";
            // Each string is a slice of packed; the slices follow one another, each as long as its
            // entry in lengths.
            String[] strings = new String[lengths.length];
            int index = 0;
            int offset = 0;
            do {
                char length = lengths[index];
                char[] chars = packed.substring(offset, offset + length).toCharArray();
                int pos = 0;
                do {
                    int mask;
                    // The mask cycles through five values by position within each string, and
                    // 24065 is also XORed in.
                    switch (pos % 5) {
                        case 1:
                            mask = 0xA9;
                            break;
                        case 2:
                            mask = 0xC0;
                            break;
                        case 3:
                            mask = 0x99;
                            break;
                        case 4:
                            mask = 0x58;
                            break;
                        default:
                            mask = 0x46;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ mask ^ 24065);
                    pos++;
                } while (pos < chars.length);
                strings[index] = new String(chars).intern();
                // Moving past this slice aligns the next substring with the next length.
                offset += length;
                index++;
            } while (index < lengths.length);
            stringPool = strings;
            // Sized to the string pool so a decodeString index addresses both arrays.
            callerTraces = new Object[strings.length];

            int intKey = 0x97D9D643;
            byte[] bytes = "".getBytes("");
            // Every four bytes form one int; any remaining bytes are ignored.
            int count = bytes.length / 4;
            intPool = new int[count];
            int byteIndex = 0;
            int intIndex = 0;
            do {
                // Big-endian int from four bytes
                int value = (bytes[byteIndex] & 0xff) << 24 | (bytes[byteIndex + 1] & 0xff) << 16
                        | (bytes[byteIndex + 2] & 0xff) << 8 | bytes[byteIndex + 3] & 0xff;
                // Each assembled int is XORed with intKey before it is stored.
                value ^= intKey;
                intPool[intIndex] = value;
                byteIndex += 4;
            } while (++intIndex < count);
        } catch (Throwable thrown) {
            // Any failure while filling the pools is rethrown unchanged, so the class fails to
            // initialize instead of running with unfilled pools.
            throw sneakyThrow(thrown);
        }
    }
}
