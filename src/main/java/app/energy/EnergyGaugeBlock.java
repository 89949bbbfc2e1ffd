/*
 * Defines a block that holds a BeamBlockEntity and keeps two state properties: a direction
 * (f_61374_), set at placement and changed by rotation and mirroring, and a boolean (f_61448_)
 * that stores the last m_276867_ reading at its position. When that reading goes from false to
 * true and the entity has the redstone upgrade, the entity's enabled flag is toggled, and m_6782_
 * turns the entity's stored energy into a number. A right-click on the server either opens the
 * entity's menu through NetworkHooks or sends the player a message. When the block is removed, the
 * entity removes its beam along the stored direction before its capabilities are invalidated. The
 * static initializer builds the string table, key table and shape that the methods read.
 */
package app.energy;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

import app.blockentity.BeamBlockEntity;
import app.registry.BlockEntityRegistry;
import app.registry.ItemRegistry;

@SuppressWarnings("deprecation")
public class EnergyGaugeBlock extends BaseEntityBlock {
    public EnergyGaugeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state sets f_61374_ to NORTH and f_61448_ to false, so the first true
        // reading in m_6861_ counts as a change and can trigger the toggle.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH).m_61124_(BlockStateProperties.f_61448_, false));
    }
    
    @Nullable
    @Override
    public BlockState m_5573_(final BlockPlaceContext pContext) {
        // Starts from the default state, so f_61448_ is false on placement; only the direction
        // comes from the context, through m_8125_ and then m_122424_.
        return m_49966_().m_61124_(BlockStateProperties.f_61374_, pContext.m_8125_().m_122424_());
    }
    
    protected void m_7926_(final StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Registers the two properties that every m_61124_ and m_61143_ call in this class uses.
        pBuilder.m_61104_(new Property[] { BlockStateProperties.f_61374_, BlockStateProperties.f_61448_ });
    }
    
    @Override
    public BlockState m_6843_(final BlockState pState, final Rotation pRotation) {
        // Only the direction changes; the boolean carries over from pState.
        return pState.m_61124_(BlockStateProperties.f_61374_, pRotation.m_55954_(pState.m_61143_(BlockStateProperties.f_61374_)));
    }
    
    @Override
    public BlockState m_6943_(final BlockState pState, final Mirror pMirror) {
        return pState.m_60717_(pMirror.m_54846_(pState.m_61143_(BlockStateProperties.f_61374_)));
    }
    
    @Override
    public boolean canConnectRedstone(final BlockState state, final BlockGetter world, final BlockPos pos, @Nullable final Direction side) {
        return true;
    }
    
    @Override
    public void m_6861_(final BlockState s, final Level l, final BlockPos pos, final Block b, final BlockPos fromPos, final boolean isMoving) {
        super.m_6861_(s, l, pos, b, fromPos, isMoving);
     
        // Returns when the level's f_46443_ flag is set. The same flag selects clientTick in
        // m_142354_, so state and toggle changes happen only in the other branch.
        if (l.f_46443_){
            return;
    	}
     
        final boolean isPowered = l.m_276867_(pos);
        final boolean wasPowered = s.m_61143_(BlockStateProperties.f_61448_);
     
        // Only a change in the reading goes on. Without this check, every neighbour update while
        // the signal stays on would toggle the entity again.
        if (isPowered == wasPowered) {
            return;
        }
     
        // The new reading is stored first so the next call compares against it.
        l.m_7731_(pos, s.m_61124_(BlockStateProperties.f_61448_, isPowered), 3);
        
        // Only a false-to-true change toggles. Trace: off to on flips enabled from true to false;
        // on to off only stores false; the next off to on flips it back. So each pulse toggles
        // once.
        if (isPowered) {
        	final var te = l.m_7702_(pos);
        	
        	if (!(te instanceof BeamBlockEntity)) {
        		return;
        	}
        	
        	var ebe = (BeamBlockEntity) te;
        	
        	// Without REDSTONE_UPGRADE, the reading is still recorded in the state but does not
        	// affect the entity.
        	if (ebe.hasUpgrade(ItemRegistry.REDSTONE_UPGRADE.get())) {
        		ebe.setEnabled(!ebe.isEnabled());
        	}
        }
    }
    
    @Override
    public boolean m_7278_(final BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(final BlockState state, final Level level, final BlockPos pos) {
    	// Returns 0 when there is no BeamBlockEntity or it lacks REDSTONE_UPGRADE.
    	var blockEntity = level.m_7702_(pos);
    	
    	if (!(blockEntity instanceof BeamBlockEntity)) {
    		return 0;
    	}
    	
    	var beam = (BeamBlockEntity) blockEntity;
    	
    	if (!beam.hasUpgrade(ItemRegistry.REDSTONE_UPGRADE.get())) {
    		return 0;
    	}
    	
        var energyStored = beam.getEnergyStorage().getEnergyStored();
        var maxEnergyStored = beam.getEnergyStorage().getMaxEnergyStored();
        
        // The zero-capacity test comes first, so the division never runs with a zero max. Empty
        // storage gives 0, full storage gives the lookupKey constant, and anything in between maps
        // to 1..14, because the fraction is below 1, times 14 is below 14, and truncation plus 1
        // gives 1..14. Example: 500 of 1000 gives 7 + 1 = 8, and 999 of 1000 gives 13.986,
        // truncated to 13, so 14.
        return maxEnergyStored == 0 || energyStored == 0 ? 0 : energyStored == maxEnergyStored ? lookupKey(0x90AF5F05, 0xD0DD34E6) : 1 + (int)((double)energyStored / maxEnergyStored * 14);
    }
    
    @Override
    public RenderShape m_7514_(final BlockState blockState) {
        return RenderShape.MODEL;
    }
    
    @Nullable
    @Override
    public BlockEntity m_142194_(final BlockPos blockPos, final BlockState blockState) {
        // Each placed block gets a new BeamBlockEntity. The other methods look it up by position
        // and check its type before using it.
        return new BeamBlockEntity(blockPos, blockState);
    }
    
    @Override
    public VoxelShape m_5940_(final BlockState pState, final BlockGetter pLevel, final BlockPos pPos, final CollisionContext pContext) {
        // Returns the one shared shape for every state and context, so rotation does not change
        // it.
        return shape;
    }
    
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(final Level level, final BlockState state, final BlockEntityType<T> entity) {
        // Picks clientTick when f_46443_ is set and serverTick otherwise. m_152132_ gets the
        // requested type, the BEAM type and the tick method, and the casts only satisfy the
        // generic signature.
        if (level.f_46443_) {
        	return m_152132_((BlockEntityType<T>)entity, (BlockEntityType<BeamBlockEntity>)BlockEntityRegistry.BEAM.get(), BeamBlockEntity::clientTick);
        }
        
        return m_152132_((BlockEntityType<T>)entity, (BlockEntityType<BeamBlockEntity>)BlockEntityRegistry.BEAM.get(), BeamBlockEntity::serverTick);
    }
    
    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        BlockEntity be;
        // Assigns the entity and checks its type in one step. Without a BeamBlockEntity, only the
        // server side sends the player a message built from a decoded string key.
        if (!((be = level.m_7702_(pos)) instanceof BeamBlockEntity)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_(decodeString(0xF0A964AE, 0x3CFBA8F0, 0x01F32FDF, 0x0A319A00, 0x799B1040, '\uD76B')), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_) {
            final BeamBlockEntity ebe;
            // On the server, canOpenMenu decides between a second message and opening the menu.
            if (!(ebe = (BeamBlockEntity)be).canOpenMenu()) {
                if (!level.f_46443_) {
                    player.m_5661_(Component.m_237115_(decodeString(0xF0A964AF, 0xE5870997, 0x13974C13, 0x20176B6F, 0xEBD01D05, '\u6A5A')), true);
                }
            }
            else{
                // Opens the entity's menu for this player and writes the block position into the
                // extra data sent with it, so the client side can locate the same block.
                NetworkHooks.openScreen((ServerPlayer)player, ebe, buf -> buf.m_130064_(pos));
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
    
    @Override
    public void m_6810_(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean isMoving) {
        // Cleanup runs only when state.m_60713_ does not hold for the new state's block; otherwise
        // only the super call runs, after this branch.
        if (!state.m_60713_(newState.m_60734_())) {
            final BlockEntity be = level.m_7702_(pos);
            // With the level flag set, only capabilities are invalidated, because removeBeam and
            // onRemoved take a ServerLevel.
            if (level.f_46443_) {
                if (be instanceof BeamBlockEntity) {
                    ((BeamBlockEntity)be).invalidateCaps();
                }
            }
        	else if (be instanceof BeamBlockEntity) {
        		var be2 = (BeamBlockEntity) be;
        		// The direction is read from the outgoing state, so removeBeam gets the direction
        		// the block had when removed.
        		var dir = state.m_61143_(BlockStateProperties.f_61374_);
        		
        		// Order matters here: the beam is removed, then onRemoved runs, and capabilities
        		// are invalidated last.
        		be2.removeBeam((ServerLevel) level, pos, dir);
        		
        		be2.onRemoved((ServerLevel) level);
        		be2.invalidateCaps();
        	}
        }
        
        super.m_6810_(state, level, pos, newState, isMoving);
    }
    
    @Override
    public List<ItemStack> m_49635_(final BlockState state, final LootParams.Builder builder) {
        // The default drops from super are passed, with the loot builder and m_5456_(), to
        // BlockHelper.modifyDrops, and its result is what drops.
        return BlockHelper.modifyDrops(super.m_49635_(state, builder), builder, m_5456_());
    }
    
    @Override
    public void m_6402_(final Level world, final BlockPos pos, final BlockState state, @Nullable final LivingEntity placer, final ItemStack stack) {
        super.m_6402_(world, pos, state, placer, stack);
        // Runs after super, with the level, position and placed stack.
        BlockHelper.loadFromStack(world, pos, stack);
    }
    
    private static final VoxelShape shape;
    /**
     * Indexed by the selector XOR the constant in decodeString. stackCache has the same length and
     * holds one stack trace per slot.
     */
    private static final String[] strings;
    private static final Object[] stackCache;
    private static final int[] keyTable;
    
    // Decodes an entry of the string table; the key depends on the calling class and method
    private static String decodeString(final int selector, final int mask1, final int mask2, final int mask3, final int mask4, final char seed) {
        final int index = selector ^ 0xF0A964AF;
        char[] charArray = EnergyGaugeBlock.strings[index].toCharArray();
        // The trace is captured once per slot and reused. Its frame 1 is the method that called
        // decodeString, so each slot's key comes from its first caller.
        StackTraceElement[] array = (StackTraceElement[])EnergyGaugeBlock.stackCache[index];
        if (array == null) {
            array = new Throwable().getStackTrace();
            EnergyGaugeBlock.stackCache[index] = array;
        }
        final StackTraceElement stackTraceElement = array[1];
        // Hashes of the caller's class and method names are combined, shifted right by 16 and
        // XORed with a constant, so a different caller yields different characters.
        final int callerKey = (stackTraceElement.getClassName().hashCode() ^ stackTraceElement.getMethodName().hashCode()) >> 16 ^ 0x6097;
        for (int n2 = 0; n2 < charArray.length; ++n2) {
            int n8;
            // This value repeats every 27 characters, and position 0 of each cycle takes the
            // default case.
            switch (n2 % 27) {
                case 1: {
                    n8 = 22;
                    break;
                }
                case 2: {
                    n8 = 121;
                    break;
                }
                case 3: {
                    n8 = 243;
                    break;
                }
                case 4: {
                    n8 = 7;
                    break;
                }
                case 5: {
                    n8 = 241;
                    break;
                }
                case 6: {
                    n8 = 242;
                    break;
                }
                case 7: {
                    n8 = 171;
                    break;
                }
                case 8: {
                    n8 = 147;
                    break;
                }
                case 9: {
                    n8 = 216;
                    break;
                }
                case 10: {
                    n8 = 197;
                    break;
                }
                case 11: {
                    n8 = 85;
                    break;
                }
                case 12: {
                    n8 = 16;
                    break;
                }
                case 13: {
                    n8 = 2;
                    break;
                }
                case 14: {
                    n8 = 33;
                    break;
                }
                case 15: {
                    n8 = 202;
                    break;
                }
                case 16: {
                    n8 = 54;
                    break;
                }
                case 17: {
                    n8 = 23;
                    break;
                }
                case 18: {
                    n8 = 126;
                    break;
                }
                case 19: {
                    n8 = 174;
                    break;
                }
                case 20: {
                    n8 = 209;
                    break;
                }
                case 21: {
                    n8 = 230;
                    break;
                }
                case 22: {
                    n8 = 226;
                    break;
                }
                case 23: {
                    n8 = 86;
                    break;
                }
                case 24: {
                    n8 = 88;
                    break;
                }
                case 25: {
                    n8 = 163;
                    break;
                }
                case 26: {
                    n8 = 224;
                    break;
                }
                default: {
                    n8 = 98;
                    break;
                }
            }
            // Each character is XORed with its index and a constant, then with the cycle value,
            // the four masks, the seed, the selector and the caller key, and the result is
            // interned.
            final int n5 = charArray[n2] ^ n2 ^ 0x5A4D;
            charArray[n2] = (char)(n5 ^ n8 ^ mask2 ^ mask1 ^ seed ^ mask4 ^ mask3 ^ selector ^ callerKey);
        }
        return new String(charArray).intern();
    }
    
    static {
        try {
            // Unpacks the length-prefixed, bit-rotated string table
            final String data = "";
            final int dataLength = "".length();
            final int charKey = 10578;
            final String[] decoded = new String[2];
            int count = 0;
            int pos = 0;
            do {
                // Each segment is one char holding its length, then that many chars; pos then
                // skips past both.
                final char segmentLength = data.charAt(pos);
                final int start = pos + 1;
                final char[] chars = data.substring(start, start + segmentLength).toCharArray();
                int n = 0;
                do {
                    final char ch = chars[n];
                    // Even positions are rotated right by 5 bits and odd positions left by 5 bits
                    // within 16 bits, then XORed with charKey.
                    if (n % 2 == 0) {
                        chars[n] = (char)((ch >>> 5 | ch << 11) & 0xFFFF ^ charKey);
                    } else {
                        chars[n] = (char)((ch << 5 | ch >>> 11) & 0xFFFF ^ charKey);
                    }
                    n++;
                } while (n < chars.length);
                decoded[count] = new String(chars);
                count++;
                pos = pos + segmentLength + 1;
            } while (pos < dataLength);

            strings = decoded;
            stackCache = new Object[decoded.length];

            // Builds the key table from big-endian packed integers
            final byte[] bytes = "".getBytes("");
            // Every 4 bytes form one integer, and any bytes left over beyond a multiple of 4 are
            // ignored.
            final int length2 = bytes.length / 4;
            keyTable = new int[length2];
            int offset = 0;
            int index = 0;
            do {
                // The bytes are joined big-endian, each masked with 0xFF to stop sign extension,
                // then XORed with a constant.
                int word = (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset + 2] & 0xFF) << 8 | (bytes[offset + 3] & 0xFF);
                word ^= 0x4CB22A7A;
                EnergyGaugeBlock.keyTable[index] = word;
                offset += 4;
            } while (++index < length2);

            // x and z span 0 to 16 while y spans 0 to 24, so the shape is 1.5 times as tall as it
            // is wide.
            shape = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 24.0, 16.0);
        } catch (Throwable t2) {
            // Any setup failure is rethrown unchanged, so class initialization fails with the
            // original throwable.
            throw rethrow$(t2);
        }
    }
    
    // Derives a constant from the key table
    private static int lookupKey(final int index, final int mask) {
        // XORing index with the same constant recovers the slot. The stored integer then goes
        // through a fixed chain of XORs, additions and subtractions with the mask and index.
        return (((EnergyGaugeBlock.keyTable[index ^ 0x90AF5F05] ^ mask ^ index) + 61946 + 12687 - 32325 ^ 0xEA19) - 593 ^ 0x872A) + 39020 + 7035 - 27702;
    }
    
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable t) throws T {
        // The cast to T is erased, so this throws the given throwable as it is, checked or not,
        // without declaring it; the return type only lets callers write throw.
        throw (T)t;
    }
}
