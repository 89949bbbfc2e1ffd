/*
 * Builds a container menu over a BlockEntityWithLinks, with two tool slots and five machine slots
 * backed by the block entity's item handler, followed by three player inventory rows and the
 * hotbar. The public mode field decides which group is active: the slot overrides read it on every
 * call, so 0 enables the two tool slots and 1 enables the machine slots. Clicks on slot 1 and
 * shift-moves are overridden so that slot receives a one-item copy instead of a moved stack.
 * Button ids toggle the block entity's enabled flag or clear that slot, and the getters read
 * values from the shared ContainerData. Layout numbers come from constant() and text from
 * decodeString(), both unpacked from tables in the static initializer.
 */
package app.menu;

import app.blockentity.BlockEntityWithLinks;
import app.registry.ModBlocks;
import app.registry.ModMenuTypes;

import com.solrelix.util.SelectionUtil;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

public class MachineMenu2 extends AbstractContainerMenu {
    public final BlockEntityWithLinks blockEntity;
    /**
     * Shared int values that the getters below read by index. The buffer constructor passes a
     * fresh SimpleContainerData whose size comes from constant().
     */
    private final ContainerData data;
    /**
     * Read live by the m_5857_ and m_6659_ overrides and by m_150399_ and m_7648_, so assigning a
     * new value switches the active slot group without rebuilding the menu.
     */
    public int mode = 0; // 0 = the two tool slots are active, 1 = the machine slots are active

    /**
     * Slots are added in a fixed order: two tool slots, five machine slots, three inventory rows,
     * then the hotbar. m_150399_ and m_7648_ refer to slot 1 and to the range starting at 2 by
     * position, so reordering these calls breaks them.
     */
    public MachineMenu2(int containerId, Inventory playerInventory, BlockEntityWithLinks blockEntity, ContainerData data) {
        super(ModMenuTypes.MACHINE_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        m_38884_(data);

        // Special slot for selection tool
        this.m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), 0, constant(469957768, 0x0E898B97), constant(469957769, 0x89DB168D)) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Only allow selection tools, and only in mode 0
                return mode == 0 && SelectionUtil.isSelectionTool(stack);
            }

            @Override
            public boolean m_6659_() {
                // Only active in mode 0
                return mode == 0;
            }
        });

        // Second tool slot, filled by clicks instead of pickup
        this.m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), 1, constant(469957770, 0x4580483B), constant(469957771, 0xE07F9AD1)) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Only allow items in mode 0
                return mode == 0;
            }

            @Override
            public boolean m_6659_() {
                // Only active in mode 0
                return mode == 0;
            }

            @Override
            public boolean m_8010_(Player player) {
                // Returns false for every player. This slot's contents are set instead by
                // m_150399_, by the copy in m_7648_ and by button id 1 in m_6366_.
                return false;
            }
        });

        // Machine slots
        for (int col = 0; col < 5; ++col) {
            // Handler index col + 2 places the machine slots after the two tool slots, so col 0
            // uses index 2 and col 4 uses index 6, while x advances by a fixed stride per column.
            this.m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), col + 2,
                    constant(469957772, 0x51F16280) + col * constant(469957773, 0xC9BC0E5F),
                    constant(469957774, 0x04C90311)) {
                @Override
                public boolean m_6659_() {
                    // Only active in mode 1
                    return mode == 1;
                }
            });
        }

        // Player inventory rows
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < constant(469957775, 0x2AA66862); ++col) {
                this.m_38897_(new Slot(playerInventory,
                        col + row * constant(469957760, 0x20F28FF7) + constant(469957761, 0x7F458F23),
                        constant(469957762, 0x34131B1B) + col * constant(469957763, 0xC8A63404),
                        constant(469957764, 0x11EE0C10) + row * constant(469957765, 0x3DF1C71B)));
            }
        }

        // Hotbar
        for (int col = 0; col < constant(469957766, 0x05750A20); ++col) {
            this.m_38897_(new Slot(playerInventory, col,
                    constant(469957767, 0x312B4B97) + col * constant(469957784, 0xC652698B),
                    constant(469957785, 0xFD741DEA)));
        }
    }

    /**
     * Builds the menu for the block entity at the position read from the buffer.
     */

    public MachineMenu2(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        // The data here is a new SimpleContainerData sized by constant(), not the block entity's
        // own object.
        this(containerId, playerInventory, readBlockEntity(playerInventory, buf), new SimpleContainerData(constant(469957786, 0xE151388B)));
    }

    private static BlockEntityWithLinks readBlockEntity(Inventory playerInventory, FriendlyByteBuf buf) {
        // The position is read from the buffer first, then looked up in the level reached through
        // playerInventory.
        BlockPos pos = buf.m_130135_();
        Level level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);

        if (blockEntity instanceof BlockEntityWithLinks be) {
            return be;
        }
        // Any other type ends here, including a null lookup result, because instanceof fails on
        // null. The message joins two decoded strings with the position and the value found.
        throw new IllegalStateException(decodeString('\u677f', 87852549, 356023625, '\uaecf', (byte) -95) + pos + decodeString('\u99dc', 87852548, 1216032791, '\u09cd', (byte) 66) + blockEntity);

    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // A missing block entity rejects every id. Id 0 flips the enabled flag on each press, id 1
        // empties handler slot 1, and all other ids return false.
        if (this.blockEntity == null) return false;
        if (id == 0) {
            this.blockEntity.setEnabled(!this.blockEntity.isEnabled());
            return true;
        } else if (id == 1) {
            this.blockEntity.getItemHandler().setStackInSlot(1, ItemStack.f_41583_);
            return true;
        }
        return false;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Only slot 1 in mode 0 gets custom handling. Any other slot, a missing slot, or an
        // inactive one falls through to super.m_150399_.
        if (slotId == 1 && this.mode == 0) {
            Slot slot = this.f_38839_.get(slotId);
            if (slot != null) {
                if (slot.m_6659_()) {
                    ItemStack carried = this.m_142621_();
                    if (!carried.m_41619_()) {
                        // The slot receives a one-item copy and the carried stack is left as it
                        // was, so carrying 64 items still leaves 64 after the click.
                        ItemStack stackToInsert = carried.m_41777_();
                        stackToInsert.m_41764_(1);
                        slot.m_5852_(stackToInsert);
                        // The handler is written directly only when the level's f_46443_ flag is
                        // false. m_5852_ above updates the slot in either case.
                        if (!player.m_9236_().f_46443_) {
                            this.blockEntity.getItemHandler().setStackInSlot(1, stackToInsert);
                        }
                    } else {
                        // Clicking with nothing carried clears the slot instead.
                        slot.m_5852_(ItemStack.f_41583_);
                        if (!player.m_9236_().f_46443_) {
                            this.blockEntity.getItemHandler().setStackInSlot(1, ItemStack.f_41583_);
                        }
                    }
                    slot.m_6654_();
                    // Returning here skips super.m_150399_ entirely for this slot.
                    return;
                }
            }
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    /**
     * Indices 0 to 5 are fixed in these first getters, while the later getters take their index
     * from constant().
     */
    public int getProgress() {
        return this.data.m_6413_(0);
    }

    public int getMaxProgress() {
        return this.data.m_6413_(1);
    }

    public boolean isActive() {
        // Flags read as true only when the value is exactly 1, so 2 or -1 read as false.
        return this.data.m_6413_(2) == 1;
    }

    public boolean isPowered() {
        return this.data.m_6413_(3) == 1;
    }

    public boolean isLocked() {
        return this.data.m_6413_(4) == 1;
    }

    public int getFuel() {
        return this.data.m_6413_(5);
    }

    public int getBurnTime() { return this.data.m_6413_(constant(469957787, 0x945ECF9D)); }

    public boolean isReady() {
        return this.data.m_6413_(constant(469957788, 0x64560D68)) == 1;
    }

    public int getSpeed() {
        return this.data.m_6413_(constant(469957789, 0xE99A6002));
    }

    public int getCapacity() { return this.data.m_6413_(constant(469957790, 0xB9D7B957)); }

    public int getRecipeTime() { return this.data.m_6413_(constant(469957791, 0x73C2DF33)); }

    public int getTemperature() { return this.data.m_6413_(constant(469957776, 0xBEE763EF)); }

    public int getEnergy() { return this.data.m_6413_(constant(469957777, 0x6B9C8789)); }

    public int getFluid() { return this.data.m_6413_(constant(469957778, 0x0B93ED3E)); }

    /**
     * Adds 150 for each block map that holds the item's block (checked only for a BlockItem) and
     * for each item map that holds the item, whatever the mapped value is, then adds an amount per
     * tag key. Example: a BlockItem whose block is in the ore and stone maps, whose item is in the
     * misc map, and that has two tag keys, one of them special, scores 150 + 150 + 150 + 3000 +
     * 150 = 3600.
     */
    public int getItemValue(Item instance) {
        if (this.blockEntity == null) return 0;
        int multiplier = 0;
        if (instance instanceof BlockItem) {
            Block block = ((BlockItem) instance).m_40614_();
            if (this.blockEntity.getOreBlocks().containsKey(block)) {
                multiplier += 150;
            }
            if (this.blockEntity.getWoodBlocks().containsKey(block)) {
                multiplier += 150;
            }
            if (this.blockEntity.getStoneBlocks().containsKey(block)) {
                multiplier += 150;
            }
            if (this.blockEntity.getPlantBlocks().containsKey(block)) {
                multiplier += 150;
            }
            if (this.blockEntity.getMetalBlocks().containsKey(block)) {
                multiplier += 150;
            }
            if (this.blockEntity.getGemBlocks().containsKey(block)) {
                multiplier += 150;
            }
        }
        if (this.blockEntity.getToolItems().containsKey(instance)) {
            multiplier += 150;
        }
        if (this.blockEntity.getWeaponItems().containsKey(instance)) {
            multiplier += 150;
        }
        if (this.blockEntity.getArmorItems().containsKey(instance)) {
            multiplier += 150;
        }
        if (this.blockEntity.getPotionItems().containsKey(instance)) {
            multiplier += 150;
        }
        if (this.blockEntity.getFoodItems().containsKey(instance)) {
            multiplier += 150;
        }
        if (this.blockEntity.getMiscItems().containsKey(instance)) {
            multiplier += 150;
        }
        if (this.blockEntity.getBookItems().containsKey(instance)) {
            multiplier += 150;
        }
        if (this.blockEntity.getMaterialItems().containsKey(instance)) {
            multiplier += 150;
        }
        if (this.blockEntity.getGemItems().containsKey(instance)) {
            multiplier += 150;
        }
        // Each key adds 3000 if it is one of four special keys, else 150
        for (String s : this.blockEntity.getItemTags().getOrDefault(instance, Map.of()).keySet()) {
            if (decodeString('\ud03c', 87852551, 0xC062896B, '\uc35f', (byte) 55).equals(s)
                    || decodeString('\ucd29', 87852550, 0x3C4FD33C, '\u114a', (byte) -10).equals(s)
                    || decodeString('\u6ded', 87852545, 0xF01B766F, '\u60ed', (byte) 67).equals(s)
                    || decodeString('\u05e7', 87852544, 0x5987F46C, '\u4299', (byte) 47).equals(s)) {
                multiplier += 3000;
            } else {
                multiplier += 150;
            }
        }
        return multiplier;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid while m_38889_ accepts the player for the block entity's level and
        // position, checked against MACHINE_BLOCK.
        return m_38889_(ContainerLevelAccess.m_39289_(this.blockEntity.m_58904_(), this.blockEntity.m_58899_()),
                player, ModBlocks.MACHINE_BLOCK.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        // A missing slot, or one whose m_6657_ is false, ends the move with an empty result.
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack slotStack = slot.m_7993_();
        // original is copied before any merge and is what the method returns once something has
        // moved.
        ItemStack original = slotStack.m_41777_();
        // Indices below this bound merge into the range that follows, with true as the last
        // argument, unlike every other merge here.
        if (index < constant(469957779, 0x323CF9C6)) {
            if (!this.m_38903_(slotStack, constant(469957780, 0xA2364AF8), constant(469957781, 0x7A409940), true)) {
                return ItemStack.f_41583_;
            }
        } else if (SelectionUtil.isSelectionTool(slotStack)) {
            // Selection tools try slot 0 first (range 0 to 1), but only in mode 0. If that fails,
            // or in mode 1, they go to one of two ranges chosen by the source index.
            if (mode != 0 || !this.m_38903_(slotStack, 0, 1, false)) {
                if (index < constant(469957782, 0x59273E5B)) {
                    if (!this.m_38903_(slotStack, constant(469957783, 0xF23A0DDB), constant(469957800, 0x379092EB), false)) {
                        return ItemStack.f_41583_;
                    }
                } else if (!this.m_38903_(slotStack, constant(469957801, 0xA8BAB20C), constant(469957802, 0x53F9C7FE), false)) {
                    return ItemStack.f_41583_;
                }
            }
        } else {
            // In mode 0 with slot 1 empty, a one-item copy goes into slot 1 and the method returns
            // empty without shrinking the source stack, so the move ends here.
            if (mode == 0 && this.m_38853_(1).m_7993_().m_41619_()) {
                // The second tool slot only holds a copy of one item
                ItemStack stackToInsert = slotStack.m_41777_();
                stackToInsert.m_41764_(1);
                this.m_38853_(1).m_5852_(stackToInsert);
                return ItemStack.f_41583_;
            }
            // In mode 1, other items try the machine slots from index 2. If that fails, or in mode
            // 0 with slot 1 already filled, they fall back to the ranges chosen by the index.
            if (mode != 1 || !this.m_38903_(slotStack, 2, constant(469957803, 0xE428E7F4), false)) {
                if (index < constant(469957804, 0x3886F3BD)) {
                    if (!this.m_38903_(slotStack, constant(469957805, 0x7B731CDA), constant(469957806, 0xBE5DF1D7), false)) {
                        return ItemStack.f_41583_;
                    }
                } else if (!this.m_38903_(slotStack, constant(469957807, 0x6FBCE95D), constant(469957792, 0x5AD77FCE), false)) {
                    return ItemStack.f_41583_;
                }
            }
        }
        // A drained source slot is set empty, and otherwise m_6654_ is called on it after the
        // partial move.
        if (slotStack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return original;
    }


    // Reads an encoded entry of the int constant table
    private static int constant(int key, int mask) {
        // The key XORed with a fixed value picks the index into the 41-entry table, so a key
        // landing outside 0 to 40 throws ArrayIndexOutOfBoundsException. The entry, key and mask
        // are then mixed with fixed XORs and additions.
        int entry = constants[key ^ 0x1C02FC88];
        int shifted = (mask ^ key ^ entry) + 54274 - 16226;
        return (shifted ^ 0x0000D543) + 0x8FE0 - 0x7A88 - 0x43DD;
    }

    /**
     * lookupStrings and cache have equal length, and cache holds one stack trace per string entry
     * once decodeString has used that entry.
     */
    private static final String[] lookupStrings;
    private static final Object[] cache;
    private static final int[] constants;

    // Unpacks the string table and the int constant table
    static {
        // Runs once when the class loads, and any Throwable raised while unpacking is rethrown
        // through sneakyThrow.
        try {
            String packed = "";
            int packedLength = packed.length();
            String[] strings = new String[6];
            int lookupCount = 0;
            int keyMod = 16985;
            int position = 0;
            // Each record in the packed text is one length char followed by that many chars, so
            // position advances by len + 1 per record.
            do {
                int len = packed.charAt(position);
                char[] chars = packed.substring(position + 1, position + 1 + len).toCharArray();
                int j = 0;
                do {
                    // Each char is XORed with a value cycled by j % 5, rotated by 4 bits within 16
                    // (right for even j, left for odd j), then XORed with keyMod.
                    int value = chars[j] ^ (switch (j % 5) {
                        case 1 -> 165;
                        case 2 -> 146;
                        case 3 -> 190;
                        case 4 -> 164;
                        default -> 163;
                    });
                    if (j % 2 == 0) {
                        chars[j] = (char) ((value >>> 4 | value << 12) & 0xFFFF ^ keyMod);
                    } else {
                        chars[j] = (char) ((value << 4 | value >>> 12) & 0xFFFF ^ keyMod);
                    }
                    j++;
                } while (j < chars.length);
                strings[lookupCount++] = new String(chars);
                position += len + 1;
            } while (position < packedLength);
            lookupStrings = strings;
            // cache gets one slot per string, filled lazily by decodeString.
            cache = new Object[strings.length];

            constants = new int[41];
            int i = 0;
            int startIdx = 0;
            byte[] bytes = "".getBytes("");
            do {
                // Every four bytes form one big-endian int, which is XORed with a fixed mask.
                // constant() indexes into the resulting 41 entries.
                constants[i++] = ((bytes[startIdx] & 0xff) << 24 | (bytes[startIdx + 1] & 0xff) << 16
                        | (bytes[startIdx + 2] & 0xff) << 8 | bytes[startIdx + 3] & 0xff) ^ 0x01C3966B;
                startIdx += 4;
            } while (startIdx < bytes.length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes a string table entry; the key also depends on the calling class and method
    private static String decodeString(char baseChar, int salt, int xorShift, char valueKey, byte mask) {
        // salt XORed with a fixed value selects both the table entry and its cache slot.
        int idx = salt ^ 0x053C8605;
        char[] ch = lookupStrings[idx].toCharArray();
        StackTraceElement[] frames = (StackTraceElement[]) cache[idx];
        // The stack trace is captured on the first call for an entry and reused on later calls. As
        // a result, frames[1], the caller of decodeString, is always the first caller for that
        // entry.
        if (frames == null) cache[idx] = frames = new Throwable().getStackTrace();
        StackTraceElement frame = frames[1];
        // encKey comes from the hash codes of that caller's class name and method name, shifted
        // right by 16.
        int encKey = ((frame.getClassName().hashCode() ^ frame.getMethodName().hashCode()) >> 16) ^ 0x00008723;
        for (int i = 0; i < ch.length; i++) {
            // Each char is XORed with its own index, with a value cycled by i % 22, and with every
            // argument plus encKey.
            ch[i] = (char) (ch[i] ^ i ^
                    (switch (i % 22) {
                        default -> 245;
                        case 1 -> 193;
                        case 2 -> 43;
                        case 3 -> 130;
                        case 4 -> 2;
                        case 5 -> 223;
                        case 6 -> 129;
                        case 7 -> 180;
                        case 8 -> 96;
                        case 9 -> 163;
                        case 10 -> 150;
                        case 11 -> 143;
                        case 12 -> 137;
                        case 13 -> 112;
                        case 14 -> 226;
                        case 15 -> 92;
                        case 16 -> 209;
                        case 17 -> 211;
                        case 18 -> 213;
                        case 19 -> 146;
                        case 20 -> 4;
                        case 21 -> 165;

                    }) ^ baseChar ^ encKey ^ valueKey ^ salt ^ mask ^ xorShift);
        }
        // intern() makes equal results share one String instance.
        return new String(ch).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
