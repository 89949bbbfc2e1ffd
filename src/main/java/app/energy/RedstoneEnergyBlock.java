/*
 * Defines a block backed by a BlockEntityWithLinks, whose state holds a direction property
 * f_61374_ and a boolean f_61448_ that records the last seen level.m_276867_ result at the
 * position. Neighbor updates store a new f_61448_ value and flip the entity's enabled flag only
 * when that value turns true, so each rising edge toggles once. m_6782_ maps stored energy onto a
 * small integer, the interaction override opens the entity's screen or sends a message, and
 * removal updates and then clears the entity's links. Message keys and one constant come from
 * tables filled by the static initializer.
 */
package app.energy;

import com.solrelix.util.BlockHelper;

import app.blockentity.BlockEntityWithLinks;
import app.registry.BlockEntityRegistry;
import app.registry.ItemRegistry;

import java.io.UnsupportedEncodingException;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61448_;

/**
 * Each override looks up the entity with level.m_7702_ and falls back to a neutral result when the
 * entity is not a BlockEntityWithLinks.
 */
public class RedstoneEnergyBlock extends BaseEntityBlock {

    public RedstoneEnergyBlock(BlockBehaviour.Properties prop) {
        super(prop);
        // The default state sets both properties registered in m_7926_: f_61374_ to NORTH and
        // f_61448_ to false.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_61374_, Direction.NORTH).m_61124_(f_61448_, false));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Only the direction is taken from the context, through m_8125_ and then m_122424_, so
        // f_61448_ keeps the false set in the constructor.
        return this.m_49966_().m_61124_(f_61374_, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property set elsewhere in this class must be registered here.
        builder.m_61104_(f_61374_, f_61448_);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation changes only f_61374_ and leaves f_61448_ as it is.
        return state.m_61124_(f_61374_, rotation.m_55954_(state.m_61143_(f_61374_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror turns the current direction into a rotation, and m_60717_ applies it to the
        // whole state.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_61374_)));
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter world, BlockPos pos, @Nullable Direction side) {
        // Returns true for every side, including a null side.
        return true;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean isMoving) {
        super.m_6861_(state, level, pos, neighborBlock, neighborPos, isMoving);

        // Returns early when level.f_46443_ is true, so the state and the entity change only when
        // the flag is false.
        if (level.f_46443_) return;
        boolean powered = level.m_276867_(pos);
        boolean currentPowered = state.m_61143_(f_61448_);

        // Acts only on a change, so repeated neighbor updates while the signal stays on cause no
        // second toggle.
        if (powered != currentPowered) {
            level.m_7731_(pos, state.m_61124_(f_61448_, powered), 3);
            // A falling edge only stores false, and only a false-to-true edge flips enabled.
            if (powered) {
                BlockEntity blockEntity = level.m_7702_(pos);
                if (blockEntity instanceof BlockEntityWithLinks energyBlockEntity && energyBlockEntity.acceptsItem(ItemRegistry.linkItem.get())) {
                    energyBlockEntity.setEnabled(!energyBlockEntity.isEnabled());
                }
            }
        }
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    /**
     * Holds one stack trace per NAMES slot, filled on the first decode of that slot and reused
     * after that.
     */
    private static final StackTraceElement[][] SECURE_CACHE;

    // Decodes an entry of NAMES, keyed by the calling class and method.
    private static String decodeString(char first, int seed, short magic, int lineNum) {
        // The callers' seeds 0xF0F6261A and 0xF0F6261B XOR to indexes 0 and 1.
        int id = seed ^ 0xf0f6261a;
        char[] chars = NAMES[id].toCharArray();
        StackTraceElement[] trace = SECURE_CACHE[id];

        if (trace == null) {
            Throwable t = new Throwable();
            trace = t.getStackTrace();
            SECURE_CACHE[id] = trace;
        }

        // Frame 1 is the method that made the first decode for this slot, so the key depends on
        // that first caller even when a later call comes from somewhere else.
        StackTraceElement caller = trace[1];
        int callerHash = caller.getClassName().hashCode() ^ caller.getMethodName().hashCode();
        // The arithmetic shift keeps the upper 16 bits of the combined hash, sign-extended, before
        // the XOR.
        int key = (callerHash >> 16) ^ 0x8995;

        for (int idx = 0; idx < chars.length; idx++) {
            // The per-character constant repeats every five positions.
            int safeMod = idx % 5;
            int xorVal;
            switch (safeMod) {
                case 0:
                    xorVal = 94;
                    break;
                case 1:
                    xorVal = 13;
                    break;
                case 2:
                    xorVal = 249;
                    break;
                case 3:
                    xorVal = 128;
                    break;
                case 4:
                    xorVal = 7;
                    break;
                default:
                    xorVal = 94;
            }
            
            // All terms are XORed together and the cast keeps the low 16 bits.
            chars[idx] = (char) ((chars[idx] ^ xorVal ^ idx ^ 0xC74D ^ key ^ lineNum ^ seed ^ magic ^ (int)first));
        }
        return new String(chars).intern();
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);

        if (blockEntity instanceof BlockEntityWithLinks energyBlockEntity) {
            if (!energyBlockEntity.acceptsItem(ItemRegistry.linkItem.get())) {
                return 0;
            }

            int energy = energyBlockEntity.energyStorage().getEnergyStored();
            int maxEnergy = energyBlockEntity.energyStorage().getMaxEnergyStored();

            // Checks for zero capacity before the division below.
            if (maxEnergy == 0) return 0;
            if (energy == 0) return 0;
            // Full storage returns the decodeInt value instead of the formula.
            if (energy == maxEnergy) return decodeInt(0xA2231DBE, 0xE26CAA72);


            // Partial storage gives 1 to 14: for example, 500 of 1000 gives 0.5 × 14 = 7, plus 1
            // is 8, while 1 of 1000 gives 1 and 999 of 1000 gives 14.
            return 1 + (int) (((double) energy / maxEnergy) * 14);
        }
        return 0;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        // Returns 1 for every state and position.
        return 1;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BlockEntityWithLinks(pos, state);
    }

    /**
     * One shared box from 0,0,0 to 16,24,16 is returned for every state, and it reaches further on
     * its second axis than on the other two.
     */
    private final static VoxelShape SHAPE = Block.m_49796_(0,0,0, 16, 24, 16);
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        if (!level.f_46443_) {
            // A ticker is returned only when blockEntityType matches the registered type, and
            // f_46443_ decides between serverTick and clientTick.
            return m_152132_(blockEntityType, BlockEntityRegistry.blockEntityType.get(), BlockEntityWithLinks::serverTick);
        } else {
            return m_152132_(blockEntityType, BlockEntityRegistry.blockEntityType.get(), BlockEntityWithLinks::clientTick);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity blockEntity = level.m_7702_(pos);

        if (blockEntity instanceof BlockEntityWithLinks energyBlockEntity) {
            // An inactive entity only gets a message sent, and only when f_46443_ is false.
            if (!energyBlockEntity.isActive()) {
                if (!level.f_46443_) {
                    player.m_5661_(Component.m_237115_(decodeString((char) 0xECF0, 0xF0F6261A, (short) 0x229A, 0xDEF3FA4C)), true);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }

            if (!level.f_46443_) {
                // The position goes into the buffer so the receiving side can find the same
                // entity.
                NetworkHooks.openScreen((ServerPlayer) player, energyBlockEntity, buffer -> buffer.m_130064_(pos));
                return InteractionResult.CONSUME;
            }
        } else if (!level.f_46443_) {
            // When the entity is missing or of another type, the message uses the second key.
            player.m_5661_(Component.m_237115_(decodeString((char) 0x5251, 0xF0F6261B, (short) 0xBF86, 0x689D7D54)), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Cleanup runs only when the block type changes, so changes of f_61448_ alone skip it.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity tile = level.m_7702_(pos);
            if (!level.f_46443_ && tile instanceof BlockEntityWithLinks energyBlockEntity) {
                // Links are first updated with the current direction, then cleared, then
                // capabilities are invalidated, in that order.
                energyBlockEntity.updateLinks((ServerLevel) level, pos, state.m_61143_(f_61374_));
                energyBlockEntity.clearLinks((ServerLevel) level);
                energyBlockEntity.invalidateCaps();
            } else if (tile instanceof BlockEntityWithLinks) {
                ((BlockEntityWithLinks) tile).invalidateCaps();
            }
        }
        // super runs after the cleanup, so the entity can still be reached above.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        List<ItemStack> drops = super.m_49635_(state, builder);
        // BlockHelper.dropsWithEntity receives the default drops together with this.m_5456_().
        return BlockHelper.dropsWithEntity(drops, builder, this.m_5456_());
    }

    /**
     * Two slots, which match the two indexes that decodeString's callers use.
     */
    private static final String[] NAMES = new String[2];

    /**
     * Filled by the static initializer and indexed by decodeInt.
     */
    private static final int[] KEYS;

    // Decodes the length-prefixed name table and the packed integer keys.
    static {
        int nameIndex = 0;
        int xorMask = 23;
        {
            String data = "";
            int len = data.length();
            int i = 0;
            do {
                // Each record is one length character followed by that many payload characters.
                int nameLen = data.charAt(i++);
                char[] chars = data.substring(i, i + nameLen).toCharArray();
                i += nameLen;
                for (int j = 0; j < chars.length; j++) {
                    char c = chars[j];
                    if (j % 2 == 0) {
                         // Even positions rotate right by 2 within 16 bits and odd positions
                         // rotate left by 2, and each is then XORed with 23.
                         chars[j] = (char) ((c >>> 2 | c << 14) & 0xFFFF ^ xorMask);
                    } else {
                         chars[j] = (char) ((c << 2 | c >>> 14) & 0xFFFF ^ xorMask);
                    }
                }
                NAMES[nameIndex++] = new String(chars);
            } while (i < len);
            // Sized after NAMES so that each slot has a cache entry.
            SECURE_CACHE = new StackTraceElement[NAMES.length][];
        }
        {
            int seed = 0x6E4A3F36;
            byte[] b;
            try {
                b = "".getBytes("");
            } catch (UnsupportedEncodingException e) {
                // An encoding failure becomes ExceptionInInitializerError, so the class fails to
                // load.
                throw new ExceptionInInitializerError(e);
            }
            // Bytes are read in groups of four, so a length of 10 gives two keys and the last two
            // bytes are ignored.
            int kLen = b.length / 4;
            KEYS = new int[kLen];
            for (int i = 0; i < kLen; i++) {
                // The four bytes are packed big-endian into one int and then XORed with seed.
                int k = ((b[i * 4] & 0xFF) << 24) | ((b[i * 4 + 1] & 0xFF) << 16) | ((b[i * 4 + 2] & 0xFF) << 8) | (b[i * 4 + 3] & 0xFF);
                KEYS[i] = k ^ seed;
            }
        }
    }

    private static int decodeInt(int seed, int magic) {
        // The only caller passes 0xA2231DBE, which selects index 0.
        int key = KEYS[seed ^ 0xa2231dbe];
        // The XORs and subtractions that follow wrap on int overflow without raising an error.
        key = key ^ magic ^ seed ^ 0xdb84;
        key = key - 56949;
        key = key ^ 0xc184;
        key = key - 20751;
        key = key ^ 0x66de;
        key = key - 41319;
        key = key ^ 0x6393;
        key = key - 59249;
        return key - 27122;
    }
    
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Runs after super, with the stack the block was placed from.
        BlockHelper.onPlaced(level, pos, stack);
    }
}
