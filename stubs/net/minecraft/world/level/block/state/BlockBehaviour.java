// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.DataResources;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties f_60439_;
    protected final float f_60444_;
    protected final SoundType f_60446_;
    protected final float f_60447_;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.f_60439_ = properties;
        this.f_60444_ = properties.explosionResistance;
        this.f_60446_ = properties.soundType;
        this.f_60447_ = properties.friction;
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                        boolean movedByPiston) {
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) {
            level.m_46747_(pos);
        }
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) {
        return false;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60439_.hasCollision ? state.m_60808_(level, pos) : Shapes.m_83040_();
    }

    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // A state counts as opaque here when it can occlude and its shape's bounding box fills the
        // cube; vanilla tests the exact occlusion shape, so results differ for shapes with gaps.
        if (f_60439_.canOcclude && isFullBlock(state.m_60808_(level, pos))) return 15;
        return state.m_60631_(level, pos) ? 0 : 1;
    }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !isFullBlock(state.m_60808_(level, pos)) && state.m_60819_().m_76178_();
    }

    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return isFullBlock(state.m_60812_(level, pos)) ? 0.2F : 1.0F;
    }

    public boolean m_7923_(BlockState state) {
        return false;
    }

    public boolean m_7899_(BlockState state) {
        return false;
    }

    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** Whether the block carries redstone power through it (vanilla: a full collision box). */
    public boolean m_60796_(BlockState state, BlockGetter level, BlockPos pos) {
        return isFullBlock(state.m_60812_(level, pos));
    }

    public boolean m_7278_(BlockState state) {
        return false;
    }

    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    private static Map<ResourceLocation, JsonObject> lootTables;

    /** Plain loot: a minecraft block drops its own item, unless it has none; any other block drops one of each
     *  item entry of its loot table data/<namespace>/loot_tables/blocks/<path>.json, and nothing without one. */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Vanilla runs the real loot table with the given params; here params is never read, and
        // conditions, count functions, weights and the correct-tool rule are ignored, so an entry
        // with a set_count of 3 still yields one item.
        List<ItemStack> drops = new ArrayList<>();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey((Block) this);
        if (id == null || id.m_135827_().equals("minecraft")) {
            Item item = m_5456_();
            if (item != Items.f_41852_) drops.add(new ItemStack(item));
            return drops;
        }
        if (lootTables == null) lootTables = DataResources.list("loot_tables");
        JsonObject table = lootTables.get(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
        if (table == null || !table.has("pools")) return drops;
        for (JsonElement pool : table.getAsJsonArray("pools")) {
            for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject e = entry.getAsJsonObject();
                // Entries of any other type, such as alternatives, tags or nested tables, add
                // nothing, where vanilla would expand them.
                if (e.get("type").getAsString().equals("minecraft:item")) {
                    drops.add(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(e.get("name").getAsString()))));
                }
            }
        }
        return drops;
    }

    public abstract Item m_5456_();

    /**
     * Only the bounding box is checked, so a stair-like shape reaching all six faces counts as
     * full; vanilla compares the whole shape with a cube.
     */
    private static boolean isFullBlock(VoxelShape shape) {
        if (shape.m_83281_()) return false;
        AABB b = shape.m_83215_();
        return b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1;
    }

    public static class Properties {
        MapColor mapColor;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        boolean requiresCorrectToolForDrops;
        boolean dynamicShape;
        float destroyTime;
        float explosionResistance;
        float friction = 0.6F;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties m_60999_() {
            // Only recorded; nothing in this stub withholds drops without the right tool, as
            // vanilla does when a player breaks the block.
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60988_() {
            this.dynamicShape = true;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties m_60996_() {
            this.isAir = true;
            return this;
        }

        public Properties m_280170_() {
            this.replaceable = true;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        public Block m_60734_() {
            return owner;
        }

        protected abstract BlockState m_7160_();

        public <T extends Comparable<T>> T m_61143_(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            }
            return property.m_61709_().cast(value);
        }

        public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
            Comparable<?> current = values.get(property);
            if (current == null) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            }
            if (current.equals(value)) return m_7160_();
            Map<Property<?>, Comparable<?>> wanted = new java.util.LinkedHashMap<>(values);
            wanted.put(property, value);
            BlockState state = owner.m_49965_().byValues(wanted);
            if (state == null) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                        + ", it is not an allowed value");
            }
            return state;
        }

        public boolean m_60795_() {
            return owner.f_60439_.isAir;
        }

        public boolean m_60713_(Block block) {
            return owner == block;
        }

        public boolean m_155947_() {
            return owner instanceof EntityBlock;
        }

        public float m_60800_(BlockGetter level, BlockPos pos) {
            return owner.f_60439_.destroyTime;
        }

        public boolean m_247087_() {
            return owner.f_60439_.replaceable;
        }

        public int m_60791_() {
            return owner.f_60439_.lightEmission.applyAsInt(m_7160_());
        }

        public FluidState m_60819_() {
            return owner.m_5888_(m_7160_());
        }

        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
            return owner.m_5940_(m_7160_(), level, pos, CollisionContext.m_82749_());
        }

        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.m_5939_(m_7160_(), level, pos, context);
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return m_60742_(level, pos, CollisionContext.m_82749_());
        }

        /** Whether an entity standing here would suffocate: a solid full collision box. */
        public boolean m_60828_(BlockGetter level, BlockPos pos) {
            return owner.f_60439_.hasCollision && isFullBlock(m_60812_(level, pos));
        }

        public boolean m_60631_(BlockGetter level, BlockPos pos) {
            return owner.m_7420_(m_7160_(), level, pos);
        }

        public boolean m_60803_() {
            return owner.m_7899_(m_7160_());
        }

        public int m_60746_(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.m_6378_(m_7160_(), level, pos, direction);
        }

        public int m_60775_(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.m_6376_(m_7160_(), level, pos, direction);
        }

        public boolean m_60796_(BlockGetter level, BlockPos pos) {
            return owner.m_60796_(m_7160_(), level, pos);
        }

        public BlockState m_60717_(Rotation rotation) {
            return owner.m_6843_(m_7160_(), rotation);
        }

        public void m_60690_(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean moving) {
            owner.m_6861_(m_7160_(), level, pos, neighborBlock, neighborPos, moving);
        }

        public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean moving) {
            owner.m_6807_(m_7160_(), level, pos, oldState, moving);
        }

        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) {
            owner.m_6810_(m_7160_(), level, pos, newState, moving);
        }

        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.m_6227_(m_7160_(), level, hit.m_82425_(), player, hand, hit);
        }

        public boolean m_60677_(Level level, BlockPos pos, int id, int param) {
            return owner.m_8133_(m_7160_(), level, pos, id, param);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(owner.toString());
            if (!values.isEmpty()) {
                sb.append('[');
                values.forEach((p, v) -> sb.append(p.m_61708_()).append('=').append(valueName(p, v)).append(','));
                sb.setCharAt(sb.length() - 1, ']');
            }
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
            return property.m_6940_((T) value);
        }
    }
}
