/*
 * Draws a block entity with links. Nothing is drawn unless the entity reports isPowered. When
 * powered, the GeckoLib model and its glowing layer are drawn first. If it has links, straight
 * square beams are then drawn from each qualifying linked position to a shared point above the
 * block, followed by a pulsing vertical core beam. Every beam goes through renderBeam, then
 * addVertexNoUv, then addVertex, all writing into one vertex consumer per frame, and addVertex
 * takes its light value from decodeValue.
 */
package com.solrelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

import app.ModRegistry;
import app.blockentity.BlockEntityWithLinks;
import app.geo.ShifterGeoModel;

public class ShifterBlockEntityRenderer implements BlockEntityRenderer<BlockEntityWithLinks> {

    // Encoded integer table, read once from the packed string below
    private static final int[] encodedValues;

    /**
     * Created once in the constructor with its render-type override and glowing layer, then reused
     * for every entity and frame this renderer draws.
     */
    private final GeoBlockRenderer<BlockEntityWithLinks> geoRenderer;

    static {
        try {
            int index = 0;
            int offset = 0;
            byte[] bytes = "".getBytes("ISO-8859-1");
            encodedValues = new int[1];
            do {
                // Each pass packs four bytes big-endian into one int, XORs it with a fixed
                // constant, and stores it at the next index.
                int value = (bytes[offset] & 0xff) << 24
                        | ((bytes[offset + 1] & 0xff) << 16 | ((bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff));
                encodedValues[index] = value ^ 0x14e348f5;
                index++;
                offset += 4;
            } while (offset < bytes.length);
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so the throw keyword only tells the compiler that this
            // block ends here; the caught Throwable itself is what propagates.
            throw sneakyThrow(thrown);
        }
    }

    public ShifterBlockEntityRenderer() {
        // The anonymous subclass returns RenderType.m_110473_ of the texture for every call,
        // ignoring the animatable, buffer source and partial tick.
        this.geoRenderer = new GeoBlockRenderer<BlockEntityWithLinks>(new ShifterGeoModel<>()) {
            @Override
            public RenderType getRenderType(BlockEntityWithLinks animatable,
                    ResourceLocation texture,
                    MultiBufferSource bufferSource,
                    float partialTick) {
                return RenderType.m_110473_(texture);
            }
        };

        // The layer is registered on geoRenderer itself, so it is drawn whenever the model is
        // drawn in m_6922_ below.
        geoRenderer.addRenderLayer(new AutoGlowingGeoLayer<>(geoRenderer));
    }

    @Override
    public boolean m_5932_(BlockEntityWithLinks blockEntity) {
        return true;
    }

    @Override
    public void m_6922_(BlockEntityWithLinks blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // An unpowered entity draws nothing at all, neither the model nor the beams.
        if (!blockEntity.isPowered()) {
            return;
        }

        // Each m_85836_ in this method is matched by an m_85849_ before the next drawing section,
        // so keep them paired when adding steps.
        poseStack.m_85836_();

        // facing is read from the block state and used only to resolve linked positions in
        // getLinkedPos.
        Direction facing = blockEntity.m_58900_().m_61143_(BlockStateProperties.f_61374_);

        // The two offset calls' arguments sum to (0, -1.0, 0) before the model is drawn.
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        poseStack.m_252880_(-0.5F, -1.0F, -0.5F);

        geoRenderer.m_6922_(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.m_85849_();

        if (blockEntity.hasLinks()) {
            poseStack.m_85836_();

            // One consumer serves every link beam and both core beams drawn in this call.
            VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());

            BlockPos shifter = blockEntity.m_58899_();
            // All link beams converge on this point in block-local coordinates, where the
            // shifter's own block spans 0 to 1.
            Vec3 center = new Vec3(0.5, 0.7, 0.5);
            List<Vec3> allEndpoints = new ArrayList<>();

            // LINK RENDERING START
            for (BlockEntityWithLinks.Link link : BlockEntityWithLinks.links) {
                if (link.getBlock() == ModRegistry.ModBlocks.PLAYER_GRAVITY_STATE.get()) {

                    BlockPos linkedPos = blockEntity.getLinkedPos(shifter, facing, link);

                    // Offsets are whole-block differences; adding 0.5 below moves to the centre of
                    // the linked column. For a link two blocks along x, dx = 2 gives endX = 2.5
                    // and dz = 0 gives endZ = 0.5.
                    int dx = (linkedPos.m_123341_() - shifter.m_123341_());
                    int dy = (linkedPos.m_123342_() - shifter.m_123342_());
                    int dz = (linkedPos.m_123343_() - shifter.m_123343_());

                    double endX = dx + 0.5;
                    double endZ = dz + 0.5;

                    // dy of 0 adds one endpoint at height 0.55. dy of 1 adds two endpoints, at 1.3
                    // and 2.0. Any other dy adds nothing, so such a link draws no beam.
                    if (dy == 0) {
                        allEndpoints.add(new Vec3(endX, dy + 0.55, endZ));
                    }

                    else if (dy == 1) {
                        allEndpoints.add(new Vec3(endX, dy + 0.3, endZ));
                        allEndpoints.add(new Vec3(endX, dy + 1.0, endZ));
                    }
                }
            }

            // Each endpoint gets a wide beam of radius 0.03 with colour (1, 0, 0) at alpha 0.5,
            // then a thin beam of radius 0.01 with colour (1, 0.4, 0.4) at full alpha.
            for (Vec3 endpoint : allEndpoints) {
                renderBeam(poseStack, vc, endpoint, center, 0.03f, 1f, 0, 0, 0.5f, packedLight, packedOverlay);
                renderBeam(poseStack, vc, endpoint, center, 0.01f, 1f, 0.4f, 0.4f, 1f, packedLight, packedOverlay);
            }
            // LINK RENDERING END

            float coreSize = 0.15f + (float)Math.sin((blockEntity.m_58904_().m_46467_() + partialTick) * 0.1f) * 0.02f;

            // coreSize above is 0.15 plus 0.02 times the sine of (m_46467_ + partialTick) × 0.1,
            // so it swings between 0.13 and 0.17, repeating every 2π/0.1 ≈ 62.8 units of that sum.
            Vec3 startPoint = new Vec3(0.5, 0.5, 0.5);
            Vec3 endPoint = new Vec3(0.5, 1, 0.5);

            // The core runs from the block centre up to its top face, as an outer beam at alpha
            // 0.6 and an inner opaque beam 0.4 times as wide.
            renderBeam(poseStack, vc, startPoint, endPoint, coreSize, 1f, 0f, 0f, 0.6f, packedLight, packedOverlay);
            renderBeam(poseStack, vc, startPoint, endPoint, coreSize * 0.4f, 1, 0.2f, 0.2f, 1f, packedLight, packedOverlay);

            poseStack.m_85849_();
        }
    }

    /**
     * Spans -half to half on each axis. With slices = 3 and the inclusive bounds, i and j each
     * take four values, so each axis gets 16 parallel lines and the frame totals 48 beams; for
     * size 0.6, step is 0.2 and the lines sit at -0.3, -0.1, 0.1 and 0.3.
     */
    private void renderCubeFrame(PoseStack poseStack, VertexConsumer vc, float size, int packedLight, int packedOverlay) {
        float slices = 3f;
        float step = size / slices;
        float half = size / 2f;
        float boxThickness = 0.012f;

        for (int i = 0; i <= slices; i++) {
            for (int j = 0; j <= slices; j++) {
                float fixA = -half + i * step;
                float fixB = -half + j * step;

                renderBeam(poseStack, vc,
                        new Vec3(-half, fixA, fixB), new Vec3(half, fixA, fixB),
                        boxThickness, 0f, 1f, 0f, 0.8f, packedLight, packedOverlay);

                renderBeam(poseStack, vc,
                        new Vec3(fixA, -half, fixB), new Vec3(fixA, half, fixB),
                        boxThickness, 0f, 1f, 0f, 0.8f, packedLight, packedOverlay);

                renderBeam(poseStack, vc,
                        new Vec3(fixA, fixB, -half), new Vec3(fixA, fixB, half),
                        boxThickness, 0f, 1f, 0f, 0.8f, packedLight, packedOverlay);
            }
        }
    }

    /**
     * Draws the segment as a square tube whose four side faces join start to end, with no end
     * caps; each corner is offset by ±u ±v from an endpoint, so a corner lies radius × √2 from the
     * axis.
     */
    private void renderBeam(PoseStack poseStack, VertexConsumer vc, Vec3 start, Vec3 end, float radius, float r, float g, float b, float a, int packedLight, int packedOverlay) {
        Vec3 dir = end.m_82546_(start);
        // Skip beams whose squared length is close to zero
        if (dir.m_82556_() < 0.001) return;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        Vec3 axisWorld = dir.m_82541_();
        Vec3 tempUp = new Vec3(0, 1, 0);
        // When the axis is within the 0.99 test of vertical, the helper vector switches to the x
        // axis so that u, derived from the axis and the helper, does not shrink toward zero.
        if (Math.abs(axisWorld.m_82526_(tempUp)) > 0.99) tempUp = new Vec3(1, 0, 0);

        Vec3 u = axisWorld.m_82537_(tempUp).m_82541_().m_82490_(radius);
        Vec3 v = u.m_82537_(axisWorld).m_82541_().m_82490_(radius);

        // Corner names encode the signs: RR is +u+v, RL is -u+v, LL is -u-v, LR is +u-v; the _2
        // variants sit at end instead of start.
        float pRR_x = (float)(start.f_82479_ + u.f_82479_ + v.f_82479_), pRR_y = (float)(start.f_82480_ + u.f_82480_ + v.f_82480_), pRR_z = (float)(start.f_82481_ + u.f_82481_ + v.f_82481_);
        float pRL_x = (float)(start.f_82479_ - u.f_82479_ + v.f_82479_), pRL_y = (float)(start.f_82480_ - u.f_82480_ + v.f_82480_), pRL_z = (float)(start.f_82481_ - u.f_82481_ + v.f_82481_);
        float pLL_x = (float)(start.f_82479_ - u.f_82479_ - v.f_82479_), pLL_y = (float)(start.f_82480_ - u.f_82480_ - v.f_82480_), pLL_z = (float)(start.f_82481_ - u.f_82481_ - v.f_82481_);
        float pLR_x = (float)(start.f_82479_ + u.f_82479_ - v.f_82479_), pLR_y = (float)(start.f_82480_ + u.f_82480_ - v.f_82480_), pLR_z = (float)(start.f_82481_ + u.f_82481_ - v.f_82481_);

        float pRR_2_x = (float)(end.f_82479_ + u.f_82479_ + v.f_82479_), pRR_2_y = (float)(end.f_82480_ + u.f_82480_ + v.f_82480_), pRR_2_z = (float)(end.f_82481_ + u.f_82481_ + v.f_82481_);
        float pRL_2_x = (float)(end.f_82479_ - u.f_82479_ + v.f_82479_), pRL_2_y = (float)(end.f_82480_ - u.f_82480_ + v.f_82480_), pRL_2_z = (float)(end.f_82481_ - u.f_82481_ + v.f_82481_);
        float pLL_2_x = (float)(end.f_82479_ - u.f_82479_ - v.f_82479_), pLL_2_y = (float)(end.f_82480_ - u.f_82480_ - v.f_82480_), pLL_2_z = (float)(end.f_82481_ - u.f_82481_ - v.f_82481_);
        float pLR_2_x = (float)(end.f_82479_ + u.f_82479_ - v.f_82479_), pLR_2_y = (float)(end.f_82480_ + u.f_82480_ - v.f_82480_), pLR_2_z = (float)(end.f_82481_ + u.f_82481_ - v.f_82481_);

        // The four quads below pair the edges RR–RL, RL–LL, LL–LR and LR–RR, taking two start
        // corners and two end corners each, for 16 vertices per beam.
        addVertexNoUv(vc, matrix, pRR_x, pRR_y, pRR_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pRR_2_x, pRR_2_y, pRR_2_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pRL_2_x, pRL_2_y, pRL_2_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pRL_x, pRL_y, pRL_z, r, g, b, a, packedLight, packedOverlay);

        addVertexNoUv(vc, matrix, pRL_x, pRL_y, pRL_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pRL_2_x, pRL_2_y, pRL_2_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pLL_2_x, pLL_2_y, pLL_2_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pLL_x, pLL_y, pLL_z, r, g, b, a, packedLight, packedOverlay);

        addVertexNoUv(vc, matrix, pLL_x, pLL_y, pLL_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pLL_2_x, pLL_2_y, pLL_2_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pLR_2_x, pLR_2_y, pLR_2_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pLR_x, pLR_y, pLR_z, r, g, b, a, packedLight, packedOverlay);

        addVertexNoUv(vc, matrix, pLR_x, pLR_y, pLR_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pLR_2_x, pLR_2_y, pLR_2_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pRR_2_x, pRR_2_y, pRR_2_z, r, g, b, a, packedLight, packedOverlay);
        addVertexNoUv(vc, matrix, pRR_x, pRR_y, pRR_z, r, g, b, a, packedLight, packedOverlay);
    }

    /**
     * The light argument is not read. Every vertex gets the fixed normal (0, 1, 0) whatever face
     * it belongs to, and UV comes from u and v.
     */
    private void addVertex(VertexConsumer vc, Matrix4f matrix,
                           float x, float y, float z,
                           float r, float g, float b, float a,
                           int light, int overlay,
                           float u, float v) {
        // The light value is taken from the decoded table, not from the light parameter
        vc.m_252986_(matrix, x, y, z)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(decodeValue(-1371481714, 0x4a955517 ^ 0xd45aeab2))
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Reads encodedValues at the index key XOR a fixed constant, then applies a fixed chain of
     * XORs, additions and subtractions. The result depends only on that entry and the two
     * arguments.
     */
    private static int decodeValue(int key, int mask) {
        return (((encodedValues[key ^ 0xae40d98e] ^ mask ^ key ^ 0xf0be) + 24247 - 58043 ^ 0x6023 ^ 0xd23d) - 30907 + 19075 ^ 0x32c9)
                + 7840;
    }

    /**
     * Every beam vertex passes through here, so all beams are written with UV (0, 0).
     */
    private void addVertexNoUv(VertexConsumer vc, Matrix4f matrix,
                               float x, float y, float z,
                               float r, float g, float b, float a,
                               int light, int overlay) {
        addVertex(vc, matrix, x, y, z, r, g, b, a, light, overlay,
                0, 0);
    }

    /**
     * The unchecked cast to the inferred type T lets any Throwable, checked or not, leave a method
     * that does not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
