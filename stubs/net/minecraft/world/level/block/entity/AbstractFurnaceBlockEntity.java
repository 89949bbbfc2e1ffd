// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.furnace.FurnaceFuelBurnTimeEvent;

/**
 * A furnace's fuel side: slots 0 input, 1 fuel, 2 result. Each server tick burns down the lit time and lights the
 * next fuel while there is input; the fuel's burn time comes from Forge's FurnaceFuelBurnTimeEvent (vanilla table
 * reduced to the lava bucket). The stand-in has no smelting recipes, so nothing is cooked.
 */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
    protected NonNullList<ItemStack> f_58310_ = NonNullList.m_122780_(3, ItemStack.f_41583_);
    int f_58316_;
    int f_58317_;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    private boolean m_58425_() {
        return f_58316_ > 0;
    }

    public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean changed = false;
        if (furnace.m_58425_()) furnace.f_58316_--;
        ItemStack fuel = furnace.f_58310_.get(1);
        if (!furnace.m_58425_() && !fuel.m_41619_() && !furnace.f_58310_.get(0).m_41619_()) {
            int duration = furnace.m_7743_(fuel);
            if (duration > 0) {
                furnace.f_58316_ = duration;
                furnace.f_58317_ = duration;
                boolean bucket = fuel.m_150930_(Items.f_42448_);
                fuel.m_41774_(1);
                if (bucket) furnace.f_58310_.set(1, new ItemStack(Items.f_42446_));
                changed = true;
            }
        }
        if (changed) furnace.m_6596_();
    }

    protected int m_7743_(ItemStack fuel) {
        return burnTime(fuel);
    }

    public static boolean m_58399_(ItemStack stack) {
        return burnTime(stack) > 0;
    }

    private static int burnTime(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        FurnaceFuelBurnTimeEvent event = new FurnaceFuelBurnTimeEvent(stack,
                stack.m_150930_(Items.f_42448_) ? 20000 : 0, null);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getBurnTime();
    }

    @Override
    public int m_6643_() {
        return f_58310_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return f_58310_.get(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_58310_.set(slot, stack);
        m_6596_();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        if (slot == 2) return false;
        if (slot != 1) return true;
        ItemStack fuel = f_58310_.get(1);
        return m_58399_(stack) || stack.m_150930_(Items.f_42446_) && !fuel.m_150930_(Items.f_42446_);
    }
}
