/*
 * Renders a beam block entity in two parts: a GeckoLib model shifted according to facing, and a
 * three-layer glowing box beam built vertex by vertex. The render method reads the entity's active
 * flag, facing, beam length and a pattern position. It passes the model to the wrapped GeckoLib
 * renderer and the beam geometry to drawBeam, which expands each segment into four side quads
 * through addVertex. A lookup table filled in the static initializer feeds decode, which supplies
 * both the fade threshold and the light value written to each vertex.
 */
package com.solrelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

import java.nio.charset.StandardCharsets;

import app.blockentity.BeamBlockEntity;
import app.model.BeamModel;

/**
 * Wraps a GeoBlockRenderer as a field rather than subclassing it. The model and the beam are drawn
 * from the same render call, sharing one pose stack and buffer source.
 */
public class BeamBlockRenderer implements BlockEntityRenderer<BeamBlockEntity> {

    private final GeoBlockRenderer<BeamBlockEntity> geoRenderer =
            new GeoBlockRenderer<>(new BeamModel<>());

    public BeamBlockRenderer() {
        // The glow layer is added once at construction, so every later model draw through
        // geoRenderer includes it.
        geoRenderer.addRenderLayer(new AutoGlowingGeoLayer<>(geoRenderer));
    }

    // Always render, even when the block itself is off-screen
    @Override
    public boolean m_5932_(BeamBlockEntity entity) {
        return true;
    }

    @Override
    public void m_6922_(
            BeamBlockEntity entity,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // GeckoLib handles the physical model (the external mesh)
        if (entity.isActive()) {
            // Horizontal model offset, chosen by facing below
            double xOffset = 0.0;

            // The y offset is -1 for every facing; only x and z change with direction.
            double yOffset = -1.0;

            double zOffset = 0.0;

            Direction facing = entity.m_58900_().m_61143_(BlockStateProperties.f_61374_);

            // Each horizontal facing pushes the model three blocks along one axis. For example,
            // NORTH gives (0, -1, 3) and EAST gives (-3, -1, 0).
            switch (facing) {
                case NORTH -> { zOffset=3.0; xOffset=-0.0; }
                case SOUTH -> { xOffset=-0.0; zOffset=-3.0; }
                case WEST  -> { xOffset=3.0; zOffset=-0.0; }
                case EAST  -> { xOffset=-3.0; zOffset=-0.0; }
                // Facings other than the four horizontal ones keep x and z at zero, leaving only
                // the downward shift.
                default -> {
                }
            }

            poseStack.m_85836_();
            poseStack.m_252880_((float) xOffset, (float) yOffset, (float) zOffset);



            // 1) Let GeckoLib place BeamModel with its default orientation
            geoRenderer.m_6922_(entity, partialTicks, poseStack, bufferSource, packedLight, packedOverlay);


            // The matching call here closes the transform opened before the model draw, so the
            // beam below is not moved by the facing offsets.
            poseStack.m_85849_();

            // 2) Draw the beam *relative* to the entity origin
            int beamLength = entity.getBeamLength();
            // A beam length of zero or less skips all beam geometry, but the model has already
            // been drawn.
            if (beamLength > 0){
                poseStack.m_85836_();

            VertexConsumer beamBuffer = bufferSource.m_6299_(
                    RenderType.m_110502_());

            // Start = the block entity's own position
            BlockPos start = entity.m_58899_();

            // End = position resolved by the entity from the facing and a pattern entry
            BlockPos end = entity.getPatternPos(
                    start,
                    facing,
                    new BeamBlockEntity.PatternEntryD(0, 2, 3, null)
            );


                // The integer block difference is shifted to the column centre in x and z and one
                // block up in y. For example, an end two up and three toward -z from start gives
                // (0.5, 3, -2.5).
                double dx = end.m_123341_() - start.m_123341_()+0.5;
                double dy = end.m_123342_() - start.m_123342_()+1;
                double dz = end.m_123343_() - start.m_123343_()+0.5;


            Vec3 localStart = new Vec3(dx, dy, dz);
            // The segment always runs straight down four blocks from localStart, whatever end the
            // pattern resolved.
            Vec3 localEnd   = new Vec3(dx, dy-4, dz);


            // Fade out / shrink once the remaining length drops to the threshold.
            float beamScale = 1.0f;
            float beamAlpha = 1.0f;
            // Inside the decoded threshold, t = (beamLength - partialTicks) / 6. For example,
            // length 3 at partialTicks 0.5 gives t ≈ 0.417 for both width and alpha. Below t =
            // 0.1, the width stays at 10% while alpha keeps falling to 0.
            if (beamLength <= decode(937316844, 0x34c0e455)) {
                float t = (beamLength - partialTicks) / 6.0f;
                beamScale = Math.max(0.1f, t);
                beamAlpha = Math.max(0.0f, t);
            }

            // Outer glow – thicker, softer
            drawBeam(poseStack, beamBuffer, localStart, localEnd,
                    0.35f * beamScale,
                    1.0f, 0.35f, 0.0f, 0.35f * beamAlpha,
                    packedLight, packedOverlay);

            // Mid layer
            drawBeam(poseStack, beamBuffer, localStart, localEnd,
                    0.18f * beamScale,
                    1.0f, 0.5f, 0.0f, 0.75f * beamAlpha,
                    packedLight, packedOverlay);

            // Core – brighter / thinner
            drawBeam(poseStack, beamBuffer, localStart, localEnd,
                    0.06f * beamScale,
                    1.0f, 0.95f, 0.7f, 1.0f * beamAlpha,
                    packedLight, packedOverlay);

                // This close sits inside the length check, so it pairs only with the opening call
                // made at the start of this same block.
                poseStack.m_85849_();

            }



        }
    }

    // Recovers an int constant from the lookup table.
    private static int decode(int key, int mask) {
        // The key, XORed with a fixed constant, selects a table entry. That entry is XORed with
        // mask, key and three constants, then a fixed sum of offsets is added and the result is
        // XORed once more. A given key and mask pair therefore always yields the same int.
        return (table[key ^ 0x37de51ec] ^ mask ^ key ^ 0x26a3 ^ 0xddc2 ^ 0x13be) - 18477 + 29612 + 9298 + 30458 - 57236 ^ 0x2666;
    }

    /**
     * Draws a simple quad-ish light beam as a thin 3D box between two points.
     */
    private void drawBeam(
            PoseStack poseStack,
            VertexConsumer buffer,
            Vec3 start,
            Vec3 end,
            float halfWidth,
            float r,
            float g,
            float b,
            float a,
            int light,
            int overlay
    ) {
        // A segment whose squared length is under 1e-3 (about 0.03 blocks long) emits no vertices.
        // This also keeps the later normalisation away from a near-zero vector.
        Vec3 dir = end.m_82546_(start);
        double lengthSqr = dir.m_82556_();
        if (lengthSqr < 1.0E-3) return;

        // One pose matrix is read per call and applied to all sixteen vertices.
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Normalize direction
        Vec3 forward = dir.m_82541_();

        // Pick a reference axis that's not parallel to forward
        Vec3 axisRef = new Vec3(0, 1, 0);
        // The beams passed in from the render method differ only in y, so forward is vertical
        // there and the x axis is used as the reference.
        if (Math.abs(forward.m_82526_(axisRef)) > 0.99) {
            axisRef = new Vec3(1, 0, 0);
        }

        // The up vector is derived from left and forward. Both offsets are rescaled to halfWidth,
        // so the cross-section is a square with half-side halfWidth around the segment.
        Vec3 left = forward.m_82537_(axisRef).m_82541_().m_82490_(halfWidth);
        Vec3 up   = left.m_82537_(forward).m_82541_().m_82490_(halfWidth);

        // Corners around the start point
        float sx0 = (float) (start.f_82479_ + left.f_82479_ + up.f_82479_);
        float sy0 = (float) (start.f_82480_ + left.f_82480_ + up.f_82480_);
        float sz0 = (float) (start.f_82481_ + left.f_82481_ + up.f_82481_);

        // The corners run (+left,+up), (-left,+up), (-left,-up), (+left,-up). Consecutive indices
        // are therefore neighbours around the square, and corner 3 wraps back to corner 0.
        float sx1 = (float) (start.f_82479_ - left.f_82479_ + up.f_82479_);
        float sy1 = (float) (start.f_82480_ - left.f_82480_ + up.f_82480_);
        float sz1 = (float) (start.f_82481_ - left.f_82481_ + up.f_82481_);

        float sx2 = (float) (start.f_82479_ - left.f_82479_ - up.f_82479_);
        float sy2 = (float) (start.f_82480_ - left.f_82480_ - up.f_82480_);
        float sz2 = (float) (start.f_82481_ - left.f_82481_ - up.f_82481_);

        float sx3 = (float) (start.f_82479_ + left.f_82479_ - up.f_82479_);
        float sy3 = (float) (start.f_82480_ + left.f_82480_ - up.f_82480_);
        float sz3 = (float) (start.f_82481_ + left.f_82481_ - up.f_82481_);

        // Corners around the end point
        float ex0 = (float) (end.f_82479_ + left.f_82479_ + up.f_82479_);
        float ey0 = (float) (end.f_82480_ + left.f_82480_ + up.f_82480_);
        float ez0 = (float) (end.f_82481_ + left.f_82481_ + up.f_82481_);

        float ex1 = (float) (end.f_82479_ - left.f_82479_ + up.f_82479_);
        float ey1 = (float) (end.f_82480_ - left.f_82480_ + up.f_82480_);
        float ez1 = (float) (end.f_82481_ - left.f_82481_ + up.f_82481_);

        float ex2 = (float) (end.f_82479_ - left.f_82479_ - up.f_82479_);
        float ey2 = (float) (end.f_82480_ - left.f_82480_ - up.f_82480_);
        float ez2 = (float) (end.f_82481_ - left.f_82481_ - up.f_82481_);

        float ex3 = (float) (end.f_82479_ + left.f_82479_ - up.f_82479_);
        float ey3 = (float) (end.f_82480_ + left.f_82480_ - up.f_82480_);
        float ez3 = (float) (end.f_82481_ + left.f_82481_ - up.f_82481_);

        // 4 sides (each is a quad) — each quad is 4 vertices
        // Side 1 (0,1,4,5)
        addVertex(buffer, pose, sx0, sy0, sz0, r, g, b, a, light, overlay);
        // Each side goes start corner, end corner, next end corner, next start corner. The two
        // ends are left open, so one call writes sixteen vertices, and the render method's three
        // layers write forty-eight.
        addVertex(buffer, pose, ex0, ey0, ez0, r, g, b, a, light, overlay);
        addVertex(buffer, pose, ex1, ey1, ez1, r, g, b, a, light, overlay);
        addVertex(buffer, pose, sx1, sy1, sz1, r, g, b, a, light, overlay);

        // Side 2 (1,2,5,6)
        addVertex(buffer, pose, sx1, sy1, sz1, r, g, b, a, light, overlay);
        addVertex(buffer, pose, ex1, ey1, ez1, r, g, b, a, light, overlay);
        addVertex(buffer, pose, ex2, ey2, ez2, r, g, b, a, light, overlay);
        addVertex(buffer, pose, sx2, sy2, sz2, r, g, b, a, light, overlay);

        // Side 3 (2,3,6,7)
        addVertex(buffer, pose, sx2, sy2, sz2, r, g, b, a, light, overlay);
        addVertex(buffer, pose, ex2, ey2, ez2, r, g, b, a, light, overlay);
        addVertex(buffer, pose, ex3, ey3, ez3, r, g, b, a, light, overlay);
        addVertex(buffer, pose, sx3, sy3, sz3, r, g, b, a, light, overlay);

        // Side 4 (3,0,7,4)
        addVertex(buffer, pose, sx3, sy3, sz3, r, g, b, a, light, overlay);
        addVertex(buffer, pose, ex3, ey3, ez3, r, g, b, a, light, overlay);
        addVertex(buffer, pose, ex0, ey0, ez0, r, g, b, a, light, overlay);
        addVertex(buffer, pose, sx0, sy0, sz0, r, g, b, a, light, overlay);
    }

    /**
     * Every vertex is transformed by pose and carries the colour and overlay from drawBeam. The
     * remaining chained values are constants, so the vertices of one layer differ only in
     * position.
     */
    private void addVertex(
            VertexConsumer buffer,
            Matrix4f pose,
            float x,
            float y,
            float z,
            float r,
            float g,
            float b,
            float a,
            int light,
            int overlay
    ) {
        // Light comes from a fixed decoded value, not the passed-in light
        buffer.m_252986_(pose, x, y, z)
                .m_85950_(r, g, b, a)
                .m_7421_(0.0f, 0.0f)
                .m_86008_(overlay)
                .m_85969_(decode(937316845,
                        0x752db177))
                .m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
    }

    // Lookup table for decode, unpacked from a packed byte string.
    private static final int[] table;

    static {
        // Decoding as ISO-8859-1 maps each char to exactly one byte, so the byte count matches the
        // string length.
        String packed = "";
        byte[] bytes = packed.getBytes(StandardCharsets.ISO_8859_1);
        int count = bytes.length / 4;
        table = new int[count];
        int offset = 0, index = 0;
        do {
            // Four consecutive bytes form one big-endian int, with the first byte in the highest
            // position; any leftover bytes beyond a multiple of four are ignored.
            int v = ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                    | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
            // Each assembled int is XORed with a fixed constant before it is stored, and decode
            // relies on the stored values.
            v ^= 2130443223;
            table[index] = v;
            offset += 4;
        } while (++index < count);
    }
}
