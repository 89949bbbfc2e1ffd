// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.ITeleporter;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    public boolean f_19861_;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19864_;
    public float f_19789_;
    public int f_19797_;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() {
        return level;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return f_19820_;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    /**
     * Unlike the game, a custom name is never consulted; the name always comes from the type's
     * key.
     */
    public Component m_7755_() {
        return Component.m_237115_("entity." + String.valueOf(EntityType.m_20613_(type)).replace(':', '.'));
    }

    // ---- position and motion ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /**
     * Always the block 0.2 below the feet, without the game's preference for the supporting block
     * found during collision.
     */
    public BlockPos m_20097_() {
        return BlockPos.m_274561_(x, y - 0.2, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_20192_() {
        return type.height * 0.85F;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_20154_() {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public AABB m_20191_() {
        double half = type.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public boolean m_20096_() {
        return f_19861_;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_5833_() {
        return false;
    }

    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    // ---- ticking ----

    public void m_8119_() {
        m_6075_();
    }

    /**
     * Only riding, the tick counter and the below-world check run here; the game's baseTick also
     * handles portals, fluids, fire, lava and powder snow freezing.
     */
    public void m_6075_() {
        if (vehicle != null) {
            if (vehicle.m_213877_()) {
                m_8127_();
            } else {
                m_6034_(vehicle.m_20185_(), vehicle.m_20186_() + vehicle.type.height * 0.75, vehicle.m_20189_());
            }
        }
        f_19797_++;
        if (y < level.m_141937_() - 64) m_6088_();
    }

    /** Below the world: the entity is gone. */
    protected void m_6088_() {
        m_146870_();
    }

    /** Moves by the given motion, stopped by the collision boxes of the blocks in the way. */
    public void m_6478_(MoverType type, Vec3 motion) {
        AABB box = m_20191_();
        List<AABB> obstacles = collisionBoxes(box.m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_));
        double dy = motion.f_82480_;
        for (AABB o : obstacles) dy = clipY(o, box, dy);
        box = box.m_82386_(0, dy, 0);
        double dx = motion.f_82479_;
        for (AABB o : obstacles) dx = clipX(o, box, dx);
        box = box.m_82386_(dx, 0, 0);
        double dz = motion.f_82481_;
        for (AABB o : obstacles) dz = clipZ(o, box, dz);
        m_6034_(x + dx, y + dy, z + dz);

        boolean collidedX = dx != motion.f_82479_;
        boolean collidedZ = dz != motion.f_82481_;
        f_19862_ = collidedX || collidedZ;
        f_19863_ = dy != motion.f_82480_;
        f_19861_ = f_19863_ && motion.f_82480_ < 0.0;

        BlockPos onPos = m_20097_();
        BlockState below = level.m_8055_(onPos);
        m_7840_(dy, f_19861_, below, onPos);
        if (m_213877_()) return;
        if (collidedX || collidedZ) {
            Vec3 dm = m_20184_();
            m_20334_(collidedX ? 0.0 : dm.f_82479_, dm.f_82480_, collidedZ ? 0.0 : dm.f_82481_);
        }
        Block block = below.m_60734_();
        if (f_19863_) {
            block.m_5548_(level, this);
        }
        if (f_19861_) {
            block.m_141947_(level, onPos, below, this);
        }
    }

    protected void m_7840_(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (f_19789_ > 0.0F) {
                state.m_60734_().m_142072_(level, state, pos, this, f_19789_);
            }
            m_183634_();
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    /**
     * Each block counts as the one box bounding its collision shape, so a stair blocks its whole
     * bounding box, where the game collides with each part of the shape.
     */
    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        int x0 = (int) Math.floor(area.f_82288_) - 1, x1 = (int) Math.floor(area.f_82291_) + 1;
        int y0 = (int) Math.floor(area.f_82289_) - 1, y1 = (int) Math.floor(area.f_82292_) + 1;
        int z0 = (int) Math.floor(area.f_82290_) - 1, z1 = (int) Math.floor(area.f_82293_) + 1;
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    VoxelShape shape = state.m_60812_(level, pos);
                    if (!shape.m_83281_()) boxes.add(shape.m_83215_().m_82338_(pos));
                }
            }
        }
        return boxes;
    }

    private static double clipY(AABB o, AABB box, double d) {
        if (box.f_82291_ <= o.f_82288_ || box.f_82288_ >= o.f_82291_ || box.f_82293_ <= o.f_82290_ || box.f_82290_ >= o.f_82293_) return d;
        if (d > 0 && box.f_82292_ <= o.f_82289_) return Math.min(d, o.f_82289_ - box.f_82292_);
        if (d < 0 && box.f_82289_ >= o.f_82292_) return Math.max(d, o.f_82292_ - box.f_82289_);
        return d;
    }

    private static double clipX(AABB o, AABB box, double d) {
        if (box.f_82292_ <= o.f_82289_ || box.f_82289_ >= o.f_82292_ || box.f_82293_ <= o.f_82290_ || box.f_82290_ >= o.f_82293_) return d;
        if (d > 0 && box.f_82291_ <= o.f_82288_) return Math.min(d, o.f_82288_ - box.f_82291_);
        if (d < 0 && box.f_82288_ >= o.f_82291_) return Math.max(d, o.f_82291_ - box.f_82288_);
        return d;
    }

    private static double clipZ(AABB o, AABB box, double d) {
        if (box.f_82292_ <= o.f_82289_ || box.f_82289_ >= o.f_82292_ || box.f_82291_ <= o.f_82288_ || box.f_82288_ >= o.f_82291_) return d;
        if (d > 0 && box.f_82293_ <= o.f_82290_) return Math.min(d, o.f_82290_ - box.f_82293_);
        if (d < 0 && box.f_82290_ >= o.f_82293_) return Math.max(d, o.f_82293_ - box.f_82290_);
        return d;
    }

    // ---- damage ----

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // ---- riding ----

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20329_(Entity vehicle) {
        // An entity already riding is refused here, while the game first dismounts it, checks for
        // riding loops and asks whether the vehicle takes passengers.
        if (vehicle == this || this.vehicle != null) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // ---- removal ----

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142467_(RemovalReason reason) {
        // The entity always leaves its vehicle here; the game does so only for KILLED and
        // DISCARDED, though for every reason it releases its passengers.
        if (removalReason == null) removalReason = reason;
        m_8127_();
        for (Entity passenger : new ArrayList<>(passengers)) passenger.m_8127_();
    }

    public void m_146870_() {
        m_142467_(RemovalReason.DISCARDED);
    }

    // ---- Forge additions ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Forge: moves to another level; as in the game, a copy arrives there and this entity is removed. */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel current) || m_213877_()) return null;
        // Forge's travel-to-dimension event is not posted here, and the default keeps the current
        // position, motion and rotation instead of the game's portal search.
        PortalInfo info = teleporter.getPortalInfo(this, destination,
                dest -> new PortalInfo(m_20182_(), m_20184_(), yRot, xRot));
        if (info == null) return null;
        m_8127_();
        Entity arrived = teleporter.placeEntity(this, current, destination, yRot, reposition -> {
            Entity copy = type.m_20615_(destination);
            if (copy == null) return null;
            copy.m_20361_(this);
            copy.m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            copy.m_20256_(info.f_77677_);
            destination.m_7967_(copy);
            return copy;
        });
        m_142467_(RemovalReason.CHANGED_DIMENSION);
        return arrived;
    }

    /** Takes over the state of another entity of the same type. */
    public void m_20361_(Entity other) {
        // Only these fields are copied, where the game copies everything in the entity's saved
        // tag.
        f_19820_ = other.f_19820_;
        m_7678_(other.x, other.y, other.z, other.yRot, other.xRot);
        deltaMovement = other.deltaMovement;
        f_19789_ = other.f_19789_;
        noGravity = other.noGravity;
        if (other.persistentData != null) persistentData = other.persistentData.m_6426_();
    }

    protected void m_284535_(Level level) {
        this.level = level;
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
