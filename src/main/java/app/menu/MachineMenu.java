package app.menu;

import app.blockentity.MachineBlockEntity;
import mod.locator.FuelItem;
import app.registry.ItemRegistry;
import app.registry.ModBlocks;
import app.registry.ModMenuTypes;

import com.solrelix.util.SelectionUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class MachineMenu extends AbstractContainerMenu {
    public final MachineBlockEntity blockEntity;
    private final ContainerData containerData;
    private final IItemHandler itemHandler;
    public int mode = 0;

    public MachineMenu(int id, Inventory inventory, MachineBlockEntity blockEntity, ContainerData data) {
        super(ModMenuTypes.MACHINE_MENU.get(), id);
        this.blockEntity = blockEntity;
        this.containerData = data;
        this.itemHandler = new ItemStackHandler(1) {
            @Override
            protected void onContentsChanged(int slot) {
                blockEntity.setSelectedStack(getStackInSlot(slot));
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return SelectionUtil.isSelectable(stack);
            }
        };
        if (!blockEntity.getSelectedStack().m_41619_()) {
            itemHandler.insertItem(0, blockEntity.getSelectedStack().m_41777_(), false);
        }
        m_38884_(data);
        m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), 0, lookup(-651987244, 0x7F41C987 ^ 0xc4bbe68f),
                lookup(-651987243, 0x7F41C987 ^ 0x5d91bd8c)) {
            @Override
            public boolean m_6659_() {
                return mode == 0;
            }

            @Override
            public boolean m_5857_(ItemStack stack) {
                return mode == 0 && SelectionUtil.isSelectable(stack);
            }
        });
        m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), lookup(-651987242, 0x7F41C987 ^ 0xf80da215),
                lookup(-651987241, 0x7F41C987 ^ 0x315ebef9), lookup(-651987248, 0x7F41C987 ^ 0x24a930a5)) {
            @Override
            public boolean m_6659_() {
                return mode == 1 && blockEntity.hasItem(ItemRegistry.FUEL_MODULE.get());
            }

            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof FuelItem;
            }
        });
        for (int y = 0; y < 5; y++) {
            m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), y + 1,
                    lookup(-651987247, 0x5510471c ^ 0x71510901) + y * lookup(-651987246, 0x5510471c ^ 0xfe9003df),
                    lookup(-651987245, 0x5510471c ^ 0xbd91bbfe)) {
                @Override
                public boolean m_6659_() {
                    return mode == 1;
                }
            });
        }
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < lookup(-651987236, 0x3fec7fd1 ^ 0x56471518); x++) {
                m_38897_(new Slot(inventory,
                        x + y * lookup(-651987235, 0xFCCA915F ^ 0x3daa41df) + lookup(-651987234, 0xFCCA915F ^ 0xdb37a5ed),
                        lookup(-651987233, 0xFCCA915F ^ 0x21a0defc) + x * lookup(-651987240, 0xFCCA915F ^ 0x638afd2d),
                        lookup(-651987239, 0xFCCA915F ^ 0xdbebfcaf) + y * lookup(-651987238, 0xFCCA915F ^ 0x30aabefe)));
            }
        }
        for (int x = 0; x < lookup(-651987237, 0xb1734e51 ^ 0x4dd12167); x++) {
            m_38897_(new Slot(inventory, x,
                    lookup(-651987260, 0x7b53b62b ^ 0xf3ded077) + x * lookup(-651987259, 0x7b53b62b ^ 0x808eecf2),
                    lookup(-651987258, 0x7b53b62b ^ 0x87d53ed7)));
        }
    }

    public void tick() {
    }

    public MachineMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        this(id, inventory, getBlockEntity(inventory, buf),
                new SimpleContainerData(lookup(-651987257, 0x1cdfd87c ^ 0xc96645e2)));
    }

    private static MachineBlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        BlockEntity be = inventory.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof MachineBlockEntity) {
            return (MachineBlockEntity) be;
        }
        throw new IllegalStateException(decrypt(-963288226, (byte) 3, (byte) -121, (char) 18661, (byte) 85) + pos
                + decrypt(-963288225, (byte) -26, (byte) 53, '\u63d4', (byte) 55) + be);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            if (index < lookup(-651987212, 0xb369c75d ^ 0x1980e9af)) {
                if (!m_38903_(stack, lookup(-651987211, 0x9e4c179c ^ 0xce744ce1),
                        lookup(-651987210, 0x9e4c179c ^ 0xbe9692fc), true)) {
                    return ItemStack.f_41583_;
                }
            } else if (SelectionUtil.isSelectable(stack)) {
                if (mode != 0 || !m_38903_(stack, 0, 1, false)) {
                    if (index < lookup(-651987209, 0x2192b06c ^ 0x5e6d164c)) {
                        if (!m_38903_(stack, lookup(-651987216, 0xfbde6c9c ^ 0xc6b2a9dc),
                                lookup(-651987215, 0xfbde6c9c ^ 0xd7fb8ac0), false)) {
                            return ItemStack.f_41583_;
                        }
                    } else if (!m_38903_(stack, lookup(-651987214, 0xd82c604a ^ 0xa66cf86c),
                            lookup(-651987213, 0xd82c604a ^ 0x4ccd316a), false)) {
                        return ItemStack.f_41583_;
                    }
                }
            } else if (stack.m_41720_() instanceof FuelItem) {
                if (mode != 1 || !blockEntity.hasItem(ItemRegistry.FUEL_MODULE.get())
                        || !m_38903_(stack, lookup(-651987204, 0x16853ac3 ^ 0xa878c9af),
                                lookup(-651987203, 0x16853ac3 ^ 0xfe5e2745), false)) {
                    if (index < lookup(-651987202, 0x6757627d ^ 0xb0e127d6)) {
                        if (!m_38903_(stack, lookup(-651987201, 0x53554419 ^ 0x83e3071e),
                                lookup(-651987208, 0x53554419 ^ 0x5b61791e), false)) {
                            return ItemStack.f_41583_;
                        }
                    } else if (!m_38903_(stack, lookup(-651987207, 0xad61edb1 ^ 0xf0e057d0),
                            lookup(-651987206, 0xad61edb1 ^ 0xda1143e4), false)) {
                        return ItemStack.f_41583_;
                    }
                }
            } else if (mode != 1 || !m_38903_(stack, 1, lookup(-651987205, 0xfebd8eb8 ^ 0x7a3ac339), false)) {
                if (index < lookup(-651987228, 0xbd06f00 ^ 0x22c4de10)) {
                    if (!m_38903_(stack, lookup(-651987227, 0x4a612232 ^ 0x3729ff94),
                            lookup(-651987226, 0x4a612232 ^ 0xe1bdf444), false)) {
                        return ItemStack.f_41583_;
                    }
                } else if (!m_38903_(stack, lookup(-651987225, 0x9a5e6107 ^ 0x25fe6168),
                        lookup(-651987232, 0x9a5e6107 ^ 0x38e0d3fc), false)) {
                    return ItemStack.f_41583_;
                }
            }
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            return copy;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(this.blockEntity.m_58904_(), this.blockEntity.m_58899_()), player, ModBlocks.MACHINE.get());
    }

    public boolean m_6366_(Player player, int id) {
        if (blockEntity == null) {
            return false;
        }
        switch (id) {
            case 0:
                blockEntity.setEnabled(!blockEntity.isEnabled());
                return true;
            case 1:
                blockEntity.setIntensity(blockEntity.getIntensity() + 0.1F);
                return true;
            case 2:
                blockEntity.setIntensity(blockEntity.getIntensity() - 0.1F);
                return true;
            case 3:
                blockEntity.setIntensity(0.0F);
                return true;
            case 4:
                blockEntity.setIntensity(1.0F);
                return true;
            case 5:
                blockEntity.resetSettings();
                return true;
            case 6:
                blockEntity.applySettings();
                return true;
            case 7:
                blockEntity.cycle(1);
                return true;
            case 8:
                blockEntity.cycle(-1);
                return true;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                blockEntity.select(id - lookup(-651987264, 0x90f88de8 ^ 0x4b30bbd6));
                return true;
            default:
                return false;
        }
    }

    
    public int getCookTime() { return containerData.m_6413_(0); }
    
    public int getCookTimeTotal() { return containerData.m_6413_(1); }
    
    public boolean isBurning() { return containerData.m_6413_(2) == 1; }
    
    public float getSpeed() { return Float.intBitsToFloat(containerData.m_6413_(3)); }
    
    public boolean isPowered() { return containerData.m_6413_(4) == 1; }
    
    public boolean hasEnergy() { return containerData.m_6413_(5) > 0; }
    
    public int getEnergy() { return containerData.m_6413_(lookup(-651987263, 0x63852685 ^ 0x8f487679)); }
    
    public int getMaxEnergy() { return containerData.m_6413_(lookup(-651987262, 0x1d4b7f60 ^ 0x9e89999c)); }
    
    public int getFluid() { return containerData.m_6413_(lookup(-651987261, 0x66c772a1 ^ 0x800fc29f)); }
    
    public boolean isActive() { return containerData.m_6413_(lookup(-651987252, 0x7d75605e ^ 0xd66e4b2c)) == 1; }
    
    public int getTankAmount() { return containerData.m_6413_(lookup(-651987251, 0x58054739 ^ 0x4d3022aa)); }
    
    public int getTankCapacity() { return containerData.m_6413_(lookup(-651987250, 0x77a20d34 ^ 0x43df4c91)); }
    public int getOutput() { return containerData.m_6413_(lookup(-651987249, 0xd4b623dc ^ 0x20323c0)); }
public int getInput() { return containerData.m_6413_(lookup(-651987256, 0x5860782a ^ 0x980ad8de)); }
public int getRedstone() { return containerData.m_6413_(lookup(-651987255, 0x7021c8cf ^ 0xb517c1d)); }
public int getTemperature() { return containerData.m_6413_(lookup(-651987254, 0xa18e39e4 ^ 0x7fa951b4)); }
public int getPowerLevel() { return containerData.m_6413_(lookup(-651987253, 0x4269bae8 ^ 0x145ec7a6)); }

private static final int[] keyTable;
private static final Object[] traceCache;
private static final String[] stringTable;
// decodes the encoded string table and the integer constant table
static {
    try {
        String[] src = new String[2];
        int xorMask = 26877;
        int length = ""
                .length();
        String encoded = "";
        int pos = 0;
        int trimmed = 0;
        do {
            char chunk = encoded.charAt(pos);
            int start = pos + 1;
            char[] data = encoded.substring(start, start + chunk).toCharArray();
            int index = 0;
            do {
                int ch = data[index];
                switch (index % 5) {
                    case 1: ch ^= 0xD3; break;
                    case 2: ch ^= 0xD6; break;
                    case 3: ch ^= 0x7F; break;
                    case 4: ch ^= 0x09; break;
                    default: ch ^= 0xA6; break;
                }
                if (index % 2 == 0) {
                    data[index] = (char) ((ch >>> 3 | ch << 13) & 0xFFFF ^ xorMask);
                } else {
                    data[index] = (char) ((ch << 3 | ch >>> 13) & 0xFFFF ^ xorMask);
                }
                index++;
            } while (index < data.length);
            src[trimmed] = new String(data);
            trimmed++;
            pos = pos + chunk + 1;
        } while (pos < length);
        stringTable = src;
        traceCache = new Object[src.length];
        keyTable = new int[53];
        int tableIndex = 0;
        int byteIndex = 0;
        byte[] bytes = ""
                .getBytes("");
        do {
            int value = (bytes[byteIndex] & 0xff) << 24 | ((bytes[byteIndex + 1] & 0xff) << 16
                    | ((bytes[byteIndex + 2] & 0xff) << 8 | bytes[byteIndex + 3] & 0xff));
            keyTable[tableIndex] = value ^ 0xe094d887;
            tableIndex++;
            byteIndex += 4;
        } while (byteIndex < bytes.length);
    }
    catch (Throwable e) { throw rethrow(e); }
}

// resolves an integer constant from the decoded table
private static int lookup(int k, int v) {
    return (keyTable[k ^ 0xd92376d4] ^ v ^ k ^ 0x7295) + 57998 + 30061 - 31905 ^ 0xf7fb ^ 0xde3d;
}

// decodes a table string, keyed by the arguments and the calling class and method names
private static String decrypt(int id, byte key1, byte key2, char key3, byte key4) {
    int slot = id ^ 0xc695635e;
    char[] enc = stringTable[slot].toCharArray();
    StackTraceElement[] cached = (StackTraceElement[]) traceCache[slot];
    StackTraceElement[] stackTrace;
    if (cached != null) {
        stackTrace = cached;
    } else {
        stackTrace = new Throwable().getStackTrace();
        traceCache[slot] = stackTrace;
    }
    StackTraceElement caller = stackTrace[1];
    int callerKey = (caller.getClassName().hashCode() ^ caller.getMethodName().hashCode()) >> 16 ^ 0x938e;
    int index = 0;
    do {
        int bias;
        switch (index % 0x991c) {
            case 1: bias = 137; break;
            case 2: bias = 212; break;
            case 3: bias = 249; break;
            case 4: bias = 64; break;
            case 5: bias = 77; break;
            case 6: bias = 68; break;
            case 7: bias = 79; break;
            case 8: bias = 148; break;
            case 9: bias = 219; break;
            case 10: bias = 180; break;
            case 11: bias = 158; break;
            case 12: bias = 3; break;
            case 13: bias = 36; break;
            case 14: bias = 216; break;
            case 15: bias = 213; break;
            case 16: bias = 43; break;
            case 17: bias = 106; break;
            case 18: bias = 99; break;
            case 19: bias = 113; break;
            case 20: bias = 186; break;
            case 21: bias = 133; break;
            case 22: bias = 54; break;
            case 23: bias = 112; break;
            case 24: bias = 179; break;
            case 25: bias = 161; break;
            case 26: bias = 40; break;
            case 27: bias = 91; break;
            default: bias = 95; break;
        }
        enc[index] = (char) (enc[index] ^ bias ^ key3 ^ key1 ^ id ^ key2 ^ key4 ^ callerKey);
        index++;
    } while (index < enc.length);
    return new String(enc).intern();
}

@SuppressWarnings({"rawtypes", "unchecked"})
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
}
}
