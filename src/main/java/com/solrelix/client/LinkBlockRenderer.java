/*
 * Draws a machine block entity in three layers: a glowing animated model, then either beams from
 * output ports to their nearest input ports (not yet formed) or a spinning set of nested
 * translucent quads (formed), and, once formed with the link upgrade, an arc at the linked block
 * plus an optional twin-strand ribbon towards a second link point. The game calls m_6922_, which
 * enters renderLinks, and every shape ends in addVertex. The string and int tables are filled by
 * the static initializer, and decodeString and decodeInt read them, so the initializer must finish
 * before any render. isInRange widens the view distance along the link.
 */
package com.solrelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

import app.blockentity.MachineBlockEntity;
import app.model.LinkBlockModel;
import app.registry.ItemRegistry;
import app.registry.ModBlocks;

public class LinkBlockRenderer implements BlockEntityRenderer<MachineBlockEntity> {

    /**
     * Decoded string table that decodeString reads by index; each entry is interned when built.
     */
    private static final String[] strings;
    /**
     * Parallel to strings: for each index it holds the stack trace captured on the first
     * decodeString call for that index, and later calls reuse it, so the caller key always comes
     * from that first caller.
     */
    private static final Object[] stackTraceCache;
    /**
     * Ints unpacked four big-endian bytes at a time and XOR-masked; decodeInt reads them by slot.
     */
    private static final int[] intTable;
    /**
     * View distance that isInRange applies to the link point or link segment once the camera is
     * outside the 64-block radius around the machine itself.
     */
    private static final double MAX_LINK_VIEW_DISTANCE;
    /**
     * renderLinkGlow skips the ribbon when the two link points are farther apart than this.
     */
    private static final double MAX_RIBBON_DISTANCE;
    /**
     * Arc rotation in degrees per tick: renderArc multiplies the tick time by this value.
     */
    private static final float ARC_SPIN_SPEED;
    /**
     * Base ring radius of the arc before the beat factor (0.9 to 1.0) is applied.
     */
    private static final float ARC_RADIUS;
    /**
     * Offset along the arc's forward axis at the end rings; the centre ring gets none.
     */
    private static final float ARC_LIFT;
    private static final float ARC_STRETCH;
    private static final int ARC_DETAIL;

    /**
     * GeckoLib renderer for the link model. The override makes every model draw use
     * RenderType.m_110452_ with the model's texture.
     */
    private final GeoBlockRenderer<MachineBlockEntity> glowRenderer =
        new GeoBlockRenderer<>(new LinkBlockModel<>()) {
            @Override
            public RenderType getRenderType(MachineBlockEntity animatable,
                                            ResourceLocation texture,
                                            MultiBufferSource bufferSource,
                                            float partialTick) {
                return RenderType.m_110452_(texture);
            }
        };

    static {
        // Any failure while the tables are built is rethrown unchanged through sneakyThrow, so
        // class initialization fails with the original throwable.
        try {
            String data = "";
            // Each char in lengths is the length of one string's slice of data, and offset
            // advances by that length after each slice.
            char[] lengths = "".toCharArray();
            String[] decoded = new String[lengths.length];
            int offset = 0;
            int index = 0;
            do {
                char length = lengths[index];
                char[] chunk = data.substring(offset, offset + length).toCharArray();
                int pos = 0;
                do {
                    // the key repeats every five characters
                    int key;
                    switch (pos % 5) {
                        case 1:
                            key = 0x0C;
                            break;
                        case 2:
                            key = 0x0A;
                            break;
                        case 3:
                            key = 0x7E;
                            break;
                        case 4:
                            key = 0xAC;
                            break;
                        default:
                            key = 0x7E;
                            break;
                    }
                    // XOR with the same per-position mask is its own inverse, so the same loop
                    // both encodes and decodes.
                    chunk[pos] = (char) (chunk[pos] ^ key ^ 21559);
                    pos++;
                } while (pos < chunk.length);
                // Interning makes equal decoded strings share one instance.
                decoded[index] = new String(chunk).intern();
                offset += length;
                index++;
            } while (index < lengths.length);
            strings = decoded;
            // Sized to match strings so that one index addresses both arrays.
            stackTraceCache = new Object[decoded.length];

            byte[] bytes = "".getBytes("");
            // Integer division, so any bytes beyond the last full group of four are ignored.
            int count = bytes.length / 4;
            intTable = new int[count];
            int byteIndex = 0;
            int intIndex = 0;
            do {
                int value = (bytes[byteIndex] & 0xff) << 24 | (bytes[byteIndex + 1] & 0xff) << 16
                        | (bytes[byteIndex + 2] & 0xff) << 8 | bytes[byteIndex + 3] & 0xff;
                // Every unpacked int is XORed with one fixed mask; decodeInt removes the rest of
                // the masking.
                value ^= 0x6E520C13;
                intTable[intIndex] = value;
                byteIndex += 4;
            } while (++intIndex < count);

            // The final constants are assigned inside the try, so each one must be set on the only
            // path that completes normally.
            MAX_LINK_VIEW_DISTANCE = 128.0;
            // Must follow the intTable fill above, because decodeInt reads that table.
            ARC_DETAIL = decodeInt(0x525520D8, 0x2366D84D);
            ARC_SPIN_SPEED = 3.0F;
            ARC_RADIUS = 0.55F;
            ARC_LIFT = 0.4F;
            MAX_RIBBON_DISTANCE = 96.0;
            ARC_STRETCH = 1.6F;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The auto-glowing layer renders the model's emissive parts on top of the base render set by
     * the override.
     */
    public LinkBlockRenderer() {
        this.glowRenderer.addRenderLayer(new AutoGlowingGeoLayer<>(this.glowRenderer));
    }

    /**
     * Returns true for every entity; m_5932_ forwards to this method.
     */
    public boolean alwaysVisible(MachineBlockEntity entity) {
        return true;
    }

    /**
     * Entry point for each frame. It draws the model, then either the port beams or the formed
     * core, then the link glow, pushing and popping the pose stack around each part so that
     * transforms never leak between parts.
     */
    public void renderLinks(MachineBlockEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // An inactive machine draws nothing at all, including its model.
        if (!entity.isActive()) {
            return;
        }
        poseStack.m_85836_();
        // The facing comes from the block state property and chooses where the model sits relative
        // to the block.
        Direction facing = (Direction)entity.m_58900_().m_61143_(BlockStateProperties.f_61374_);
        float xOffset = 0.0F;
        float zOffset = 0.0F;
        // Facings without a case (UP, DOWN) keep x and z at 0, and y is always -1.15. Example:
        // NORTH gives the translation (-0.25, -1.15, 4.83).
        float yOffset = -1.15F;
        switch (facing) {
            case NORTH:
                zOffset = 4.83F;
                xOffset = -0.25F;
                break;
            case SOUTH:
                zOffset = -5.43F;
                xOffset = -0.34F;
                break;
            case WEST:
                xOffset = 4.83F;
                zOffset = -0.34F;
                break;
            case EAST:
                xOffset = -5.43F;
                zOffset = -0.25F;
        }

        poseStack.m_252880_(xOffset, yOffset, zOffset);
        // Uniform 1.57 scale for the model only; the pop at 163 removes it before the beams are
        // drawn at world scale.
        poseStack.m_85841_(1.57F, 1.57F, 1.57F);
        this.glowRenderer.m_6922_(entity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.m_85849_();
        // Beams are shown only while the machine is not formed.
        if (!entity.isFormed()) {
            VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
            BlockPos blockPos = entity.m_58899_();
            List<Vec3> outputPoints = new ArrayList<>();
            List<Vec3> inputPoints = new ArrayList<>();
            // linkEndpoints is a static list on MachineBlockEntity, so every machine walks the
            // same endpoint set and resolves each endpoint through getEndpointPos against its own
            // position and facing.
            Iterator iterator = MachineBlockEntity.linkEndpoints.iterator();

            while (iterator.hasNext()) {
                MachineBlockEntity.LinkEndpoint endpoint = (MachineBlockEntity.LinkEndpoint)iterator.next();
                BlockPos relative = entity.getEndpointPos(blockPos, facing, endpoint);
                // Adding 0.5 aims at the block centre. Subtracting the offset cancels the
                // translate at 187, so the beam lands on the true centre. Example: an endpoint 3
                // blocks east while facing NORTH gives dx = 3 + 0.5 + 0.25 = 3.75, and the
                // translate by -0.25 brings it back to 3.5.
                double dx = (double)(relative.m_123341_() - blockPos.m_123341_()) + (double)0.5F - (double)xOffset;
                double dy = (double)(relative.m_123342_() - blockPos.m_123342_()) + (double)0.5F - (double)yOffset;
                double dz = (double)(relative.m_123343_() - blockPos.m_123343_()) + (double)0.5F - (double)zOffset;
                Vec3 localPos = new Vec3(dx, dy, dz);
                // Only output-port and input-port blocks are kept; any other endpoint block is
                // dropped.
                if (endpoint.getBlock() == ModBlocks.OUTPUT_PORT.get()) {
                    outputPoints.add(localPos);
                } else if (endpoint.getBlock() == ModBlocks.INPUT_PORT.get()) {
                    inputPoints.add(localPos);
                }
            }

            // Without an input point there is no target, so no beam is drawn.
            if (!inputPoints.isEmpty()) {
                poseStack.m_85836_();
                poseStack.m_252880_(xOffset, yOffset, zOffset);

                // Only every fourth output point gets a beam. With 10 outputs, indices 0, 4 and 8
                // are drawn.
                for(int i = 0; i < outputPoints.size(); i += 4) {
                    Vec3 src = (Vec3)outputPoints.get(i);
                    // Picks the input closest by squared distance. Because inputPoints is
                    // non-empty here, min always finds one.
                    Vec3 nearest = (Vec3)inputPoints.stream().min(Comparator.comparingDouble((v) -> v.m_82557_(src))).orElse(null);
                    // Pairs closer than 0.5 are skipped.
                    if (nearest != null && src.m_82554_(nearest) > 0.5) {
                        Vec3 dir = nearest.m_82546_(src).m_82541_();
                        // The start moves 0.05 towards the target and the end stops 0.35 short of
                        // it. For points 2 apart, the beam is 2 - 0.05 - 0.35 = 1.6 long.
                        Vec3 start = src.m_82549_(dir.m_82490_(0.05));
                        Vec3 end = nearest.m_82546_(dir.m_82490_(0.35));
                        // Guards against a degenerate beam once both ends have been pulled in.
                        if (end.m_82557_(start) > 0.001) {
                            // Three passes share one path, from wide and faint to thin and opaque
                            // (widths 0.16, 0.1, 0.04 and alphas 0.35, 0.7, 1.0), giving a glow
                            // with a bright core.
                            this.renderBeam(poseStack, consumer, start, end, 0.16F, 0.2F, 0.8F, 1.0F, 0.35F, packedLight, packedOverlay);
                            this.renderBeam(poseStack, consumer, start, end, 0.1F, 0.4F, 0.9F, 1.0F, 0.7F, packedLight, packedOverlay);
                            this.renderBeam(poseStack, consumer, start, end, 0.04F, 1.0F, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
                        }
                    }
                }

                poseStack.m_85849_();
            }
        }

        if (entity.isFormed()) {
            poseStack.m_85836_();
            poseStack.m_252880_(xOffset, yOffset, zOffset);
            // A second translate is added on top of the model offset, so the core sits at offset +
            // (0.8, 1.0, 0.8).
            poseStack.m_252880_(0.8F, 1.0F, 0.8F);
            VertexConsumer talismanConsumer = bufferSource.m_6299_(RenderType.m_110470_(new ResourceLocation(decodeString(0x6280D546, (char) 0x20B3, 0x062FFBBD, 0x764BF9B8))));
            // Game time plus partial tick, times 2.5, gives degrees. The second rotation turns at
            // half that rate, so the two spins never lock together.
            float time = ((float)entity.m_58904_().m_46467_() + partialTick) * 2.5F;
            poseStack.m_252781_(Axis.f_252436_.m_252977_(time));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(time * 0.5F));
            // The pulse swings 0.65 ± 0.05. The sine argument is ticks × 0.3, so one cycle takes
            // about 21 ticks.
            float pulse = 0.65F + (float)Math.sin((double)(((float)entity.m_58904_().m_46467_() + partialTick) * 0.15F * 2.0F)) * 0.05F;
            // Three nested layers at 1.5, 1 and 0.45 times the pulse, with opacity rising inwards.
            // At pulse 0.65 the sizes are 0.975, 0.65 and 0.2925.
            this.renderSphere(poseStack, talismanConsumer, pulse * 1.5F, 0.2F, 0.7F, 1.0F, 0.25F, packedOverlay);
            this.renderSphere(poseStack, talismanConsumer, pulse, 0.4F, 0.8F, 1.0F, 0.5F, packedOverlay);
            this.renderSphere(poseStack, talismanConsumer, pulse * 0.45F, 1.0F, 1.0F, 1.0F, 0.95F, packedOverlay);
            poseStack.m_85849_();
        }

        // The link glow needs both a formed machine and the LINK_UPGRADE item installed.
        if (entity.isFormed() && entity.hasUpgrade((Item)ItemRegistry.LINK_UPGRADE.get())) {
            this.renderLinkGlow(entity, partialTick, poseStack, bufferSource, packedOverlay);
        }
    }

    /**
     * The index is seedD XORed with a fixed constant. The call at 212 gives index 0 and the call
     * at 357 gives index 1 (1984690617 is one above the constant). The chars are then XORed with
     * their position, all four seeds and a key taken from the caller.
     */
    private static String decodeString(int seedA, char seedB, int seedC, int seedD) {
        int index = seedD ^ 0x764bf9b8;
        char[] chars = strings[index].toCharArray();
        StackTraceElement[] cached = (StackTraceElement[]) stackTraceCache[index];
        StackTraceElement[] stackTrace;
        if (cached != null) {
            stackTrace = cached;
        } else {
            // Element 1 of a fresh trace is the method that called decodeString; element 0 is
            // decodeString itself.
            stackTrace = new Throwable().getStackTrace();
            stackTraceCache[index] = stackTrace;
        }
        // the calling class and method names are part of the key
        StackTraceElement caller = stackTrace[1];
        // Both hash codes are XORed, then shifted right arithmetically, so the sign is kept,
        // before the last XOR.
        int callerKey = (caller.getClassName().hashCode() ^ caller.getMethodName().hashCode()) >> 16 ^ 0x50c3;
        int i = 0;
        do {
            // toCharArray returned a new array, so this loop leaves the strings table untouched.
            chars[i] = (char) (chars[i] ^ i ^ seedD ^ seedA ^ seedB ^ seedC ^ callerKey);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Builds a square prism of half-width thickness around the start-to-end line. Its four long
     * faces are each sent as a four-vertex quad (16 vertices), and the two ends are left open.
     */
    private void renderBeam(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 end, float thickness, float r, float g, float b, float a, int light, int overlay) {
        Vec3 dir = end.m_82546_(start);
        // Compares squared length, so any beam shorter than about 0.032 is dropped.
        if (dir.m_82556_() < 0.001) {
            return;
        }
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Vec3 normal = dir.m_82541_();
        // Near-parallel vectors would make the cross product almost zero, so the X axis stands in
        // when the direction is within about 8 degrees of vertical.
        Vec3 tangent = new Vec3((double)0.0F, (double)1.0F, (double)0.0F);
        if (Math.abs(normal.m_82526_(tangent)) > 0.99) {
            tangent = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
        }

        // right is perpendicular to the beam and up is perpendicular to both, and each is scaled
        // to thickness.
        Vec3 right = normal.m_82537_(tangent).m_82541_().m_82490_((double)thickness);
        Vec3 up = right.m_82537_(normal).m_82541_().m_82490_((double)thickness);
        // The *z* variables take the f_82480_ component and go in the middle argument slot, and
        // the *y* variables take f_82481_ and go last, so the argument order still follows the
        // Vec3 component order.
        float bx1 = (float)((double)start.f_82479_ + right.f_82479_ + up.f_82479_);
        float bz1 = (float)((double)start.f_82480_ + right.f_82480_ + up.f_82480_);
        float by1 = (float)((double)start.f_82481_ + right.f_82481_ + up.f_82481_);
        float tx1 = (float)((double)start.f_82479_ - right.f_82479_ + up.f_82479_);
        float tz1 = (float)((double)start.f_82480_ - right.f_82480_ + up.f_82480_);
        float ty1 = (float)((double)start.f_82481_ - right.f_82481_ + up.f_82481_);
        float bx2 = (float)((double)start.f_82479_ - right.f_82479_ - up.f_82479_);
        float bz2 = (float)((double)start.f_82480_ - right.f_82480_ - up.f_82480_);
        float by2 = (float)((double)start.f_82481_ - right.f_82481_ - up.f_82481_);
        float tx2 = (float)((double)start.f_82479_ + right.f_82479_ - up.f_82479_);
        float tz2 = (float)((double)start.f_82480_ + right.f_82480_ - up.f_82480_);
        float ty2 = (float)((double)start.f_82481_ + right.f_82481_ - up.f_82481_);
        float bx1e = (float)((double)end.f_82479_ + right.f_82479_ + up.f_82479_);
        float bz1e = (float)((double)end.f_82480_ + right.f_82480_ + up.f_82480_);
        float by1e = (float)((double)end.f_82481_ + right.f_82481_ + up.f_82481_);
        float tx1e = (float)((double)end.f_82479_ - right.f_82479_ + up.f_82479_);
        float tz1e = (float)((double)end.f_82480_ - right.f_82480_ + up.f_82480_);
        float ty1e = (float)((double)end.f_82481_ - right.f_82481_ + up.f_82481_);
        float bx2e = (float)((double)end.f_82479_ - right.f_82479_ - up.f_82479_);
        float bz2e = (float)((double)end.f_82480_ - right.f_82480_ - up.f_82480_);
        float by2e = (float)((double)end.f_82481_ - right.f_82481_ - up.f_82481_);
        float tx2e = (float)((double)end.f_82479_ + right.f_82479_ - up.f_82479_);
        float tz2e = (float)((double)end.f_82480_ + right.f_82480_ - up.f_82480_);
        float ty2e = (float)((double)end.f_82481_ + right.f_82481_ - up.f_82481_);
        // The corners go +right+up, -right+up, -right-up, +right-up, and the side faces connect
        // consecutive pairs.
        this.addQuadVertex(consumer, matrix, bx1, bz1, by1, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, bx1e, bz1e, by1e, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, tx1e, tz1e, ty1e, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, tx1, tz1, ty1, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, tx1, tz1, ty1, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, tx1e, tz1e, ty1e, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, tx2e, tz2e, ty2e, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, tx2, tz2, ty2, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, tx2, tz2, ty2, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, tx2e, tz2e, ty2e, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, bx2e, bz2e, by2e, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, bx2, bz2, by2, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, bx2, bz2, by2, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, bx2e, bz2e, by2e, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, bx1e, bz1e, by1e, r, g, b, a, light, overlay);
        this.addQuadVertex(consumer, matrix, bx1, bz1, by1, r, g, b, a, light, overlay);
    }

    // the light argument is ignored; every vertex gets the same fixed light value
    private void addVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float r, float g, float b, float a, int light, int overlay, float u, float v) {
        ((((consumer.m_252986_(matrix, x, y, z).m_85950_(r, g, b, a)).m_7421_(u, v).m_86008_(overlay)).m_85969_(decodeInt(1381310716, 0x1c51ac7c ^ 0x407ed0b8)) ).m_5601_(0.0F, 1.0F, 0.0F)).m_5752_();
    }

    /**
     * Every quad vertex gets UV (0, 0).
     */
    private void addQuadVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float r, float g, float b, float a, int light, int overlay) {
        this.addVertex(consumer, matrix, x, y, z, r, g, b, a, light, overlay, 0.0F, 0.0F);
    }

    /**
     * Draws segments flat squares of half-size size through the current origin, each with its own
     * pitch and yaw. Each square is sent twice, the second time in reverse vertex order, so it
     * shows from both sides. For example, with 8 segments square 2 is pitched 45 and yawed 90
     * degrees.
     */
    private void renderSphere(PoseStack poseStack, VertexConsumer consumer, float size, float r, float g, float b, float a, int overlay) {
        int segments = decodeInt(1381310717, 0x27de0fc2 ^ 0x1ef4400d);

        for(int i = 0; i < segments; ++i) {
            // A push and pop around each square keeps its rotations from adding up across the
            // loop.
            poseStack.m_85836_();
            float pitch = (float)i * (180.0F / (float)segments);
            float yaw = (float)i * (360.0F / (float)segments);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            this.addVertex(consumer, matrix, -size, size, 0.0F, r, g, b, a, decodeInt(1381310718, 0x5F0850B8), overlay, 0.0F, 0.0F);
            this.addVertex(consumer, matrix, -size, -size, 0.0F, r, g, b, a, decodeInt(1381310719, 0x57B0020C), overlay, 0.0F, 1.0F);
            this.addVertex(consumer, matrix, size, -size, 0.0F, r, g, b, a, decodeInt(1381310712, 0xD29CDF44), overlay, 1.0F, 1.0F);
            this.addVertex(consumer, matrix, size, size, 0.0F, r, g, b, a, decodeInt(1381310713, 0x6F7D9A22), overlay, 1.0F, 0.0F);
            // These four repeat the first four in reverse order and form the back face.
            this.addVertex(consumer, matrix, size, size, 0.0F, r, g, b, a, decodeInt(1381310714, 0x0B97F34D), overlay, 1.0F, 0.0F);
            this.addVertex(consumer, matrix, size, -size, 0.0F, r, g, b, a, decodeInt(1381310715, 0x8A9AD6A1), overlay, 1.0F, 1.0F);
            this.addVertex(consumer, matrix, -size, -size, 0.0F, r, g, b, a, decodeInt(1381310708, 0xB46A1612), overlay, 0.0F, 1.0F);
            this.addVertex(consumer, matrix, -size, size, 0.0F, r, g, b, a, decodeInt(1381310709, 0xECB22E9D), overlay, 0.0F, 0.0F);
            poseStack.m_85849_();
        }

    }

    /**
     * Draws at the linked position relative to this block. That point is named inputCenter here
     * although it comes from getLinkedPos. Nothing is drawn without a link or a level.
     */
    private void renderLinkGlow(MachineBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedOverlay) {
        BlockPos output = be.getLinkedPos();
        if (output != null && be.m_58904_() != null) {
            BlockPos inputPos = be.m_58899_();
            float time = (float)be.m_58904_().m_46467_() + partialTick;
            Vec3 inputCenter = new Vec3((double)(output.m_123341_() - inputPos.m_123341_()) + (double)0.5F, (double)(output.m_123342_() - inputPos.m_123342_()) + (double)0.5F, (double)(output.m_123343_() - inputPos.m_123343_()) + (double)0.5F);
            BlockPos secondaryOutput = be.getSecondaryLinkPos();
            ResourceKey<Level> destinationDim = be.getLinkedDimension();
            // A secondary link counts only when it exists, lies in this level's dimension and is
            // enabled.
            boolean hasSecondary = secondaryOutput != null && destinationDim != null && be.m_58904_().m_46472_().equals(destinationDim) && be.isSecondaryLinkEnabled();
            Vec3 secondaryOffset = null;
            Vec3 linkDirection = null;
            if (hasSecondary) {
                secondaryOffset = new Vec3((double)(secondaryOutput.m_123341_() - inputPos.m_123341_()) + (double)0.5F, (double)(secondaryOutput.m_123342_() - inputPos.m_123342_()) + (double)0.5F, (double)(secondaryOutput.m_123343_() - inputPos.m_123343_()) + (double)0.5F);
                Vec3 diff = secondaryOffset.m_82546_(inputCenter);
                // The direction stays null when both points nearly coincide, and the arc then
                // falls back to vertical.
                if (diff.m_82556_() > 1.0E-4) {
                    linkDirection = diff.m_82541_();
                }
            }

            // The arc is drawn whenever a link exists; only the ribbon depends on a secondary
            // link.
            VertexConsumer heartGlow = buffer.m_6299_(RenderType.m_110470_(new ResourceLocation(decodeString(-823180130, (char) 7793, -709807518, 1984690617))));
            this.renderArc(poseStack, heartGlow, inputCenter, linkDirection, time, packedOverlay);
            if (hasSecondary && linkDirection != null) {
                // only one of the two linked machines draws the shared ribbon
                if (output.m_121878_() < secondaryOutput.m_121878_()) {
                    // The square root of m_123331_ is compared with 96. The early return skips
                    // only the ribbon, because the arc is already drawn.
                    if (Math.sqrt(output.m_123331_(secondaryOutput)) > MAX_RIBBON_DISTANCE) {
                        return;
                    }

                    VertexConsumer lightStream = buffer.m_6299_(RenderType.m_110502_());
                    this.renderRibbon(poseStack, lightStream, inputCenter, secondaryOffset, time, packedOverlay);
                }
            }

        }
    }

    /**
     * Builds an orthonormal frame (forward, side, up) at the link point. It then lays arcSegments
     * + 1 rings along forward, each with radialSplits + 1 points, and joins neighbouring rings
     * with double-sided quads before adding a flat core square.
     */
    private void renderArc(PoseStack poseStack, VertexConsumer consumer, Vec3 inputCenter, Vec3 directionHint, float time, int packedOverlay) {
        Vec3 forward = directionHint != null ? directionHint : new Vec3((double)0.0F, (double)1.0F, (double)0.0F);
        // With no direction hint, forward is the Y axis, so side is taken from the X axis instead.
        Vec3 side = forward.m_82537_(Math.abs(forward.m_82526_(new Vec3((double)0.0F, (double)1.0F, (double)0.0F))) > 0.99 ? new Vec3((double)1.0F, (double)0.0F, (double)0.0F) : new Vec3((double)0.0F, (double)1.0F, (double)0.0F)).m_82541_();
        Vec3 up = side.m_82537_(forward).m_82541_();
        poseStack.m_85836_();
        poseStack.m_85837_(inputCenter.f_82479_, inputCenter.f_82480_, inputCenter.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Without a direction there are 2 segments, so there are 3 rings.
        int arcSegments = directionHint != null ? decodeInt(1381310710, 0x47F4CFD1) : 2;
        int radialSplits = decodeInt(1381310711, 0x0EFC21FD);
        // beatEnergy runs from 0 to 1 with one cycle about every 63 ticks, and it scales both the
        // ring radius and the core size.
        float beatEnergy = 0.5F + 0.5F * (float)Math.sin(time * 0.1);
        // baseRadius ranges from 0.495 to 0.55.
        float baseRadius = ARC_RADIUS * (0.9F + 0.1F * beatEnergy);
        float rotationOffsetPerSegment = 40.0F;
        // This angle turns every ring together over time.
        float rotationOffset = time * ARC_SPIN_SPEED;
        Vec3[][] points = new Vec3[arcSegments + 1][radialSplits + 1];
        float[] localRadiiFactors = new float[arcSegments + 1];

        for(int i = 0; i <= arcSegments; ++i) {
            // personality runs from -1 to 1 along the rings. With 2 segments: ring 0 gets -1, so
            // it is lifted -0.4 with radius baseRadius × sqrt(2.56) = 1.6 × baseRadius; ring 1
            // gets 0, lift 0 and baseRadius; ring 2 mirrors ring 0. The ends are therefore wider
            // than the middle.
            float personality = arcSegments > 1 ? -1.0F + 2.0F * (float)i / (float)arcSegments : 0.0F;
            float vertical = ARC_LIFT * personality;
            localRadiiFactors[i] = baseRadius * (float)Math.sqrt((double)1.0F + (double)(personality * personality) * 1.5600001811981201);
            // The end rings are twisted ±40 degrees against the middle one.
            float rotOffsetThis = personality * rotationOffsetPerSegment;

            for(int j = 0; j <= radialSplits; ++j) {
                // j reaches radialSplits, so the last point repeats the first angle plus 360. That
                // closes the ring without wrapping the index.
                float theta = rotationOffset + rotOffsetThis + 360.0F * (float)j / (float)radialSplits;
                double rad = Math.toRadians((double)theta);
                Vec3 offsetDir = side.m_82490_(Math.cos(rad)).m_82549_(up.m_82490_(Math.sin(rad)));
                float pull = localRadiiFactors[i];
                points[i][j] = forward.m_82490_((double)vertical).m_82549_(offsetDir.m_82490_((double)pull));
            }
        }

        float bandR = 0.75F;
        float bandG = 0.55F;
        float bandB = 1.0F;

        for(int i = 0; i < arcSegments; ++i) {
            // bands fade out towards both ends of the arc
            float bandAlpha = 0.85F * (1.0F - (float)Math.pow(Math.abs(-1.0F + 2.0F * ((float)i + 0.5F) / (float)arcSegments), 1.5));

            for(int j = 0; j < radialSplits; ++j) {
                Vec3 B0 = points[i][j];
                Vec3 B1 = points[i + 1][j];
                Vec3 B2 = points[i + 1][j + 1];
                Vec3 B3 = points[i][j + 1];
                // The texture coordinates slide 0.02 per tick along the arc.
                float contourFlow = -0.02F * time;
                float s = (float)j / (float)radialSplits;
                float v0 = (float)i / (float)arcSegments + contourFlow;
                float v1 = (float)j / (float)radialSplits;
                float v2 = (float)(i + 1) / (float)arcSegments + contourFlow;
                float v3 = (float)(j + 1) / (float)radialSplits;
                float v4 = (float)(i + 1) / (float)arcSegments + contourFlow;
                float v5 = (float)(j + 1) / (float)radialSplits;
                float v6 = (float)i / (float)arcSegments + contourFlow;
                // Each quad is sent forward and then reversed, so it is visible from both sides.
                addVertex(consumer, matrix, (float)B0.f_82479_, (float)B0.f_82480_, (float)B0.f_82481_, bandR, bandG, bandB, bandAlpha, decodeInt(1381310704, 0x64EB574D), packedOverlay, s, v0);
                addVertex(consumer, matrix, (float)B1.f_82479_, (float)B1.f_82480_, (float)B1.f_82481_, bandR, bandG, bandB, bandAlpha, decodeInt(1381310705, 0x83B5EB1E), packedOverlay, v1, v2);
                addVertex(consumer, matrix, (float)B2.f_82479_, (float)B2.f_82480_, (float)B2.f_82481_, bandR, bandG, bandB, bandAlpha, decodeInt(1381310706, 0xC5D02F56), packedOverlay, v3, v4);
                addVertex(consumer, matrix, (float)B3.f_82479_, (float)B3.f_82480_, (float)B3.f_82481_, bandR, bandG, bandB, bandAlpha, decodeInt(1381310707, 0xE473B8CE), packedOverlay, v5, v6);
                addVertex(consumer, matrix, (float)B3.f_82479_, (float)B3.f_82480_, (float)B3.f_82481_, bandR, bandG, bandB, bandAlpha, decodeInt(1381310700, 0x69142576), packedOverlay, v5, v6);
                addVertex(consumer, matrix, (float)B2.f_82479_, (float)B2.f_82480_, (float)B2.f_82481_, bandR, bandG, bandB, bandAlpha, decodeInt(1381310701, 0x4D2A60CB), packedOverlay, v3, v4);
                addVertex(consumer, matrix, (float)B1.f_82479_, (float)B1.f_82480_, (float)B1.f_82481_, bandR, bandG, bandB, bandAlpha, decodeInt(1381310702, 0x922447E8), packedOverlay, v1, v2);
                addVertex(consumer, matrix, (float)B0.f_82479_, (float)B0.f_82480_, (float)B0.f_82481_, bandR, bandG, bandB, bandAlpha, decodeInt(1381310703, 0x5345ED2D), packedOverlay, s, v0);
            }
        }

        float cR = 1.0F;
        float cG = 1.0F;
        float cB = 1.0F;
        float cA = 0.9F;
        // The core half-size is 0.165 to 0.2475. The square lies in the side-up plane through the
        // ring centre and is sent once, one-sided.
        float coreSize = 0.55F * (0.3F + 0.15F * beatEnergy);
        Vec3[] capInner = new Vec3[]{forward.m_82490_((double)0.0F).m_82549_(side.m_82490_((double)(-coreSize))).m_82549_(up.m_82490_((double)(-coreSize))), forward.m_82490_((double)0.0F).m_82549_(side.m_82490_((double)(-coreSize))).m_82549_(up.m_82490_((double)coreSize)), forward.m_82490_((double)0.0F).m_82549_(side.m_82490_((double)coreSize)).m_82549_(up.m_82490_((double)coreSize)), forward.m_82490_((double)0.0F).m_82549_(side.m_82490_((double)coreSize)).m_82549_(up.m_82490_((double)(-coreSize)))};
        addVertex(consumer, matrix, (float)capInner[0].f_82479_, (float)capInner[0].f_82480_, (float)capInner[0].f_82481_, cR, cG, cB, cA, decodeInt(1381310696, 0xFBDF6C14), packedOverlay, 0.0F, 0.0F);
        addVertex(consumer, matrix, (float)capInner[1].f_82479_, (float)capInner[1].f_82480_, (float)capInner[1].f_82481_, cR, cG, cB, cA, decodeInt(1381310697, 0x1C7FF30A), packedOverlay, 0.0F, 1.0F);
        addVertex(consumer, matrix, (float)capInner[2].f_82479_, (float)capInner[2].f_82480_, (float)capInner[2].f_82481_, cR, cG, cB, cA, decodeInt(1381310698, 0x04787D59), packedOverlay, 1.0F, 1.0F);
        addVertex(consumer, matrix, (float)capInner[3].f_82479_, (float)capInner[3].f_82480_, (float)capInner[3].f_82481_, cR, cG, cB, cA, decodeInt(1381310699, 0x101730FC), packedOverlay, 1.0F, 0.0F);
        poseStack.m_85849_();
    }

    /**
     * index ^ 0x525520fc picks the slot, so 1381310716 reads slot 0 and 1381310717 reads slot 1.
     * The + 33 binds before the XORs that follow, and 56635 is subtracted last.
     */
    private static int decodeInt(int index, int key) {
        return ((intTable[index ^ 0x525520fc] ^ key ^ index ^ 0x6720 ^ 0x276f) + 33 ^ 0xe5ef ^ 0x2f75) - 56635;
    }

    /**
     * Turns axisA and axisB by angle within their plane, then sends a double-sided square of
     * half-size size around center. At 90 degrees, rotatedA becomes axisB and rotatedB becomes
     * -axisA.
     */
    private void renderRotatedQuad(VertexConsumer consumer, Matrix4f matrix, Vec3 center, Vec3 axisA, Vec3 axisB, float size, float angle, float r, float g, float b, float a, int overlay) {
        double rad = Math.toRadians(angle);
        Vec3 rotatedA = axisA.m_82490_(Math.cos(rad)).m_82549_(axisB.m_82490_(Math.sin(rad)));
        Vec3 rotatedB = axisB.m_82490_(Math.cos(rad)).m_82546_(axisA.m_82490_(Math.sin(rad)));
        Vec3 corner0 = center.m_82549_(rotatedA.m_82490_(-size)).m_82549_(rotatedB.m_82490_(-size));
        Vec3 corner1 = center.m_82549_(rotatedA.m_82490_(-size)).m_82549_(rotatedB.m_82490_(size));
        Vec3 corner2 = center.m_82549_(rotatedA.m_82490_(size)).m_82549_(rotatedB.m_82490_(size));
        Vec3 corner3 = center.m_82549_(rotatedA.m_82490_(size)).m_82549_(rotatedB.m_82490_(-size));
        addVertex(consumer, matrix, (float)corner0.f_82479_, (float)corner0.f_82480_, (float)corner0.f_82481_, r, g, b, a, decodeInt(1381310692, 0x39CA0495), overlay, 0.0F, 0.0F);
        addVertex(consumer, matrix, (float)corner1.f_82479_, (float)corner1.f_82480_, (float)corner1.f_82481_, r, g, b, a, decodeInt(1381310693, 0x7E8C0BAA), overlay, 0.0F, 1.0F);
        addVertex(consumer, matrix, (float)corner2.f_82479_, (float)corner2.f_82480_, (float)corner2.f_82481_, r, g, b, a, decodeInt(1381310694, 0xA7B2D33B), overlay, 1.0F, 1.0F);
        addVertex(consumer, matrix, (float)corner3.f_82479_, (float)corner3.f_82480_, (float)corner3.f_82481_, r, g, b, a, decodeInt(1381310695, 0x43A8F868), overlay, 1.0F, 0.0F);
        addVertex(consumer, matrix, (float)corner3.f_82479_, (float)corner3.f_82480_, (float)corner3.f_82481_, r, g, b, a, decodeInt(1381310688, 0xD88AF67F), overlay, 1.0F, 0.0F);
        addVertex(consumer, matrix, (float)corner2.f_82479_, (float)corner2.f_82480_, (float)corner2.f_82481_, r, g, b, a, decodeInt(1381310689, 0x723D72A0), overlay, 1.0F, 1.0F);
        addVertex(consumer, matrix, (float)corner1.f_82479_, (float)corner1.f_82480_, (float)corner1.f_82481_, r, g, b, a, decodeInt(1381310690, 0xC40D0DF9), overlay, 0.0F, 1.0F);
        addVertex(consumer, matrix, (float)corner0.f_82479_, (float)corner0.f_82480_, (float)corner0.f_82481_, r, g, b, a, decodeInt(1381310691, 0xC6DB6C8F), overlay, 0.0F, 0.0F);
    }

    /**
     * Draws two strands spiralling in opposite phase around the line between the two points, with
     * their radius 0.12 × sin(πp), so they meet at both ends. Example: length 10 gives clamp(30) =
     * 30 segments and 2.5 turns; length 30 would ask for 90 segments and is clamped to 64.
     */
    private void renderRibbon(PoseStack poseStack, VertexConsumer consumer, Vec3 inputCenter, Vec3 outputCenter, float time, int packedOverlay) {
        Vec3 diff = outputCenter.m_82546_(inputCenter);
        double len = diff.m_82553_();
        // Links shorter than 0.1 draw nothing.
        if (!(len < 0.1)) {
            Vec3 direction = diff.m_82541_();
            Vec3 tangent = new Vec3((double)0.0F, (double)1.0F, (double)0.0F);
            if (Math.abs(direction.m_82526_(tangent)) > 0.99) {
                tangent = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
            }

            Vec3 right = direction.m_82537_(tangent).m_82541_();
            Vec3 up = right.m_82537_(direction).m_82541_();
            int segments = (int)Math.max((double)8.0F, Math.min((double)64.0F, len * (double)3.0F));
            double frequency = Math.max((double)1.0F, len / (double)4.0F);
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            Vec3 lastOffset1 = null;
            Vec3 lastOffset2 = null;

            for(int i = 0; i <= segments; ++i) {
                double p = (double)i / (double)segments;
                Vec3 basePos = inputCenter.m_82549_(diff.m_82490_(p));
                double angle = p * frequency * Math.PI * (double)2.0F + time * 0.08;
                double radius = 0.12 * Math.sin(p * Math.PI);
                double offsetX = Math.cos(angle) * radius;
                double offsetY = Math.sin(angle) * radius;
                Vec3 offset1 = basePos.m_82549_(right.m_82490_(offsetX)).m_82549_(up.m_82490_(offsetY));
                Vec3 offset2 = basePos.m_82549_(right.m_82490_(-offsetX)).m_82549_(up.m_82490_((double)-offsetY));
                // Alpha moves between 0.55 and 0.95 as a wave that travels along the ribbon over
                // time.
                float alpha = 0.55F + 0.4F * (float)((double)0.5F + (double)0.5F * Math.sin((p * (double)6.0F - time * 0.15) * Math.PI));
                // The first point only seeds lastOffset; each later point draws one piece per
                // strand back to the previous one.
                if (lastOffset1 != null) {
                    this.renderThickLine(matrix, consumer, lastOffset1, offset1, 0.05F, 0.55F, 0.2F, 0.85F, alpha, packedOverlay);
                    this.renderThickLine(matrix, consumer, lastOffset2, offset2, 0.05F, 0.2F, 0.05F, 0.6F, alpha, packedOverlay);
                }

                lastOffset1 = offset1;
                lastOffset2 = offset2;
            }

        }
    }

    /**
     * Instead of a closed prism, draws two crossing quads along the segment, one widened along
     * right and one along up, each radius to either side.
     */
    private void renderThickLine(Matrix4f matrix, VertexConsumer consumer, Vec3 start, Vec3 end, float radius, float r, float g, float b, float a, int overlay) {
        Vec3 diff = end.m_82546_(start);
        if (diff.m_82556_() < 1.0E-4) {
            return;
        }
        Vec3 direction = diff.m_82541_();
        Vec3 tangent = new Vec3((double)0.0F, (double)1.0F, (double)0.0F);
        if (Math.abs(direction.m_82526_(tangent)) > 0.99) {
            tangent = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
        }

        Vec3 right = direction.m_82537_(tangent).m_82541_().m_82490_((double)radius);
        Vec3 up = right.m_82537_(direction).m_82541_().m_82490_((double)radius);
        this.renderLineQuad(matrix, consumer, start, end, right, r, g, b, a, overlay);
        this.renderLineQuad(matrix, consumer, start, end, up, r, g, b, a, overlay);
    }

    /**
     * One single-sided quad from start ± offset to end ± offset, with the same middle-and-last
     * component naming as renderBeam.
     */
    private void renderLineQuad(Matrix4f matrix, VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 offset, float r, float g, float b, float a, int overlay) {
        float bx1 = (float)((double)start.f_82479_ + offset.f_82479_);
        float bz1 = (float)((double)start.f_82480_ + offset.f_82480_);
        float by1 = (float)((double)start.f_82481_ + offset.f_82481_);
        float tx1 = (float)((double)start.f_82479_ - offset.f_82479_);
        float tz1 = (float)((double)start.f_82480_ - offset.f_82480_);
        float ty1 = (float)((double)start.f_82481_ - offset.f_82481_);
        float bx1e = (float)((double)end.f_82479_ + offset.f_82479_);
        float bz1e = (float)((double)end.f_82480_ + offset.f_82480_);
        float by1e = (float)((double)end.f_82481_ + offset.f_82481_);
        float tx1e = (float)((double)end.f_82479_ - offset.f_82479_);
        float tz1e = (float)((double)end.f_82480_ - offset.f_82480_);
        float ty1e = (float)((double)end.f_82481_ - offset.f_82481_);
        this.addQuadVertex(consumer, matrix, bx1, bz1, by1, r, g, b, a, decodeInt(1381310684, 0xa72ffc4d ^ 0x7cf7d073), overlay);
        this.addQuadVertex(consumer, matrix, bx1e, bz1e, by1e, r, g, b, a, decodeInt(1381310685, 0xa72ffc4d ^ 0x87c0250c), overlay);
        this.addQuadVertex(consumer, matrix, tx1e, tz1e, ty1e, r, g, b, a, decodeInt(1381310686, 0xa72ffc4d ^ 0xe3dca0de), overlay);
        this.addQuadVertex(consumer, matrix, tx1, tz1, ty1, r, g, b, a, decodeInt(1381310687, 0xa72ffc4d ^ 0xcd1105d5), overlay);
    }

    /**
     * The camera counts as in range within 64 of the machine's block. Otherwise the machine needs
     * the upgrade and a link, and the test uses the 128 limit against the link segment when a
     * same-dimension secondary exists, or else against the linked point.
     */
    public boolean isInRange(MachineBlockEntity entity, Vec3 cameraPos) {
        if (Vec3.m_82512_(entity.m_58899_()).m_82509_(cameraPos, (double)64.0F)) {
            return true;
        }
        if (!entity.hasUpgrade((Item)ItemRegistry.LINK_UPGRADE.get())) {
            return false;
        }
        BlockPos linkedPos = entity.getLinkedPos();
        if (linkedPos == null) {
            return false;
        }
        Vec3 linkedCenter = Vec3.m_82512_(linkedPos);
        BlockPos secondaryOutput = entity.getSecondaryLinkPos();
        ResourceKey<Level> destinationDim = entity.getLinkedDimension();
        boolean hasSecondary = secondaryOutput != null && destinationDim != null && entity.m_58904_() != null && entity.m_58904_().m_46472_().equals(destinationDim);
        if (hasSecondary) {
            Vec3 secondaryV3 = Vec3.m_82512_(secondaryOutput);
            double dist = distanceToSegment(cameraPos, linkedCenter, secondaryV3);
            return dist <= MAX_LINK_VIEW_DISTANCE;
        }
        return linkedCenter.m_82509_(cameraPos, MAX_LINK_VIEW_DISTANCE);
    }

    /**
     * Projects the point onto the segment and clamps t to [0, 1]. Example: for the segment
     * (0,0,0)–(10,0,0) and the point (15,3,0), t = 1.5 clamps to 1, so the distance is sqrt(25 +
     * 9) ≈ 5.83.
     */
    private static double distanceToSegment(Vec3 point, Vec3 segStart, Vec3 segEnd) {
        Vec3 segDir = segEnd.m_82546_(segStart);
        double lengthSq = segDir.m_82556_();
        // A segment with squared length below 1e-6 is treated as its start point, which avoids
        // dividing by almost zero.
        if (lengthSq < 1.0E-6) {
            return point.m_82554_(segStart);
        } else {
            Vec3 toPoint = point.m_82546_(segStart);
            double t = toPoint.m_82526_(segDir) / lengthSq;
            t = Math.max(0.0F, Math.min(1.0F, t));
            Vec3 closestPoint = segStart.m_82549_(segDir.m_82490_(t));
            return point.m_82554_(closestPoint);
        }
    }

    /**
     * Delegates the game's range check to isInRange.
     */
    public boolean m_142756_(MachineBlockEntity blockEntity, Vec3 cameraPos) {
        return this.isInRange(blockEntity, cameraPos);
    }

    public boolean m_5932_(MachineBlockEntity blockEntity) {
        return this.alwaysVisible(blockEntity);
    }

    /**
     * The game's render call; all drawing starts in renderLinks.
     */
    public void m_6922_(MachineBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        this.renderLinks(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
    }

    /**
     * Because the cast to T is erased, any throwable, including checked ones, passes through
     * undeclared. The RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
