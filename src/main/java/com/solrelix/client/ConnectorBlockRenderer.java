/*
 * Draws a CraftingConfiguratorBlockEntity, but only once its structure is complete. The wrapped
 * GeoBlockRenderer draws the model after the pose is turned by the block's facing and lowered two
 * units. While the entity is active, m_6922_ also draws two things. One is a pair of nested beams
 * from each corner emitter to a bobbing port point above the block. The other is a spinning
 * lattice of lines centred on that point. renderBeam and renderGrid build all of this geometry by
 * hand, sending every vertex through addVertexDefaultUv and addVertex into one consumer, and time
 * (game time plus partialTick) drives both the bob and the spin.
 */
package com.solrelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.client.model.MatrixRecombinatorModel;
import com.solrelix.init.ModBlocks;

public class ConnectorBlockRenderer implements BlockEntityRenderer<CraftingConfiguratorBlockEntity> {

    /**
     * Built once in the constructor and used only by m_6922_ to draw the model; its overrides
     * choose the render type and the consumer for each bone.
     */
    private final GeoBlockRenderer<CraftingConfiguratorBlockEntity> geoRenderer;

    public ConnectorBlockRenderer() {
        this.geoRenderer = new GeoBlockRenderer<CraftingConfiguratorBlockEntity>(new MatrixRecombinatorModel<>()) {
            @Override
            public RenderType getRenderType(
                CraftingConfiguratorBlockEntity connector, ResourceLocation texture, MultiBufferSource bufferSource, float v
            ) {
                // Every bone starts from the type RenderType.m_110452_ builds from the given
                // texture; the connector and the float argument play no part.
                return RenderType.m_110452_(texture);
            }

            @Override
            public void renderRecursively(
                PoseStack poseStack,
                CraftingConfiguratorBlockEntity connector,
                GeoBone bone,
                RenderType renderType,
                MultiBufferSource bufferSource,
                VertexConsumer buffer,
                boolean isRecompile,
                float partialTick,
                int packedLight,
                int packedOverlay,
                float red,
                float green,
                float blue,
                float alpha
            ) {
                // One named bone is drawn with its own render type, outside re-renders.
                if (!isRecompile && bone.getName()
                        .equals(
                            "hologram"
                        )) {
                    // The type is built from this renderer's own texture location. super recurses
                    // into child bones with the render type passed to it, so the hologram bone's
                    // whole subtree is drawn with boneType, not just the named bone.
                    RenderType boneType = RenderType.m_110473_(this.getTextureLocation(connector));
                    super.renderRecursively(
                        poseStack,
                        connector,
                        bone,
                        boneType,
                        bufferSource,
                        bufferSource.m_6299_(boneType),
                        isRecompile,
                        partialTick,
                        packedLight,
                        packedOverlay,
                        red,
                        green,
                        blue,
                        alpha
                    );
                    // Returning here keeps the hologram bone from being drawn a second time by the
                    // call below.
                    return;
                }

                // The consumer is fetched again from bufferSource for the type handed in, rather
                // than reusing the buffer argument. Each bone therefore writes to the consumer
                // matching its own type; a child of the hologram bone, for example, receives
                // boneType and fetches boneType's consumer.
                super.renderRecursively(
                    poseStack,
                    connector,
                    bone,
                    renderType,
                    bufferSource,
                    bufferSource.m_6299_(renderType),
                    isRecompile,
                    partialTick,
                    packedLight,
                    packedOverlay,
                    red,
                    green,
                    blue,
                    alpha
                );
            }
        };
        // The glow layer can only be added here, after the anonymous renderer exists, because the
        // layer is built around that renderer.
        this.geoRenderer.addRenderLayer(new AutoGlowingGeoLayer(this.geoRenderer));
    }

    @Override
    public boolean m_5932_(CraftingConfiguratorBlockEntity connector) {
        // Answers true for any connector, whatever its state.
        return true;
    }

    @Override
    public void m_6922_(
        CraftingConfiguratorBlockEntity connector,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay
    ) {
        // An incomplete structure draws nothing at all: no model, no beams, no grid.
        if (!connector.isStructureComplete()) {
            return;
        }

        // The facing turn and offsets below stay inside this pose and end at the m_85849_ after
        // the model call, so the active effects start from the unturned block pose.
        poseStack.m_85836_();
        Direction facing = connector.m_58900_().m_61143_(BlockStateProperties.f_61374_);
        // Moving to (0.5, 0, 0.5) before the turn and back afterwards makes the turn happen about
        // an axis through that point rather than the block's corner; the extra -2 on y then lowers
        // the model two units.
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        float rotationY = 0.0F;

        // Each of the four listed cases sets 180, so any of those facings gives a 180-degree turn,
        // and any other value leaves rotationY at 0.
        switch (facing) {
            case SOUTH:
                rotationY = 180.0F;
                break;
            case WEST:
                rotationY = 180.0F;
                break;
            case EAST:
                rotationY = 180.0F;
                break;
            case NORTH:
                rotationY = 180.0F;
                break;
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationY));
        poseStack.m_252880_(-0.5F, -2.0F, -0.5F);
        this.geoRenderer.m_6922_(connector, partialTick, poseStack, buffer, packedLight, packedOverlay);
        poseStack.m_85849_();
        if (connector.isActive()) {
            poseStack.m_85836_();
            // Every beam and the whole grid share this single consumer from RenderType.m_110502_.
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110502_());
            BlockPos connectorPos = connector.m_58899_();
            long gameTime = connector.m_58904_().m_46467_();
            // Adding partialTick keeps motion continuous between ticks; gameTime 100 with
            // partialTick 0.25 gives time 100.25.
            float time = gameTime + partialTick;
            // hover stays within ±0.1 and repeats about every 125.7 ticks (2π / 0.05). At time
            // 31.4, sin(1.57) ≈ 1, so hover is 0.1 and the port sits at y 2.9.
            double hover = Math.sin(time * 0.05F) * 0.1F;
            // The port is in the unturned block-local space, because the facing turn was undone
            // before this pose was opened.
            Vec3 hoverPortPos = new Vec3(0.5, 2.8 + hover, 0.5);

            for (CraftingConfiguratorBlockEntity.StructurePart entry : CraftingConfiguratorBlockEntity.PATTERN) {
                if (entry.expectedBlock() == ModBlocks.MATRIX_EMITTER.get()) {
                    // getRelativePos takes the facing, so the block a pattern entry lands on
                    // follows the facing; subtracting connectorPos gives the offset used below.
                    BlockPos emitterPos = connector.getRelativePos(connectorPos, facing, entry);
                    int relX = emitterPos.m_123341_() - connectorPos.m_123341_();
                    int relY = emitterPos.m_123342_() - connectorPos.m_123342_();
                    int relZ = emitterPos.m_123343_() - connectorPos.m_123343_();
                    // Only the four offsets (±2, 1, ±2) pass; emitters placed anywhere else in the
                    // pattern get no beam.
                    if (Math.abs(relX) == 2 && relY == 1 && Math.abs(relZ) == 2) {
                        // An emitter at offset (-2, 1, 2) gives the start point (-1.5, 1.4, 2.5).
                        Vec3 extractPos = new Vec3(
                            relX + 0.5, relY + 0.4, relZ + 0.5
                        );
                        // Both beams follow the same path. The first is wider (radius 0.04) with
                        // colour (0, 1, 0) at alpha 0.5, and the second is thinner (0.015) with
                        // (0.5, 1, 0.5) at alpha 1, drawn inside the first.
                        this.renderBeam(
                            poseStack, consumer, extractPos, hoverPortPos, 0.04F, 0.0F, 1.0F, 0.0F, 0.5F, packedLight, packedOverlay
                        );
                        this.renderBeam(
                            poseStack, consumer, extractPos, hoverPortPos, 0.015F, 0.5F, 1.0F, 0.5F, 1.0F, packedLight, packedOverlay
                        );
                    }
                }
            }

            // The grid's pose is nested inside the active pose, so the two m_85849_ calls below
            // close first the grid pose, then the active one.
            poseStack.m_85836_();
            poseStack.m_85837_(hoverPortPos.f_82479_, hoverPortPos.f_82480_, hoverPortPos.f_82481_);
            // Both angles grow with time. The first turns about the same axis as the facing turn
            // at 2 per tick, and the second turns about Axis.f_252529_ at 0.8; at time 45 they are
            // 90 and 36.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 2.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(time * 0.8F));
            this.renderGrid(poseStack, consumer, 1.2F, packedLight, packedOverlay);
            poseStack.m_85849_();
            poseStack.m_85849_();
        }
    }

    private void renderGrid(
        PoseStack poseStack, VertexConsumer buffer, float size, int packedLight, int packedOverlay
    ) {
        // For size 1.2, step is 0.4 and half is 0.6. The offsets are then -0.6, -0.2, 0.2 and 0.6,
        // so the lines cut a cube of edge 1.2, centred on the current origin, into 3×3×3 cells.
        int lines = 3;
        float step = size / lines;
        float half = size / 2.0F;
        float thickness = 0.012F;

        // Using <= gives lines + 1 positions per axis, so the outer faces get lines too. That
        // makes 4×4 pairs times three beams, 48 beams of 16 vertices each.
        for (int i = 0; i <= lines; i++) {
            float offset = -half + i * step;

            for (int j = 0; j <= lines; j++) {
                float offset2 = -half + j * step;
                // The three calls vary x, then y, then z along each line, taking the other two
                // coordinates from offset and offset2.
                this.renderBeam(
                    poseStack,
                    buffer,
                    new Vec3(-half, offset, offset2),
                    new Vec3(half, offset, offset2),
                    thickness,
                    0.0F,
                    1.0F,
                    0.0F,
                    0.8F,
                    packedLight,
                    packedOverlay
                );
                this.renderBeam(
                    poseStack,
                    buffer,
                    new Vec3(offset, -half, offset2),
                    new Vec3(offset, half, offset2),
                    thickness,
                    0.0F,
                    1.0F,
                    0.0F,
                    0.8F,
                    packedLight,
                    packedOverlay
                );
                this.renderBeam(
                    poseStack,
                    buffer,
                    new Vec3(offset, offset2, -half),
                    new Vec3(offset, offset2, half),
                    thickness,
                    0.0F,
                    1.0F,
                    0.0F,
                    0.8F,
                    packedLight,
                    packedOverlay
                );
            }
        }
    }

    /**
     * Builds an open four-sided tube from start to end in the current pose's local space, with no
     * end caps. A beam is skipped when m_82556_ of the end-minus-start vector is below 0.001, as
     * when start equals end.
     */
    private void renderBeam(
        PoseStack poseStack,
        VertexConsumer buffer,
        Vec3 start,
        Vec3 end,
        float radius,
        float r,
        float g,
        float b,
        float a,
        int packedLight,
        int packedOverlay
    ) {
        Vec3 direction = end.m_82546_(start);
        if (!(direction.m_82556_() < 0.001)) {
            // Corner coordinates are computed in local space; this matrix is applied to each one
            // when addVertex hands it to the consumer.
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            Vec3 forward = direction.m_82541_();
            Vec3 up = new Vec3(0.0, 1.0, 0.0);
            // When the m_82526_ of forward and (0, 1, 0) exceeds 0.99 in size, (1, 0, 0) is used
            // instead as the second vector for building right.
            if (Math.abs(forward.m_82526_(up)) > 0.99) {
                up = new Vec3(1.0, 0.0, 0.0);
            }

            // right comes from forward and up through m_82537_, and top from right and forward the
            // same way. Each is passed through m_82490_(radius), so both offsets scale with
            // radius.
            Vec3 right = forward.m_82537_(up).m_82541_().m_82490_(radius);
            Vec3 top = right.m_82537_(forward).m_82541_().m_82490_(radius);
            // Corners 0 to 3 are start plus (+right+top), (-right+top), (-right-top) and
            // (+right-top); the end corners use the same four sign pairs.
            float sx0 = (float)(start.f_82479_ + right.f_82479_ + top.f_82479_);
            float sy0 = (float)(start.f_82480_ + right.f_82480_ + top.f_82480_);
            float sz0 = (float)(start.f_82481_ + right.f_82481_ + top.f_82481_);
            float sx1 = (float)(start.f_82479_ - right.f_82479_ + top.f_82479_);
            float sy1 = (float)(start.f_82480_ - right.f_82480_ + top.f_82480_);
            float sz1 = (float)(start.f_82481_ - right.f_82481_ + top.f_82481_);
            float sx2 = (float)(start.f_82479_ - right.f_82479_ - top.f_82479_);
            float sy2 = (float)(start.f_82480_ - right.f_82480_ - top.f_82480_);
            float sz2 = (float)(start.f_82481_ - right.f_82481_ - top.f_82481_);
            float sx3 = (float)(start.f_82479_ + right.f_82479_ - top.f_82479_);
            float sy3 = (float)(start.f_82480_ + right.f_82480_ - top.f_82480_);
            float sz3 = (float)(start.f_82481_ + right.f_82481_ - top.f_82481_);
            float ex0 = (float)(end.f_82479_ + right.f_82479_ + top.f_82479_);
            float ey0 = (float)(end.f_82480_ + right.f_82480_ + top.f_82480_);
            float ez0 = (float)(end.f_82481_ + right.f_82481_ + top.f_82481_);
            float ex1 = (float)(end.f_82479_ - right.f_82479_ + top.f_82479_);
            float ey1 = (float)(end.f_82480_ - right.f_82480_ + top.f_82480_);
            float ez1 = (float)(end.f_82481_ - right.f_82481_ + top.f_82481_);
            float ex2 = (float)(end.f_82479_ - right.f_82479_ - top.f_82479_);
            float ey2 = (float)(end.f_82480_ - right.f_82480_ - top.f_82480_);
            float ez2 = (float)(end.f_82481_ - right.f_82481_ - top.f_82481_);
            float ex3 = (float)(end.f_82479_ + right.f_82479_ - top.f_82479_);
            float ey3 = (float)(end.f_82480_ + right.f_82480_ - top.f_82480_);
            float ez3 = (float)(end.f_82481_ + right.f_82481_ - top.f_82481_);
            // The four quads join corners 0-1, 1-2, 2-3 and 3-0, each listed start, end, end,
            // start, wrapping once around the tube.
            this.addVertexDefaultUv(buffer, matrix, sx0, sy0, sz0, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, ex0, ey0, ez0, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, ex1, ey1, ez1, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, sx1, sy1, sz1, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, sx1, sy1, sz1, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, ex1, ey1, ez1, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, ex2, ey2, ez2, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, sx2, sy2, sz2, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, sx2, sy2, sz2, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, ex2, ey2, ez2, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, ex3, ey3, ez3, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, sx3, sy3, sz3, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, sx3, sy3, sz3, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, ex3, ey3, ez3, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, ex0, ey0, ez0, r, g, b, a, packedLight, packedOverlay);
            this.addVertexDefaultUv(buffer, matrix, sx0, sy0, sz0, r, g, b, a, packedLight, packedOverlay);
        }
    }

    /**
     * Every beam and grid vertex passes through here, so all of them carry u = v = 0.
     */
    private void addVertexDefaultUv(
        VertexConsumer buffer,
        Matrix4f mat,
        float x,
        float y,
        float z,
        float r,
        float g,
        float b,
        float a,
        int packedLight,
        int packedOverlay
    ) {
        this.addVertex(buffer, mat, x, y, z, r, g, b, a, packedLight, packedOverlay, 0.0F, 0.0F);
    }

    /**
     * The chain sets the position through mat, then r, g, b, a, the u and v, packedOverlay, the
     * fixed light and a fixed (0, 1, 0) triple; m_5752_ closes the vertex.
     */
    private void addVertex(
        VertexConsumer buffer,
        Matrix4f mat,
        float x,
        float y,
        float z,
        float r,
        float g,
        float b,
        float a,
        int packedLight,
        int packedOverlay,
        float u,
        float v
    ) {
        // The light value is full brightness, not packedLight.
        buffer.m_252986_(mat, x, y, z)
            .m_85950_(r, g, b, a)
            .m_7421_(u, v)
            .m_86008_(packedOverlay)
            .m_85969_(15728880)
            .m_5601_(0.0F, 1.0F, 0.0F)
            .m_5752_();
    }
}
