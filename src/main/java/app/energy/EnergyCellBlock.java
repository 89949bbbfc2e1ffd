/*
 * Defines a horizontally facing block backed by a ConfigSet block entity. Its state holds a facing
 * and a POWERED flag. When a redstone upgrade is installed, a rising redstone signal toggles the
 * entity's enabled flag and comparators read its stored energy. Right-clicking opens the entity's
 * menu. On removal the entity drops its contents and releases its capabilities before the base
 * removal runs, and placement and drops pass the item stack through BlockHelper. Two message keys
 * and one comparator value come from static tables that the class initializer fills once and that
 * are read on demand.
 */
package app.energy;

import com.solrelix.util.BlockHelper;

import app.blockentity.ConfigSet;
import app.registry.BlockEntityRegistry;
import app.registry.ItemRegistry;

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
import net.minecraft.world.item.Item;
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
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnergyCellBlock extends BaseEntityBlock {
    /**
     * Ints unpacked from a byte array by the static initializer; only decodeInt reads them.
     */
    static final private int[] intKeys;
    /**
     * One slot per stringTable entry, holding the stack trace captured on the first decodeString
     * call for that entry.
     */
    static final private Object[] stackTraceCache;
    /**
     * Decoded chunk strings; decodeString applies a second, per-call XOR before use.
     */
    static final private String[] stringTable;

    // Decodes the packed string table and the int table.
    static {
        try {
            // Sized for two entries; decodeString's two call sites use index 0 and index 1.
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            int offset = 0;
            // Each chunk starts with one char giving its length, followed by that many encoded
            // chars; offset then skips both, so the next chunk begins right after.
            do {
                char chunkLength = packed.charAt(offset);
                char[] chars = packed.substring(offset + 1, offset + 1 + chunkLength).toCharArray();
                int index = 0;
                do {
                    int ch = chars[index];
                    int key;
                    // The XOR key cycles through six values by position in the chunk, so position
                    // 0 and position 6 share a key.
                    switch (index % 6) {
                        case 1:
                            key = 25;
                            break;
                        case 2:
                            key = 160;
                            break;
                        case 3:
                            key = 106;
                            break;
                        case 4:
                            key = 186;
                            break;
                        case 5:
                            key = 112;
                            break;
                        default:
                            key = 243;
                            break;
                    }
                    ch = (char) key ^ ch;
                    // Even positions rotate the 16-bit value right by 5 bits and odd positions
                    // rotate it left by 5, then both XOR the same constant; the & 0xFFFF keeps
                    // only 16 bits.
                    if (index % 2 == 0) {
                        chars[index] = (char) ((ch >>> 5 | ch << 11) & 0xFFFF ^ 24003);
                    } else {
                        chars[index] = (char) ((ch << 5 | ch >>> 11) & 0xFFFF ^ 24003);
                    }
                    index++;
                } while (index < chars.length);
                strings[count] = new String(chars);
                count++;
                offset = offset + chunkLength + 1;
            } while (offset < packedLength);
            stringTable = strings;
            // Starts all null so decodeString knows which entries still need a trace.
            stackTraceCache = new Object[strings.length];

            intKeys = new int[1];
            byte[] bytes = "".getBytes("");
            int keyIndex = 0;
            int byteIndex = 0;
            do {
                // Reads four bytes big-endian, so bytes[0] becomes the top 8 bits, and XORs the
                // result with a fixed mask.
                int value = (bytes[byteIndex] & 0xff) << 24 | ((bytes[byteIndex + 1] & 0xff) << 16
                        | ((bytes[byteIndex + 2] & 0xff) << 8 | bytes[byteIndex + 3] & 0xff));
                intKeys[keyIndex] = value ^ 0x8c92282;
                keyIndex++;
                byteIndex += 4;
            } while (byteIndex < bytes.length);
        } catch (Throwable thrown) {
            // The throw is written before the call only so the compiler sees the block end here;
            // rethrow itself throws the original Throwable, checked or not.
            throw rethrow(thrown);
        }
    }

    public EnergyCellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start facing north and unpowered; both properties must be registered in
        // createBlockStateDefinition first.
        this.registerDefaultState(this.stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(BlockStateProperties.POWERED, false));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext pContext) {
        // Uses the opposite of the direction the placer looks, so the front of the block faces the
        // player.
        return this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, pContext.getHorizontalDirection().getOpposite());
    }

    // Recovers an obfuscated int constant from the int table.
    private static int decodeInt(int seed, int key) {
        // The array index is seed XOR a fixed constant, so the single call in
        // getAnalogOutputSignal reads entry 0; the entry is then XORed with key and seed and
        // shifted by fixed offsets.
        return ((intKeys[seed ^ 0xcaebec8f] ^ key ^ seed) - 31527 - 8303 - 3711 ^ 0x6789) + 44414 + 22391 - 20552 - 12377;
    }

    @Override
    public BlockState rotate(BlockState pState, Rotation pRotation) {
        return pState.setValue(BlockStateProperties.HORIZONTAL_FACING, pRotation.rotate(pState.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    public BlockState mirror(BlockState pState, Mirror pMirror) {
        // Turns the mirror into the rotation it implies for the current facing, so only facing
        // changes.
        return pState.rotate(pMirror.getRotation(pState.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter world, BlockPos pos, @Nullable Direction side) {
        // Redstone dust connects from every side, including when side is null.
        return true;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.POWERED);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos blockPos, Block block, BlockPos fromPos, boolean moved) {
        super.neighborChanged(state, level, blockPos, block, fromPos, moved);
        // State changes and entity toggles happen only on the server; the client gets the new
        // state through setBlock.
        if(level.isClientSide()) return;
        boolean wasPowered = state.getValue(BlockStateProperties.POWERED);
        boolean isPowered = level.hasNeighborSignal(blockPos);
        // Acting only on a change keeps a steady signal from toggling the entity on every
        // neighbour update.
        if(isPowered != wasPowered){
            // Flag 3 notifies neighbours and sends the change to clients. POWERED is stored even
            // without the upgrade, so a later upgrade still sees correct edges.
            level.setBlock(blockPos, state.setValue(BlockStateProperties.POWERED, isPowered), 3);
            // Only the rising edge toggles the entity, so one pulse flips the enabled flag once
            // and not twice.
            if(isPowered){
                BlockEntity blockEntity = level.getBlockEntity(blockPos);
                if(blockEntity instanceof ConfigSet){
                    ConfigSet configSet = (ConfigSet) blockEntity;
                    if(!configSet.hasUpgrade((Item) ItemRegistry.REDSTONE_UPGRADE.get())) return;
                    configSet.setEnabled(!configSet.isEnabled());
                }
            }
        }
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState pState) {
        return true;
    }

    @Override
    public int getAnalogOutputSignal(BlockState pState, Level pLevel, BlockPos pPos) {
        @SuppressWarnings("DataFlowIssue") BlockEntity t = pLevel.getBlockEntity(pPos);
        if (t instanceof ConfigSet) {
            ConfigSet configSet = (ConfigSet) t;
            // Without the redstone upgrade, comparators read 0 whatever the stored energy.
            if(!configSet.hasUpgrade((Item) ItemRegistry.REDSTONE_UPGRADE.get())) return 0;
            int value = configSet.getEnergyStorage().getEnergyStored();
            int max = configSet.getEnergyStorage().getMaxEnergyStored();
            // The max check also prevents dividing by zero in the scaling below.
            if(max == 0 || value == 0)
                return 0;
            // full storage
            if(value == max)
                return decodeInt(0xcaebec8f, 0xb30410d1);
            // Partial fills map to 1..14 because the cast truncates. For example, 500 of 1000
            // gives 1 + 7 = 8, 1 of 1000 gives 1 + 0 = 1, and 999 of 1000 gives 1 + 13 = 14.
            return 1 + (int) ((double) value / (double) max * 14);
        }
        return 0;
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState blockState) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ConfigSet(blockPos, blockState);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(@NotNull Level pLevel, BlockState pState, @NotNull BlockEntityType<T> pBlockEntityType) {
        // createTickerHelper returns null unless the requested type is ENERGY_CELL, and each side
        // gets its own tick method.
        return pLevel.isClientSide
                ? createTickerHelper(pBlockEntityType, (BlockEntityType<? extends ConfigSet>) BlockEntityRegistry.ENERGY_CELL.get(), ConfigSet::clientTick)
                : createTickerHelper(pBlockEntityType, (BlockEntityType<? extends ConfigSet>) BlockEntityRegistry.ENERGY_CELL.get(), ConfigSet::serverTick);
    }

    @Override
    public @NotNull InteractionResult use(BlockState state, Level level, BlockPos blockPos, Player player, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        BlockEntity blockEntity = level.getBlockEntity(blockPos);
        if (blockEntity instanceof ConfigSet) {
            ConfigSet configSet = (ConfigSet) blockEntity;
            // When the entity refuses, the player sees an action-bar message (the true flag) and
            // the click is still consumed.
            if(!configSet.canOpenMenu()) {
                if(!level.isClientSide){
                    player.displayClientMessage(Component.translatable(decodeString((char) 0x798d, (short) 0x7da1, 0xfc26d780)), true);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if(!level.isClientSide){
                // The block position written to the buffer lets the client-side menu find the same
                // block entity.
                NetworkHooks.openScreen((ServerPlayer) player, configSet, byteBuf -> byteBuf.writeBlockPos(blockPos));
            }
        } else if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable(decodeString((char) 0xace7, (short) 0x3b44, 0xfc26d781)), true);
        }
        // sidedSuccess returns SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pMovedByPiston) {
        // State-only changes such as the POWERED update in neighborChanged keep the same block, so
        // they do not drop contents.
        if (!pState.is(pNewState.getBlock())) {
            BlockEntity blockEntity = pLevel.getBlockEntity(pPos);
            // Dropping contents and onRemoved need a ServerLevel, so the client only invalidates
            // capabilities.
            if (!pLevel.isClientSide && blockEntity instanceof ConfigSet) {
                ConfigSet configSet = (ConfigSet) blockEntity;
                configSet.dropContents((ServerLevel) pLevel, pPos, pState.getValue(BlockStateProperties.HORIZONTAL_FACING));
                configSet.onRemoved((ServerLevel) pLevel);
                configSet.invalidateCaps();
            } else if (blockEntity instanceof ConfigSet) {
                ((ConfigSet) blockEntity).invalidateCaps();
            }
        }
        // Called last because the base removal detaches the block entity, after which
        // getBlockEntity would no longer return it.
        super.onRemove(pState, pLevel, pPos, pNewState, pMovedByPiston);
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.@NotNull Builder params) {
        // The loot-table drops and this block's item go to BlockHelper.processDrops, and its list
        // is returned as the drops.
        return BlockHelper.processDrops(super.getDrops(state, params), params, this.asItem());
    }

    @Override
    public void setPlacedBy(Level pLevel, BlockPos pPos, BlockState pState, @Nullable LivingEntity pPlacer, ItemStack pStack) {
        super.setPlacedBy(pLevel, pPos, pState, pPlacer, pStack);
        // Runs after the base placement so the block entity at pPos already exists when the stack
        // is passed to BlockHelper.loadFromStack.
        BlockHelper.loadFromStack(pLevel, pPos, pStack);
    }

    // Decodes a string table entry; the key also depends on the first calling class and method.
    static private String decodeString(char charKey, short shortKey, int seed) {
        // The two call sites pass seeds that give index 0 and index 1.
        int index = seed ^ 0xfc26d780;
        char[] chars = stringTable[index].toCharArray();
        StackTraceElement[] trace = (StackTraceElement[]) stackTraceCache[index];
        // The trace is cached per entry on the first call, so later calls mix in the first
        // caller's frame even if another method calls.
        if (trace == null) {
            trace = new Throwable().getStackTrace();
            stackTraceCache[index] = trace;
        }

        // Element 1 is the method that called decodeString; element 0 is decodeString itself.
        StackTraceElement st = trace[1];
        // Hashes the caller's class and method names and keeps the upper half-word, so the result
        // depends on that caller.
        int callerKey = (st.getClassName().hashCode() ^ st.getMethodName().hashCode()) >> 16 ^ 0xd5a8;
        for (int m = 0; m < chars.length; ++m) {
            chars[m] = (char) (chars[m] ^ 0x9b2d ^ seed ^ charKey ^ callerKey ^ shortKey);
        }

        // Interning returns the shared instance, so repeated calls for one entry yield the same
        // String object.
        return new String(chars).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
