// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * The crafting table's menu: slot 0 the result, 1-9 the 3x3 grid, then the player's inventory (27) and hotbar (9).
 * Each grid change looks up the crafting recipe for the grid (slotChangedCraftingGrid).
 */
public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess f_39350_;
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.f_39287_);
    }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.f_39977_, containerId);
        this.f_39350_ = access;
        this.player = inventory.f_35978_;
        m_38897_(new ResultSlot(player, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m_38897_(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    protected static void m_150546_(AbstractContainerMenu menu, Level level, Player player,
                                    CraftingContainer container, ResultContainer resultContainer) {
        if (level.f_46443_) return;
        ItemStack result = ItemStack.f_41583_;
        // Uses any matching recipe, without Minecraft's setRecipeUsed check for limited crafting
        // or its feature-flag check on the result.
        Optional<CraftingRecipe> recipe = level.m_7465_().m_44015_(RecipeType.f_44107_, container, level);
        if (recipe.isPresent()) {
            result = recipe.get().m_5874_(container, level.m_9598_());
        }
        resultContainer.m_6836_(0, result);
        menu.m_150404_(0, result);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(menu.f_38840_, menu.m_182425_(), 0, result));
        }
    }

    @Override
    public void m_6199_(net.minecraft.world.Container container) {
        f_39350_.m_39292_((level, pos) -> m_150546_(this, level, player, craftSlots, resultSlots));
    }

    @Override
    public boolean m_6875_(Player player) {
        // Checks only the distance, where Minecraft also needs the block at the position to still
        // be a crafting table.
        return f_39350_.m_39299_((level, pos) -> player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5) <= 64.0, true);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index == 0) {
            if (!m_38903_(stack, 10, 46, true)) return ItemStack.f_41583_;
        } else if (index < 10) {
            if (!m_38903_(stack, 10, 46, false)) return ItemStack.f_41583_;
        } else if (index < 37) {
            // Shift-clicking an inventory or hotbar slot skips the grid, where Minecraft first
            // tries grid slots 1-9.
            if (!m_38903_(stack, 37, 46, false)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 10, 37, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        if (stack.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        if (index == 0) m_38946_();
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        f_39350_.m_39292_((level, pos) -> {
            // Grid items that do not fit in the inventory are lost here, where Minecraft's
            // clearContainer drops them.
            for (int i = 0; i < craftSlots.m_6643_(); i++) player.m_150109_().m_36054_(craftSlots.m_8016_(i));
        });
    }
}
