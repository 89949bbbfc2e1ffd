/*
 * Client renderer for PropertyCorrectorBlockEntity. Once the block entity reports a complete
 * structure, it draws a geckolib model offset below the core. While the block entity reports
 * itself active, it adds beam geometry on top. drawThickBeam builds every beam as a four-sided box
 * and sends each corner through addFullVertex into one vertex buffer taken from the bufferSource.
 * Emitter points come from the PATTERN list, resolved against the core position and the block
 * state's facing through getRelativePos. All beam coordinates are offsets from the core block
 * position.
 */
package com.solrelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.client.model.EntropyCorrectorModel;
import com.solrelix.init.ModBlocks;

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

public class PropertyCorrectorRenderer implements BlockEntityRenderer<PropertyCorrectorBlockEntity> {

    /**
     * Anonymous GeoBlockRenderer built around EntropyCorrectorModel. Its getRenderType override
     * ignores the animatable, bufferSource and partialTick, and picks the render type from the
     * texture alone through RenderType.m_110473_.
     */
    private final GeoBlockRenderer<PropertyCorrectorBlockEntity> geoRenderer =
            new GeoBlockRenderer<>(new EntropyCorrectorModel<>()) {
                @Override
                public RenderType getRenderType(PropertyCorrectorBlockEntity animatable, ResourceLocation texture,
                                                MultiBufferSource bufferSource, float partialTick) {
                    return RenderType.m_110473_(texture);
                }
            };

    public PropertyCorrectorRenderer() {
        // The AutoGlowingGeoLayer is added once, at construction, and is bound to the same
        // geoRenderer instance it is added to.
        this.geoRenderer.addRenderLayer(new AutoGlowingGeoLayer<>(this.geoRenderer));
    }

    @Override
    public boolean m_5932_(PropertyCorrectorBlockEntity animatable) {
        return true;
    }

    @Override
    public void m_6922_(PropertyCorrectorBlockEntity animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Nothing is drawn, neither the model nor the beams, until isStructureComplete returns
        // true.
        if (!animatable.isStructureComplete()) return;

        poseStack.m_85836_();
        // facing is used only further down, where getRelativePos needs it to place each matter
        // interceptor relative to the core.
        Direction facing = animatable.m_58900_().m_61143_(BlockStateProperties.f_61374_);

        // Net effect: the model is drawn one block lower than the core.
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        // Summed with the previous call this gives (0, -1, 0), because the 0.5 on x and z cancels
        // exactly.
        poseStack.m_252880_(-0.5F, -1.0F, -0.5F);

        // The model is drawn while the two offsets above are in effect. The beam block below opens
        // its own m_85836_/m_85849_ pair after this one closes.
        this.geoRenderer.m_6922_(animatable, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.m_85849_();

        // Beams from the matter interceptors to the core, plus the pulsing core cylinder
        if (animatable.isActive()) {
            poseStack.m_85836_();
            // This one buffer from RenderType.m_110502_ receives every beam and both core
            // cylinders of the frame, so they all share that render type.
            VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110502_());

            BlockPos corePos = animatable.m_58899_();
            // Every interceptor beam ends at this single point. Its height of 0.7 lies inside the
            // 0.5 to 1.0 span of the core cylinder drawn later.
            Vec3 targetCenter = new Vec3(0.5, 0.7, 0.5);

            // The point list is rebuilt from PATTERN on every call, and nothing is kept between
            // frames.
            List<Vec3> emitterPoints = new ArrayList<>();
            for (PropertyCorrectorBlockEntity.StructurePart part : PropertyCorrectorBlockEntity.PATTERN) {
                // Only parts whose expected block is the registered matter interceptor instance,
                // compared with ==, contribute points.
                if (part.expectedBlock() == ModBlocks.MATTER_INTERCEPTOR.get()) {
                    BlockPos partPos = animatable.getRelativePos(corePos, facing, part);

                    // Offsets are taken from the core so the points share targetCenter's
                    // core-relative space, and +0.5 centres x and z on the part's block.
                    int dx = partPos.m_123341_() - corePos.m_123341_();
                    int dy = partPos.m_123342_() - corePos.m_123342_();
                    int dz = partPos.m_123343_() - corePos.m_123343_();

                    double localX = dx + 0.5, localZ = dz + 0.5;

                    // The part's height decides how many points it yields. dy 0 gives one point at
                    // 0.55, dy 1 gives two points at 1.30 and 2.00, and any other dy gives none.
                    // Example: a part at dx 2, dy 1, dz -1 yields (2.5, 1.3, -0.5) and (2.5, 2.0,
                    // -0.5).
                    if (dy == 0) {
                        emitterPoints.add(new Vec3(localX, dy + 0.55, localZ));
                    } else if (dy == 1) {
                        emitterPoints.add(new Vec3(localX, dy + 0.30, localZ));
                        emitterPoints.add(new Vec3(localX, dy + 1.00, localZ));
                    }
                }
            }

            for (Vec3 emitter : emitterPoints) {
                // Each point gets two beams along the same segment. The outer beam has radius 0.03
                // and alpha 0.5. The inner one has radius 0.01, alpha 1.0 and 0.4 in its g and b
                // values.
                drawThickBeam(poseStack, buffer, emitter, targetCenter, 0.03F, 1.0F, 0.0F, 0.0F, 0.5F, packedLight, packedOverlay);
                drawThickBeam(poseStack, buffer, emitter, targetCenter, 0.01F, 1.0F, 0.4F, 0.4F, 1.0F, packedLight, packedOverlay);
            }

            // partialTick is added so the pulse changes between ticks, not only once per tick.
            float time = animatable.m_58904_().m_46467_() + partialTick;
            // The radius swings 0.02 either side of 0.15, so it stays within 0.13 to 0.17. One
            // full pulse spans about 62.8 time units (2π / 0.1). Example: at time 15.7 the sine is
            // close to 1 and the radius close to 0.17.
            float cylinderRadius = 0.15F + (float)Math.sin(time * 0.1F) * 0.02F;

            Vec3 cylinderBottom = new Vec3(0.5, 0.5, 0.5);
            Vec3 cylinderTop = new Vec3(0.5, 1.0, 0.5);

            drawThickBeam(poseStack, buffer, cylinderBottom, cylinderTop, cylinderRadius, 1.0F, 0.0F, 0.0F, 0.6F, packedLight, packedOverlay);
            // The inner cylinder uses 0.4 of the pulsing radius, so its radius runs from 0.052 to
            // 0.068 in step with the outer one.
            drawThickBeam(poseStack, buffer, cylinderBottom, cylinderTop, cylinderRadius * 0.4F, 1.0F, 0.2F, 0.2F, 1.0F, packedLight, packedOverlay);

            poseStack.m_85849_();
        }
    }

    /**
     * Builds a wire grid that divides a cube of edge size, centred on the origin, into 3×3×3
     * cells. i and j each take 4 values, and each pair draws one line along each axis, giving 48
     * beams. Example: size 0.9 gives step 0.3, half 0.45 and grid coordinates -0.45, -0.15, 0.15
     * and 0.45.
     */
    private void drawHologramCube(PoseStack poseStack, VertexConsumer buffer, float size, int packedLight, int packedOverlay) {
        float step = size / 3.0f;
        float half = size / 2.0f;
        float thickness = 0.012F;

        for (int i = 0; i <= 3; i++) {
            for (int j = 0; j <= 3; j++) {
                float a = -half + (i * step);
                float b = -half + (j * step);

                // Grid lines along each of the three axes
                drawThickBeam(poseStack, buffer, new Vec3(-half, a, b), new Vec3(half, a, b), thickness, 0.0F, 1.0F, 0.0F, 0.8F, packedLight, packedOverlay);
                drawThickBeam(poseStack, buffer, new Vec3(a, -half, b), new Vec3(a, half, b), thickness, 0.0F, 1.0F, 0.0F, 0.8F, packedLight, packedOverlay);
                drawThickBeam(poseStack, buffer, new Vec3(a, b, -half), new Vec3(a, b, half), thickness, 0.0F, 1.0F, 0.0F, 0.8F, packedLight, packedOverlay);
            }
        }
    }

    /**
     * Approximates a segment as a box with a square section. Each end gets four corners from the
     * signed sums of right and customUp, both scaled to radius. The four groups of vertices below
     * each join two neighbouring corners at both ends, which gives four long sides and leaves the
     * ends open. Every corner is passed with the matrix taken from poseStack.
     */
    private void drawThickBeam(PoseStack poseStack, VertexConsumer buffer, Vec3 from, Vec3 to, float radius, float r, float g, float b, float alpha, int packedLight, int packedOverlay) {
        Vec3 delta = to.m_82546_(from);
        // When the m_82556_ value of delta is below 0.001 the method returns before writing any
        // vertex, so identical end points produce nothing.
        if (delta.m_82556_() < 0.001) return;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Vec3 dir = delta.m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        if (Math.abs(dir.m_82526_(up)) > 0.99) {
            up = new Vec3(1, 0, 0);
        }

        Vec3 right = dir.m_82537_(up).m_82541_().m_82490_(radius);
        Vec3 customUp = right.m_82537_(dir).m_82541_().m_82490_(radius);

        // Corner labels: A is +right +customUp, B is -right +customUp, C is -right -customUp and D
        // is +right -customUp. The next four lines repeat the same pattern at the to end.
        float x1_A = (float) (from.f_82479_ + right.f_82479_ + customUp.f_82479_), y1_A = (float) (from.f_82480_ + right.f_82480_ + customUp.f_82480_), z1_A = (float) (from.f_82481_ + right.f_82481_ + customUp.f_82481_);
        float x1_B = (float) (from.f_82479_ - right.f_82479_ + customUp.f_82479_), y1_B = (float) (from.f_82480_ - right.f_82480_ + customUp.f_82480_), z1_B = (float) (from.f_82481_ - right.f_82481_ + customUp.f_82481_);
        float x1_C = (float) (from.f_82479_ - right.f_82479_ - customUp.f_82479_), y1_C = (float) (from.f_82480_ - right.f_82480_ - customUp.f_82480_), z1_C = (float) (from.f_82481_ - right.f_82481_ - customUp.f_82481_);
        float x1_D = (float) (from.f_82479_ + right.f_82479_ - customUp.f_82479_), y1_D = (float) (from.f_82480_ + right.f_82480_ - customUp.f_82480_), z1_D = (float) (from.f_82481_ + right.f_82481_ - customUp.f_82481_);

        float x2_A = (float) (to.f_82479_ + right.f_82479_ + customUp.f_82479_), y2_A = (float) (to.f_82480_ + right.f_82480_ + customUp.f_82480_), z2_A = (float) (to.f_82481_ + right.f_82481_ + customUp.f_82481_);
        float x2_B = (float) (to.f_82479_ - right.f_82479_ + customUp.f_82479_), y2_B = (float) (to.f_82480_ - right.f_82480_ + customUp.f_82480_), z2_B = (float) (to.f_82481_ - right.f_82481_ + customUp.f_82481_);
        float x2_C = (float) (to.f_82479_ - right.f_82479_ - customUp.f_82479_), y2_C = (float) (to.f_82480_ - right.f_82480_ - customUp.f_82480_), z2_C = (float) (to.f_82481_ - right.f_82481_ - customUp.f_82481_);
        float x2_D = (float) (to.f_82479_ + right.f_82479_ - customUp.f_82479_), y2_D = (float) (to.f_82480_ + right.f_82480_ - customUp.f_82480_), z2_D = (float) (to.f_82481_ + right.f_82481_ - customUp.f_82481_);

        // Each face lists start, end, end, start for two adjacent corners, so the faces run A-B,
        // B-C, C-D and D-A and close around the beam.
        addFullVertex(buffer, matrix, x1_A, y1_A, z1_A, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x2_A, y2_A, z2_A, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x2_B, y2_B, z2_B, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x1_B, y1_B, z1_B, r,g,b,alpha, packedLight, packedOverlay);

        addFullVertex(buffer, matrix, x1_B, y1_B, z1_B, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x2_B, y2_B, z2_B, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x2_C, y2_C, z2_C, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x1_C, y1_C, z1_C, r,g,b,alpha, packedLight, packedOverlay);

        addFullVertex(buffer, matrix, x1_C, y1_C, z1_C, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x2_C, y2_C, z2_C, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x2_D, y2_D, z2_D, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x1_D, y1_D, z1_D, r,g,b,alpha, packedLight, packedOverlay);

        addFullVertex(buffer, matrix, x1_D, y1_D, z1_D, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x2_D, y2_D, z2_D, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x2_A, y2_A, z2_A, r,g,b,alpha, packedLight, packedOverlay);
        addFullVertex(buffer, matrix, x1_A, y1_A, z1_A, r,g,b,alpha, packedLight, packedOverlay);
    }

    /**
     * Chains one vertex. The position goes in with matrix, then the colour, the given u and v, and
     * packedOverlay follow. After those come the fixed value 15728880 and a constant (0, 1, 0)
     * triple, and the chain ends with m_5752_.
     */
    private void addFullVertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float r, float g, float b, float alpha, int packedLight, int packedOverlay, float u, float v) {
        buffer.m_252986_(matrix, x, y, z)
                .m_85950_(r, g, b, alpha)
                .m_7421_(u, v)
                .m_86008_(packedOverlay)
                .m_85969_(15728880) // Statično 100% osvetljenje (0xF000F0)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    private void addFullVertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float r, float g, float b, float alpha, int packedLight, int packedOverlay) {
        // Overload used by drawThickBeam, with u and v fixed at 0.
        addFullVertex(buffer, matrix, x, y, z, r, g, b, alpha, packedLight, packedOverlay, 0.0f, 0.0f);
    }
}
