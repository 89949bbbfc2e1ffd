/*
 * Client renderer for SeismicGeneratorBlockEntity. Once the structure is complete, it draws a
 * geckolib model shifted by an offset that depends on facing. While getClientLaserActiveTicks is
 * positive, it also draws a straight laser running 4 blocks down in y from an emitter point. The
 * laser is three nested box beams from drawThickBeam, written by addFullVertex into one buffer,
 * and their width and alpha shrink over the last six ticks. The emitter position comes from a
 * fixed StructurePart resolved through getRelativePos with the block state's facing.
 */
package com.solrelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.client.model.SeismicActivityGeneratorModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class SeismicGeneratorRenderer implements BlockEntityRenderer<SeismicGeneratorBlockEntity> {
    /**
     * GeoBlockRenderer over SeismicActivityGeneratorModel, with no getRenderType override.
     */
    private final GeoBlockRenderer<SeismicGeneratorBlockEntity> geoRenderer =
            new GeoBlockRenderer<>(new SeismicActivityGeneratorModel<>());

    public SeismicGeneratorRenderer() {
        // Adds the AutoGlowingGeoLayer once at construction, bound to the same renderer it is
        // added to.
        this.geoRenderer.addRenderLayer(new AutoGlowingGeoLayer<>(this.geoRenderer));
    }

    @Override
    public boolean m_5932_(SeismicGeneratorBlockEntity animatable) {
        return true;
    }

    @Override
    public void m_6922_(SeismicGeneratorBlockEntity animatable, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // An incomplete structure draws neither the model nor the laser.
        if (!animatable.isStructureComplete()) {
            return;
        }

        Direction facing = animatable.m_58900_().m_61143_(BlockStateProperties.f_61374_);
        // y always moves down one block. Only x or z change with facing, by 3, with opposite signs
        // for opposite facings.
        float yOffset = -1.0F;
        float xOffset = 0.0F;
        float zOffset = 0.0F;
        // Example: NORTH gives (0, -1, 3) and EAST gives (-3, -1, 0). UP, DOWN or any other value
        // falls to default and keeps (0, -1, 0). The -0.0F literals add nothing.
        switch (facing) {
            case NORTH -> {
                xOffset = -0.0F;
                zOffset = 3.0F;
            }
            case SOUTH -> {
                xOffset = -0.0F;
                zOffset = -3.0F;
            }
            case WEST -> {
                xOffset = 3.0F;
                zOffset = -0.0F;
            }
            case EAST -> {
                xOffset = -3.0F;
                zOffset = -0.0F;
            }
            default -> {
            }
        }

        poseStack.m_85836_();
        // The offset applies only to the model drawn in this pair. The laser below takes its
        // positions from getRelativePos instead.
        poseStack.m_252880_(xOffset, yOffset, zOffset);
        this.geoRenderer.m_6922_(animatable, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.m_85849_();

        int laserTicks = animatable.getClientLaserActiveTicks();
        // A count of zero or below means no laser, so the method returns before asking
        // bufferSource for a buffer.
        if (laserTicks <= 0) {
            return;
        }

        poseStack.m_85836_();
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110502_());

        BlockPos corePos = animatable.m_58899_();
        // Fixed StructurePart with offsets 0, 2, 3 and a null last argument. It is used only to be
        // resolved by getRelativePos into a position for the current facing.
        SeismicGeneratorBlockEntity.StructurePart emitterPart = new SeismicGeneratorBlockEntity.StructurePart(0, 2, 3, null);
        BlockPos emitterWorldPos = animatable.getRelativePos(corePos, facing, emitterPart);

        // The world position becomes an offset from the core. +0.5 centres x and z, and +1.0
        // raises the start one block above the emitter position.
        double localX = emitterWorldPos.m_123341_() - corePos.m_123341_() + 0.5;
        double localY = emitterWorldPos.m_123342_() - corePos.m_123342_() + 1.0;
        double localZ = emitterWorldPos.m_123343_() - corePos.m_123343_() + 0.5;

        Vec3 beamStart = new Vec3(localX, localY, localZ);
        double beamLength = 4.0;
        // The end differs from the start only in y, lower by beamLength. For example, a localY of
        // 3.0 ends at -1.0.
        double stopY = localY - beamLength;
        Vec3 beamEnd = new Vec3(localX, stopY, localZ);
        float alphaProgress = 1.0F;
        float radiusMultiplier = 1.0F;
        // Fade out and shrink over the last six ticks
        if (laserTicks <= 6) {
            // Subtracting partialTick lets the fade move between ticks. Example: laserTicks 3 and
            // partialTick 0.5 give 2.5 / 6 ≈ 0.417 for both multipliers. At laserTicks 1 and
            // partialTick 0.9 the ratio is about 0.017: alpha follows it, but the radius stays at
            // the 0.1 floor, so it never reaches zero width.
            float ratio = (laserTicks - partialTick) / 6.0F;
            alphaProgress = Math.max(0.0F, ratio);
            radiusMultiplier = Math.max(0.1F, ratio);
        }

        // Three layers share the same segment. The outer has radius 0.35 and alpha 0.35, the
        // middle 0.18 and 0.75, and the core 0.06 and 1.0. g and b rise toward the core, and all
        // three use the same two multipliers.
        drawThickBeam(poseStack, buffer, beamStart, beamEnd, 0.35F * radiusMultiplier, 1.0F, 0.35F, 0.0F, 0.35F * alphaProgress, packedLight, packedOverlay);
        drawThickBeam(poseStack, buffer, beamStart, beamEnd, 0.18F * radiusMultiplier, 1.0F, 0.50F, 0.0F, 0.75F * alphaProgress, packedLight, packedOverlay);
        drawThickBeam(poseStack, buffer, beamStart, beamEnd, 0.06F * radiusMultiplier, 1.0F, 0.95F, 0.70F, 1.0F * alphaProgress, packedLight, packedOverlay);
        poseStack.m_85849_();
    }

    /**
     * Builds a box with a square section around the segment. Corners are the signed sums of right
     * and customUp around each end, both scaled to radius. Four open-ended side faces join them,
     * each vertex passed with the current matrix. Segments whose m_82556_ value is below 0.001 are
     * skipped.
     */
    private void drawThickBeam(PoseStack poseStack, VertexConsumer buffer, Vec3 from, Vec3 to, float radius,
                               float r, float g, float b, float alpha, int packedLight, int packedOverlay) {
        Vec3 delta = to.m_82546_(from);
        if (delta.m_82556_() < 0.001) {
            return;
        }

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Vec3 dir = delta.m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        if (Math.abs(dir.m_82526_(up)) > 0.99) {
            up = new Vec3(1, 0, 0);
        }

        Vec3 right = dir.m_82537_(up).m_82541_().m_82490_(radius);
        Vec3 customUp = right.m_82537_(dir).m_82541_().m_82490_(radius);

        // A is +right +customUp, B is -right +customUp, C is -right -customUp and D is +right
        // -customUp. The to end repeats the pattern.
        float x1_A = (float) (from.f_82479_ + right.f_82479_ + customUp.f_82479_), y1_A = (float) (from.f_82480_ + right.f_82480_ + customUp.f_82480_), z1_A = (float) (from.f_82481_ + right.f_82481_ + customUp.f_82481_);
        float x1_B = (float) (from.f_82479_ - right.f_82479_ + customUp.f_82479_), y1_B = (float) (from.f_82480_ - right.f_82480_ + customUp.f_82480_), z1_B = (float) (from.f_82481_ - right.f_82481_ + customUp.f_82481_);
        float x1_C = (float) (from.f_82479_ - right.f_82479_ - customUp.f_82479_), y1_C = (float) (from.f_82480_ - right.f_82480_ - customUp.f_82480_), z1_C = (float) (from.f_82481_ - right.f_82481_ - customUp.f_82481_);
        float x1_D = (float) (from.f_82479_ + right.f_82479_ - customUp.f_82479_), y1_D = (float) (from.f_82480_ + right.f_82480_ - customUp.f_82480_), z1_D = (float) (from.f_82481_ + right.f_82481_ - customUp.f_82481_);

        float x2_A = (float) (to.f_82479_ + right.f_82479_ + customUp.f_82479_), y2_A = (float) (to.f_82480_ + right.f_82480_ + customUp.f_82480_), z2_A = (float) (to.f_82481_ + right.f_82481_ + customUp.f_82481_);
        float x2_B = (float) (to.f_82479_ - right.f_82479_ + customUp.f_82479_), y2_B = (float) (to.f_82480_ - right.f_82480_ + customUp.f_82480_), z2_B = (float) (to.f_82481_ - right.f_82481_ + customUp.f_82481_);
        float x2_C = (float) (to.f_82479_ - right.f_82479_ - customUp.f_82479_), y2_C = (float) (to.f_82480_ - right.f_82480_ - customUp.f_82480_), z2_C = (float) (to.f_82481_ - right.f_82481_ - customUp.f_82481_);
        float x2_D = (float) (to.f_82479_ + right.f_82479_ - customUp.f_82479_), y2_D = (float) (to.f_82480_ + right.f_82480_ - customUp.f_82480_), z2_D = (float) (to.f_82481_ + right.f_82481_ - customUp.f_82481_);

        // Each group lists start, end, end, start for two adjacent corners: A-B, B-C, C-D, then
        // D-A.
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
     * Writes one vertex with zero u and v, the given packedOverlay, the fixed value 15728880 and a
     * constant (0, 1, 0) triple.
     */
    private void addFullVertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float r, float g, float b, float alpha, int packedLight, int packedOverlay) {
        buffer.m_252986_(matrix, x, y, z)
                .m_85950_(r, g, b, alpha)
                .m_7421_(0.0f, 0.0f)
                .m_86008_(packedOverlay)
                .m_85969_(15728880)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }
}
