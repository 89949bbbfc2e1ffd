/*
 * Draws a multiblock block entity on the client: a GeckoLib model, moved by an offset chosen from
 * its facing and then scaled, followed by procedural quads picked from the entity's state. m_6922_
 * is the entry point. It works out the facing offsets once and reuses them for three passes:
 * spokes from limiters to rotors while the entity is inactive, a pulsing sphere of crossed quads
 * while it is active, and, when it is active with the tunneling module, a portal aperture and
 * helical tether via renderWormholeEffects. Each pass wraps its transforms in its own
 * m_85836_/m_85849_ pair, and every quad is written vertex by vertex through addFullVertex.
 */
package com.solrelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.client.model.SpaceMetricInvertorModel;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * One instance serves every block entity it renders. All mutable data is local to each call, apart
 * from the model renderer built once in the constructor.
 */
public class GravityControllerRenderer implements BlockEntityRenderer<GravityControllerBlockEntity> {

    /**
     * Built once with its glowing layer attached. m_6922_ hands it the scaled pose so it draws the
     * model and that layer together.
     */
    private final GeoBlockRenderer<GravityControllerBlockEntity> geoRenderer;

    /**
     * Base throat radius of the aperture before the pulse and flare factors. With pulse at its
     * peak of 1 and flare 1.6 at an end ring, the rim reaches 0.55 * 1.0 * 1.6 = 0.88 blocks.
     */
    private static final float PORTAL_RADIUS = 0.55f;
    /**
     * Degrees added per tick to every ring's angle (spin = time * 3), so the aperture turns 60
     * degrees every 20 ticks.
     */
    private static final float PORTAL_SPIN_SPEED = 3.0f; 

    // Wormhole tether: skip when the two portals are farther apart than this
    private static final double MAX_TETHER_RENDER_DISTANCE = 96.0;

    // Wormhole aperture geometry tweaks
    private static final int PORTAL_HYPERBOLA_LAYERS = 5;
    /**
     * Ring offsets run from -0.4 to +0.4 along the axis, because t spans -1..1 for both the linked
     * (12-ring) and the unlinked (2-ring) case.
     */
    private static final float PORTAL_HYPERBOLA_HALF_LENGTH = 0.4f;  // half-depth along axis
    /**
     * Used as flare = sqrt(1 + t^2 * (1.6^2 - 1)) = sqrt(1 + 1.56 t^2). That gives 1.0 at the
     * throat (t = 0), about 1.179 at t = 0.5 and exactly 1.6 at t = ±1.
     */
    private static final float PORTAL_HYPERBOLA_FLARE = 1.6f;        // how much rings widen at the ends
    /**
     * The anonymous subclass fixes the render type per texture. The glowing layer is added right
     * after, so it is in place before the first render call.
     */
    public GravityControllerRenderer() {
        this.geoRenderer = new GeoBlockRenderer<GravityControllerBlockEntity>(new SpaceMetricInvertorModel<>()) {
            @Override
            public RenderType getRenderType(GravityControllerBlockEntity animatable, ResourceLocation texture,
                    MultiBufferSource bufferSource, float partialTick) {
                // Only the texture decides the render type; the animatable, buffer source and
                // partial tick passed in are not consulted.
                return RenderType.m_110452_(texture);
            }
        };
        this.geoRenderer.addRenderLayer(new AutoGlowingGeoLayer<GravityControllerBlockEntity>(this.geoRenderer));
    }

    @Override
    public boolean m_5932_(GravityControllerBlockEntity animatable) {
        return true; // Large structure: render even when the core block is off screen
    }

    /**
     * Draws nothing at all until the structure is complete. After that the model is always drawn,
     * and the spoke pass and the sphere pass exclude each other through isActive. The wormhole
     * pass adds to the sphere pass under the same active state.
     */
    @Override
    public void m_6922_(GravityControllerBlockEntity animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!animatable.isStructureComplete()) return;

        // This push holds the model's translate and scale and is popped at the end of the model
        // pass. Later passes therefore see no 1.57 scale and re-apply only the translation.
        poseStack.m_85836_();

        // Read from the block state. Only the four horizontal cases in the switch set offsets; any
        // other value leaves both offsets at 0.
        Direction facing = animatable.m_58900_().m_61143_(BlockStateProperties.f_61374_);
        
        // Model placement corrections:
        float yOffset = -1.15f;
        float scale = 1.57f;
        
        float largeXOffset = 0f;
        float largeZOffset = 0f;

        // Fixed per-facing shifts, in block units, that place the enlarged model against the
        // structure. The later passes subtract or re-add the same values, so changing them moves
        // every effect together with the model.
        switch (facing) {
            case NORTH -> { largeXOffset = -0.25f; largeZOffset = 4.83f; }
            case SOUTH -> { largeXOffset = -0.34f; largeZOffset = -5.43f; }
            case WEST  -> { largeXOffset = 4.83f; largeZOffset = -0.34f; }
            case EAST  -> { largeXOffset = -5.43f; largeZOffset = -0.25f; }
        }

        // The translation comes before the scale, so the offsets are applied in unscaled block
        // units while the model geometry around them is enlarged 1.57 times.
        poseStack.m_252880_(largeXOffset, yOffset, largeZOffset);
        poseStack.m_85841_(scale, scale, scale);

        // Draws the model and its glowing layer with the light and overlay values passed in to
        // m_6922_.
        this.geoRenderer.m_6922_(animatable, partialTick, poseStack, bufferSource, packedLight, packedOverlay);

        poseStack.m_85849_();

        // Beams from limiters to the nearest rotor (only while inactive)
        if (!animatable.isActive()) {
            // All spokes share this one consumer, so each spoke's 16 vertices go into the same
            // buffer, one after another.
            VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110502_()); 
            BlockPos corePos = animatable.m_58899_();
            
            List<Vec3> limiterPoints = new ArrayList<>();
            List<Vec3> rotorPoints = new ArrayList<>();
            
            // Each pattern part becomes a block centre (+0.5) relative to the core, minus the
            // structure offset that is added back by the translate in the spoke pass. For example,
            // with NORTH facing a part one block east and one up gives rx = 1 + 0.5 + 0.25 = 1.75
            // and ry = 1 + 0.5 + 1.15 = 2.65. After the translate these land at 1.5 and 1.5, the
            // block's centre.
            for (GravityControllerBlockEntity.StructurePart part : GravityControllerBlockEntity.PATTERN) {
                BlockPos worldPos = animatable.getRelativePos(corePos, facing, part);
                double rx = worldPos.m_123341_() - corePos.m_123341_() + 0.5 - largeXOffset; 
                double ry = worldPos.m_123342_() - corePos.m_123342_() + 0.5 - yOffset;
                double rz = worldPos.m_123343_() - corePos.m_123343_() + 0.5 - largeZOffset;
                
                Vec3 pos = new Vec3(rx, ry, rz);
                // Parts are sorted by comparing block instances by identity; parts of any other
                // block type are dropped.
                if (part.expectedBlock() == ModBlocks.DISTORTION_LIMITER.get()) {
                    limiterPoints.add(pos);
                } else if (part.expectedBlock() == ModBlocks.RESONANCE_ROTOR.get()) {
                    rotorPoints.add(pos);
                }
            }
            
            // With no rotors nothing is drawn. With no limiters the loop below simply does not
            // run.
            if (!rotorPoints.isEmpty()) {
                poseStack.m_85836_();
                poseStack.m_252880_(largeXOffset, yOffset, largeZOffset);
                float beamR = 0.2f, beamG = 0.8f, beamB = 1.0f, beamA = 1.0f;
                // Only limiters at indices 0, 4, 8 and so on, in PATTERN order, get a spoke. Ten
                // limiters would give three spokes, from indices 0, 4 and 8.
                int BEAM_SPOKE_STRIDE = 4; 
                for (int i = 0; i < limiterPoints.size(); i += BEAM_SPOKE_STRIDE) {
                    Vec3 lim = limiterPoints.get(i);
                    // Picks the rotor with the smallest m_82557_ value against this limiter.
                    // rotorPoints is known to be non-empty here.
                    Vec3 nearest = rotorPoints.stream()
                            .min(Comparator.comparingDouble(r -> r.m_82557_(lim)))
                            .orElse(null);
                    if (nearest != null) {
                        double dist = lim.m_82554_(nearest);
                        // Limiter and rotor pairs 0.5 apart or closer get no spoke.
                        if (dist > 0.5) {
                            // The spoke starts 0.05 past the limiter and stops 0.35 short of the
                            // rotor along the unit direction, so a pair 1.0 apart gets a spoke 0.6
                            // long.
                            Vec3 dirSpoke = nearest.m_82546_(lim).m_82541_();
                            Vec3 shortFrom = lim.m_82549_(dirSpoke.m_82490_(0.05));
                            Vec3 shortTo = nearest.m_82546_(dirSpoke.m_82490_(0.35));
                            if (shortTo.m_82557_(shortFrom) > 0.001) {
                                // Three tubes share the same ends and are drawn widest first: a
                                // 0.16 halo at 35% alpha, a 0.10 tube (red 0.4, green 0.9) at 70%,
                                // and a 0.04 opaque white core. Together they read as one glowing
                                // beam.
                                drawThickBeam(poseStack, vertexConsumer, shortFrom, shortTo, 0.16f, beamR, beamG, beamB, beamA * 0.35f, packedLight, packedOverlay);
                                drawThickBeam(poseStack, vertexConsumer, shortFrom, shortTo, 0.10f, beamR * 2.0f, 0.9f, beamB, beamA * 0.7f, packedLight, packedOverlay);
                                drawThickBeam(poseStack, vertexConsumer, shortFrom, shortTo, 0.04f, 1.0f, 1.0f, 1.0f, beamA, packedLight, packedOverlay);
                            }
                        }
                    }
                }
                poseStack.m_85849_();
            }
        }

        // Dynamic Core Rendering (Plasma Sphere)
        if (animatable.isActive()) {
            // The plasma pass re-applies the structure offset and then a fixed (0.8, 1.0, 0.8)
            // shift. Both are unscaled, because the model's 1.57 scale was popped earlier.
            poseStack.m_85836_();
            
            // Apply the base structure offset
            poseStack.m_252880_(largeXOffset, yOffset, largeZOffset);
            
            float corePresetX = 0.8f; 
            float corePresetY = 1.0f;
            float corePresetZ = 0.8f;
            
            poseStack.m_252880_(corePresetX, corePresetY, corePresetZ);
            
            // Get a vertex consumer for the glow using the game's particle flash texture
            VertexConsumer additiveConsumer = bufferSource.m_6299_(RenderType.m_110470_(new ResourceLocation("textures/particle/flash.png")));
            
            // Game time plus partialTick gives a smooth value between ticks. At time 100 the
            // sphere is turned 250 degrees about one axis and 125 degrees about the second, which
            // turns at half the rate.
            float spinAngle = (animatable.m_58904_().m_46467_() + partialTick) * 2.5f;
            poseStack.m_252781_(Axis.f_252436_.m_252977_(spinAngle));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(spinAngle * 0.5f));
            
            // Plasma Animation
            float pTime = (animatable.m_58904_().m_46467_() + partialTick) * 0.15f;
            // pulse swings between 0.60 and 0.70. Its argument grows by 0.3 radians per tick, so
            // one full swing takes about 21 ticks.
            float pulse = 0.65f + (float)Math.sin(pTime * 2.0f) * 0.05f;
            // Plasma sphere faces: outer glow → mid → core (bright, compact)
            drawPlasmaSphere(poseStack, additiveConsumer, pulse * 1.5f, 0.2f, 0.7f, 1.0f, 0.25f, packedOverlay);
            drawPlasmaSphere(poseStack, additiveConsumer, pulse, 0.4f, 0.8f, 1.0f, 0.5f, packedOverlay);
            drawPlasmaSphere(poseStack, additiveConsumer, pulse * 0.45f, 1.0f, 1.0f, 1.0f, 0.95f, packedOverlay);
            
            poseStack.m_85849_();
        }

        // Wormhole visuals (tunneling module): portal surface aperture + volumetric tether
        if (animatable.isActive() && animatable.hasModule(ModItems.MODULE_TUNNELING.get())) {
            renderWormholeEffects(animatable, partialTick, poseStack, bufferSource, packedOverlay);
        }
    }

    /**
     * Builds a square tube of four side faces, with no end caps, as 16 vertices. Ends closer than
     * about 0.032 (squared length under 0.001) produce nothing.
     */
    private void drawThickBeam(PoseStack poseStack, VertexConsumer consumer, Vec3 from, Vec3 to, float size, float r, float g, float b, float a, int light, int overlay) {
        Vec3 dir = to.m_82546_(from);
        if (dir.m_82556_() < 0.001) return;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Vec3 forward = dir.m_82541_();
        Vec3 reference = new Vec3(0, 1, 0);
        // When the beam is almost parallel to (0, 1, 0), (1, 0, 0) is used as the reference
        // instead, so that right and up stay usable for vertical beams.
        if (Math.abs(forward.m_82526_(reference)) > 0.99) reference = new Vec3(1, 0, 0);
        // right and up are each scaled to size, so the tube's cross-section is a square 2 * size
        // across.
        Vec3 right = forward.m_82537_(reference).m_82541_().m_82490_(size);
        Vec3 up = right.m_82537_(forward).m_82541_().m_82490_(size);

        // Four corners at each end of the tube
        float x1_1 = (float)(from.f_82479_ + right.f_82479_ + up.f_82479_), y1_1 = (float)(from.f_82480_ + right.f_82480_ + up.f_82480_), z1_1 = (float)(from.f_82481_ + right.f_82481_ + up.f_82481_);
        float x1_2 = (float)(from.f_82479_ - right.f_82479_ + up.f_82479_), y1_2 = (float)(from.f_82480_ - right.f_82480_ + up.f_82480_), z1_2 = (float)(from.f_82481_ - right.f_82481_ + up.f_82481_);
        float x1_3 = (float)(from.f_82479_ - right.f_82479_ - up.f_82479_), y1_3 = (float)(from.f_82480_ - right.f_82480_ - up.f_82480_), z1_3 = (float)(from.f_82481_ - right.f_82481_ - up.f_82481_);
        float x1_4 = (float)(from.f_82479_ + right.f_82479_ - up.f_82479_), y1_4 = (float)(from.f_82480_ + right.f_82480_ - up.f_82480_), z1_4 = (float)(from.f_82481_ + right.f_82481_ - up.f_82481_);

        float x2_1 = (float)(to.f_82479_ + right.f_82479_ + up.f_82479_), y2_1 = (float)(to.f_82480_ + right.f_82480_ + up.f_82480_), z2_1 = (float)(to.f_82481_ + right.f_82481_ + up.f_82481_);
        float x2_2 = (float)(to.f_82479_ - right.f_82479_ + up.f_82479_), y2_2 = (float)(to.f_82480_ - right.f_82480_ + up.f_82480_), z2_2 = (float)(to.f_82481_ - right.f_82481_ + up.f_82481_);
        float x2_3 = (float)(to.f_82479_ - right.f_82479_ - up.f_82479_), y2_3 = (float)(to.f_82480_ - right.f_82480_ - up.f_82480_), z2_3 = (float)(to.f_82481_ - right.f_82481_ - up.f_82481_);
        float x2_4 = (float)(to.f_82479_ + right.f_82479_ - up.f_82479_), y2_4 = (float)(to.f_82480_ + right.f_82480_ - up.f_82480_), z2_4 = (float)(to.f_82481_ + right.f_82481_ - up.f_82481_);

        // 4 Faces
        // Face 1
        addFullVertex(consumer, matrix, x1_1, y1_1, z1_1, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x2_1, y2_1, z2_1, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x2_2, y2_2, z2_2, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x1_2, y1_2, z1_2, r, g, b, a, light, overlay);

        // Face 2
        addFullVertex(consumer, matrix, x1_2, y1_2, z1_2, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x2_2, y2_2, z2_2, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x2_3, y2_3, z2_3, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x1_3, y1_3, z1_3, r, g, b, a, light, overlay);

        // Face 3
        addFullVertex(consumer, matrix, x1_3, y1_3, z1_3, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x2_3, y2_3, z2_3, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x2_4, y2_4, z2_4, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x1_4, y1_4, z1_4, r, g, b, a, light, overlay);

        // Face 4
        addFullVertex(consumer, matrix, x1_4, y1_4, z1_4, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x2_4, y2_4, z2_4, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x2_1, y2_1, z2_1, r, g, b, a, light, overlay);
        addFullVertex(consumer, matrix, x1_1, y1_1, z1_1, r, g, b, a, light, overlay);
    }

    /**
     * Writes one vertex transformed by matrix. Every vertex gets the normal (0, 1, 0) whatever way
     * its face points, and the same fixed packed light value.
     */
    private void addFullVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float r, float g, float b, float a, int light, int overlay, float u, float v) {
        consumer.m_252986_(matrix, x, y, z)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v) // Correct UV
                .m_86008_(overlay)
                .m_85969_(15728880) // Force Max Light
                .m_5601_(0, 1, 0) // Dummy Normal
                .m_5752_();
    }
    
    /**
     * Overload for quads whose texture position does not matter; every vertex gets UV (0, 0).
     */
    private void addFullVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float r, float g, float b, float a, int light, int overlay) {
        addFullVertex(consumer, matrix, x, y, z, r, g, b, a, light, overlay, 0, 0);
    }

    /**
     * Twelve square quads, each 2 * radius across and centred on the current origin. Quad k is
     * turned k * 15 degrees about one axis and k * 30 degrees about another, so quad 11 sits at
     * 165 and 330 degrees. Together they fill a rough ball. Each quad is written twice, in
     * opposite winding, which gives 96 vertices per sphere.
     */
    private void drawPlasmaSphere(PoseStack poseStack, VertexConsumer consumer, float radius, float r, float g, float b, float a, int overlay) {
        int discs = 12;
        for (int k = 0; k < discs; k++) {
            poseStack.m_85836_();
            float rot1 = k * (180.0f / discs);
            float rot2 = k * (360.0f / discs);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(rot1));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rot2));
            
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            
            // Double-sided quad with glow-friendly UVs
            addFullVertex(consumer, matrix, -radius, radius, 0, r, g, b, a, 0xF000F0, overlay, 0, 0);
            addFullVertex(consumer, matrix, -radius, -radius, 0, r, g, b, a, 0xF000F0, overlay, 0, 1);
            addFullVertex(consumer, matrix, radius, -radius, 0, r, g, b, a, 0xF000F0, overlay, 1, 1);
            addFullVertex(consumer, matrix, radius, radius, 0, r, g, b, a, 0xF000F0, overlay, 1, 0);
            
            // The same four corners in reverse order, so the disc shows from its back side too.
            addFullVertex(consumer, matrix, radius, radius, 0, r, g, b, a, 0xF000F0, overlay, 1, 0);
            addFullVertex(consumer, matrix, radius, -radius, 0, r, g, b, a, 0xF000F0, overlay, 1, 1);
            addFullVertex(consumer, matrix, -radius, -radius, 0, r, g, b, a, 0xF000F0, overlay, 0, 1);
            addFullVertex(consumer, matrix, -radius, radius, 0, r, g, b, a, 0xF000F0, overlay, 0, 0);
            
            poseStack.m_85849_();
        }
    }

// --- Wormhole visuals (aperture + tether) ---

    private void renderWormholeEffects(GravityControllerBlockEntity animatable, float partialTick,
                                       PoseStack poseStack, MultiBufferSource bufferSource, int packedOverlay) {
        // Without a local wormhole position or a level, nothing is drawn, not even the aperture.
        BlockPos local = animatable.getWormholeLocalPos();
        if (local == null || animatable.m_58904_() == null) return;

        BlockPos corePos = animatable.m_58899_();
        float time = animatable.m_58904_().m_46467_() + partialTick;

        // The block centre relative to the core. This pose carries no structure offset, so the
        // value is used as it is.
        Vec3 localPos = new Vec3(
                local.m_123341_() - corePos.m_123341_() + 0.5,
                local.m_123342_() - corePos.m_123342_() + 0.5,
                local.m_123343_() - corePos.m_123343_() + 0.5
        );

        // Partner position (only when same dimension and fully linked)
        BlockPos partnerPos = animatable.getWormholePartnerPos();
        ResourceKey<Level> partnerDim = animatable.getWormholePartnerDim();
        // Linked only when partner position and dimension are both known, the dimension equals
        // this level's, and the entity reports the link as full.
        boolean fullyLinked = partnerPos != null && partnerDim != null
                && animatable.m_58904_().m_46472_().equals(partnerDim)
                && animatable.isWormholeFullyLinked();

        Vec3 localTetherPoint = null;
        Vec3 axis = null;
        if (fullyLinked) {
            localTetherPoint = new Vec3(
                    partnerPos.m_123341_() - corePos.m_123341_() + 0.5,
                    partnerPos.m_123342_() - corePos.m_123342_() + 0.5,
                    partnerPos.m_123343_() - corePos.m_123343_() + 0.5
            );
            Vec3 delta = localTetherPoint.m_82546_(localPos);
            // An axis is only set when the partner lies more than 0.01 blocks away (squared length
            // 1e-4). Otherwise the aperture falls back to its default upright axis and no tether
            // is drawn.
            if (delta.m_82556_() > 1.0e-4) {
                axis = delta.m_82541_();
            }
        }

        // 1) Surface aperture: always render a local portal surface; orient toward partner if available
        VertexConsumer openingConsumer = bufferSource.m_6299_(RenderType.m_110470_(new ResourceLocation("textures/particle/flash.png")));
        // Drawn before any tether check, so the early returns below still leave the aperture
        // visible.
        drawPortalAperture(poseStack, openingConsumer, localPos, axis, time, packedOverlay);

        // 2) Volumetric tether through space (only when fully linked to partner)
        if (fullyLinked && axis != null) {
            // Avoid drawing duplicate tethers from both ends.
            if (local.m_121878_() >= partnerPos.m_121878_()) {
                return;
            }

            // Too far to render sensibly: skip tether (portal aperture still visible)
            double dist = Math.sqrt(local.m_123331_(partnerPos));
            // The square root of m_123331_ is compared with 96, so a partner 100 blocks off gets
            // no tether.
            if (dist > MAX_TETHER_RENDER_DISTANCE) {
                return;
            }

            VertexConsumer beamBackConsumer = bufferSource.m_6299_(RenderType.m_110502_());
            // The tether uses a different render type from the aperture, with no texture set here.
            // It runs from this block's centre to the partner's centre.
            drawWormholeTether(poseStack, beamBackConsumer, localPos, localTetherPoint, time, packedOverlay);
        }
    }

    // Render a hyperbolic-shaped portal aperture with duplicated rings at mirrored hyperbola points,
    // and support axisDir == null (local-only portal).
    private void drawPortalAperture(PoseStack poseStack, VertexConsumer consumer, Vec3 center, Vec3 axisDir,
                                    float time, int packedOverlay) {
        // Choose a valid axis for drawing
        Vec3 axis = (axisDir != null) ? axisDir : new Vec3(0, 1, 0);
        // Build orthonormal basis (right, up) for the portal surface
        Vec3 ref = Math.abs(axis.m_82526_(new Vec3(0, 1, 0))) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // The default axis is (0, 1, 0), and the reference swap makes right and up2 well defined
        // when the axis is near vertical. All rings are laid out in the plane of right and up2,
        // then offset along the axis.
        Vec3 right = axis.m_82537_(ref).m_82541_();
        Vec3 up2 = right.m_82537_(axis).m_82541_();

        poseStack.m_85836_();
        // Moves the origin to the aperture centre, so every ring and the core disc below are built
        // around zero. The matching pop is at the end of the method.
        poseStack.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Unlinked portals get 2 rings, so t takes the values -1, 0 and 1. Linked ones get 12, so
        // t steps by 1/6 from -1 to 1.
        int RINGS = (axisDir != null) ? 12 : 2;        // more rings when linked (taller opening)
        int SEGMENTS = 24;                             // number of segments around the rim
        // pulse runs from 0 to 1 and back, taking about 63 ticks per cycle.
        float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.1);
        float spin = time * PORTAL_SPIN_SPEED;

        // Precompute vertex positions on a 2D hyperbolic cross-section
        Vec3[][] verts = new Vec3[RINGS + 1][SEGMENTS + 1];
        float[] rad = new float[RINGS + 1];
        for (int ring = 0; ring <= RINGS; ring++) {
            // map ring index to t in [-1, 1] for mirrored hyperbolic/hourglass shape
            float t = (RINGS <= 1) ? 0.0f : (-1.0f + 2.0f * ring / (float) RINGS);
            float offset = t * PORTAL_HYPERBOLA_HALF_LENGTH;            // depth along axis
            float flare = (float) Math.sqrt(1.0 + t * t * (PORTAL_HYPERBOLA_FLARE * PORTAL_HYPERBOLA_FLARE - 1.0));
            // At pulse 0.5 the factor is 0.95, so the throat ring (t = 0) gets 0.55 * 0.95 =
            // 0.5225 and the end rings (t = ±1) get 0.5225 * 1.6 = 0.836.
            rad[ring] = PORTAL_RADIUS * (0.9f + 0.1f * pulse) * flare;  // throat radius shaped by hyperbola

            // Slight twist per ring so the opening spins along the axis
            float ringTwist = t * 40.0f; // degrees of rotation per unit depth
            for (int seg = 0; seg <= SEGMENTS; seg++) {
                float baseAngle = spin + ringTwist + (360.0f * seg / SEGMENTS);
                double rad2 = Math.toRadians(baseAngle);
                Vec3 planar = right.m_82490_(Math.cos(rad2)).m_82549_(up2.m_82490_(Math.sin(rad2))).m_82490_(rad[ring]);
                verts[ring][seg] = axis.m_82490_(offset).m_82549_(planar);
            }
        }

        // Color: cool blue-violet plasma
        float r = 0.75f, g = 0.55f, b = 1.0f;

        // Emit quads between consecutive rings
        for (int ring = 0; ring < RINGS; ring++) {
            // fade towards the axial tips for a nicer hyperbolic falloff
            float tRing = (-1.0f + 2.0f * (ring + 0.5f) / RINGS);
            float baseAlpha = 0.85f * (1.0f - (float) Math.pow(Math.abs(tRing), 1.5));
            for (int seg = 0; seg < SEGMENTS; seg++) {
                // a, bPt, c and d walk one cell: (ring, seg), (ring + 1, seg), (ring + 1, seg +
                // 1), (ring, seg + 1).
                Vec3 a = verts[ring][seg];
                Vec3 bPt = verts[ring + 1][seg];
                Vec3 c = verts[ring + 1][seg + 1];
                Vec3 d = verts[ring][seg + 1];

                // UVs: v scrolls along depth over time
                float vScroll = time * -0.02f;
                float u1 = (float) seg / SEGMENTS;
                float v1 = (float) ring / RINGS + vScroll;
                float u2 = (float) seg / SEGMENTS;
                float v2 = (float) (ring + 1) / RINGS + vScroll;
                float u3 = (float) (seg + 1) / SEGMENTS;
                float v3 = (float) (ring + 1) / RINGS + vScroll;
                float u4 = (float) (seg + 1) / SEGMENTS;
                float v4 = (float) ring / RINGS + vScroll;

                // Front quad
                addFullVertex(consumer, matrix, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_, r, g, b, baseAlpha, 0xF000F0, packedOverlay, u1, v1);
                addFullVertex(consumer, matrix, (float) bPt.f_82479_, (float) bPt.f_82480_, (float) bPt.f_82481_, r, g, b, baseAlpha, 0xF000F0, packedOverlay, u2, v2);
                addFullVertex(consumer, matrix, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r, g, b, baseAlpha, 0xF000F0, packedOverlay, u3, v3);
                addFullVertex(consumer, matrix, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, r, g, b, baseAlpha, 0xF000F0, packedOverlay, u4, v4);
                // Back quad
                addFullVertex(consumer, matrix, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, r, g, b, baseAlpha, 0xF000F0, packedOverlay, u4, v4);
                addFullVertex(consumer, matrix, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, r, g, b, baseAlpha, 0xF000F0, packedOverlay, u3, v3);
                addFullVertex(consumer, matrix, (float) bPt.f_82479_, (float) bPt.f_82480_, (float) bPt.f_82481_, r, g, b, baseAlpha, 0xF000F0, packedOverlay, u2, v2);
                addFullVertex(consumer, matrix, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_, r, g, b, baseAlpha, 0xF000F0, packedOverlay, u1, v1);
            }
        }

        // Inner core swirl disc at the throat to make the aperture glow
        float coreR = PORTAL_RADIUS * (0.3f + 0.15f * pulse);
        Vec3 A = axis.m_82490_(0.0).m_82549_(right.m_82490_(-coreR)).m_82549_(up2.m_82490_(-coreR));
        Vec3 B = axis.m_82490_(0.0).m_82549_(right.m_82490_(-coreR)).m_82549_(up2.m_82490_(coreR));
        Vec3 C = axis.m_82490_(0.0).m_82549_(right.m_82490_(coreR)).m_82549_(up2.m_82490_(coreR));
        Vec3 D = axis.m_82490_(0.0).m_82549_(right.m_82490_(coreR)).m_82549_(up2.m_82490_(-coreR));

        // Core is white and nearly opaque with full brightness
        addFullVertex(consumer, matrix, (float) A.f_82479_, (float) A.f_82480_, (float) A.f_82481_, 1.0f, 1.0f, 1.0f, 0.9f, 0xF000F0, packedOverlay, 0, 0);
        addFullVertex(consumer, matrix, (float) B.f_82479_, (float) B.f_82480_, (float) B.f_82481_, 1.0f, 1.0f, 1.0f, 0.9f, 0xF000F0, packedOverlay, 0, 1);
        addFullVertex(consumer, matrix, (float) C.f_82479_, (float) C.f_82480_, (float) C.f_82481_, 1.0f, 1.0f, 1.0f, 0.9f, 0xF000F0, packedOverlay, 1, 1);
        addFullVertex(consumer, matrix, (float) D.f_82479_, (float) D.f_82480_, (float) D.f_82481_, 1.0f, 1.0f, 1.0f, 0.9f, 0xF000F0, packedOverlay, 1, 0);

        poseStack.m_85849_();
    }

    private void drawAxisDisc(VertexConsumer consumer, Matrix4f matrix, Vec3 offset, Vec3 right, Vec3 up,
                              float radius, float angleDeg, float r, float g, float b, float a, int packedOverlay) {
        double rad = Math.toRadians(angleDeg);
        // Rotate the basis in the ring plane
        Vec3 r2 = right.m_82490_(Math.cos(rad)).m_82549_(up.m_82490_(Math.sin(rad)));
        Vec3 u2 = up.m_82490_(Math.cos(rad)).m_82546_(right.m_82490_(Math.sin(rad)));

        Vec3 A = offset.m_82549_(r2.m_82490_(-radius)).m_82549_(u2.m_82490_(-radius));
        Vec3 B = offset.m_82549_(r2.m_82490_(-radius)).m_82549_(u2.m_82490_(radius));
        Vec3 C = offset.m_82549_(r2.m_82490_(radius)).m_82549_(u2.m_82490_(radius));
        Vec3 D = offset.m_82549_(r2.m_82490_(radius)).m_82549_(u2.m_82490_(-radius));

        // Front quad
        addFullVertex(consumer, matrix, (float) A.f_82479_, (float) A.f_82480_, (float) A.f_82481_, r, g, b, a, 0xF000F0, packedOverlay, 0, 0);
        addFullVertex(consumer, matrix, (float) B.f_82479_, (float) B.f_82480_, (float) B.f_82481_, r, g, b, a, 0xF000F0, packedOverlay, 0, 1);
        addFullVertex(consumer, matrix, (float) C.f_82479_, (float) C.f_82480_, (float) C.f_82481_, r, g, b, a, 0xF000F0, packedOverlay, 1, 1);
        addFullVertex(consumer, matrix, (float) D.f_82479_, (float) D.f_82480_, (float) D.f_82481_, r, g, b, a, 0xF000F0, packedOverlay, 1, 0);
        // Back quad
        addFullVertex(consumer, matrix, (float) D.f_82479_, (float) D.f_82480_, (float) D.f_82481_, r, g, b, a, 0xF000F0, packedOverlay, 1, 0);
        addFullVertex(consumer, matrix, (float) C.f_82479_, (float) C.f_82480_, (float) C.f_82481_, r, g, b, a, 0xF000F0, packedOverlay, 1, 1);
        addFullVertex(consumer, matrix, (float) B.f_82479_, (float) B.f_82480_, (float) B.f_82481_, r, g, b, a, 0xF000F0, packedOverlay, 0, 1);
        addFullVertex(consumer, matrix, (float) A.f_82479_, (float) A.f_82480_, (float) A.f_82481_, r, g, b, a, 0xF000F0, packedOverlay, 0, 0);
    }

    /**
     * Draws two helical strands from start to end as chains of crossed ribbons. Both strands
     * collapse onto the straight line at the two ends.
     */
    private void drawWormholeTether(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 end,
                                    float time, int packedOverlay) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        // Partners closer than 0.1 blocks get no tether.
        if (length < 0.1) return;

        Vec3 axis = delta.m_82541_();
        Vec3 ref = new Vec3(0, 1, 0);
        if (Math.abs(axis.m_82526_(ref)) > 0.99) ref = new Vec3(1, 0, 0);
        Vec3 perp1 = axis.m_82537_(ref).m_82541_();
        Vec3 perp2 = perp1.m_82537_(axis).m_82541_();

        // About three samples per block, clamped to 8..64 and truncated: a length of 2 gives 8, 10
        // gives 30, and 96 gives 64.
        int segments = (int) Math.max(8, Math.min(64, length * 3)); // denser sampling
        // Turns over the whole length: 20 blocks gives 5 full turns, while anything under 4 blocks
        // still gets one. The time term rotates the helix by 0.08 radians per tick.
        double twistsPerLength = Math.max(1.0, length / 4.0);

        Vec3 prevA = null, prevB = null;
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            Vec3 pos = start.m_82549_(delta.m_82490_(t));

            // DNA-like double helix around the axis
            double angle = t * twistsPerLength * Math.PI * 2.0 + time * 0.08;
            // The radius peaks at 0.12 at t = 0.5, so the strands bulge in the middle and meet the
            // straight line at both ends.
            double radius = 0.12 * Math.sin(t * Math.PI); // widest at the middle, zero at the ends
            double offX = Math.cos(angle) * radius;
            double offY = Math.sin(angle) * radius;

            Vec3 strandA = pos.m_82549_(perp1.m_82490_(offX)).m_82549_(perp2.m_82490_(offY));
            // strandB is strandA mirrored through the centre line, which puts the two strands half
            // a turn apart.
            Vec3 strandB = pos.m_82549_(perp1.m_82490_(-offX)).m_82549_(perp2.m_82490_(-offY));

            // Gentle alpha variation along the path
            float wave = (float)(0.5 + 0.5 * Math.sin((t * 6.0 - time * 0.15) * Math.PI));
            // wave runs from 0 to 1, so alpha stays between 0.55 and 0.95 as the brighter bands
            // travel along the tether over time.
            float alpha = 0.55f + 0.4f * wave;

            // The first sample only seeds prevA and prevB, so each strand gets exactly segments
            // ribbon pieces in total.
            if (prevA != null) {
                drawRibbonCross(matrix, consumer, prevA, strandA, 0.05f, 0.55f, 0.2f, 0.85f, alpha, packedOverlay);
                drawRibbonCross(matrix, consumer, prevB, strandB, 0.05f, 0.2f, 0.05f, 0.6f, alpha, packedOverlay);
            }
            prevA = strandA;
            prevB = strandB;
        }
    }

    // Draw a ribbon cross-section (two quads) between two points
    private void drawRibbonCross(Matrix4f matrix, VertexConsumer consumer, Vec3 start, Vec3 end, float width,
                                 float r, float g, float b, float a, int packedOverlay) {
        // Two flat quads crossed at right angles, so the ribbon keeps some width from any viewing
        // angle. Pieces shorter than 0.01 are skipped.
        Vec3 delta = end.m_82546_(start);
        if (delta.m_82556_() < 0.0001) return;
        Vec3 dir = delta.m_82541_();
        Vec3 reference = new Vec3(0, 1, 0);
        if (Math.abs(dir.m_82526_(reference)) > 0.99) reference = new Vec3(1, 0, 0);
        Vec3 w1 = dir.m_82537_(reference).m_82541_().m_82490_(width);
        // w1 and w2 are both scaled to width and are perpendicular to the piece, so each quad is 2
        // * width wide.
        Vec3 w2 = w1.m_82537_(dir).m_82541_().m_82490_(width);

        // Quad along w1 axis
        drawRibbonQuad(matrix, consumer, start, end, w1, r, g, b, a, packedOverlay);
        // Quad along w2 axis (offset cross)
        drawRibbonQuad(matrix, consumer, start, end, w2, r, g, b, a, packedOverlay);
    }

    /**
     * A single-winding quad from s to e, widened by ±w at both ends, with the fixed UV of the
     * short overload.
     */
    private void drawRibbonQuad(Matrix4f matrix, VertexConsumer c, Vec3 s, Vec3 e, Vec3 w, float r, float g, float b, float a, int packedOverlay) {
        float x1_1 = (float)(s.f_82479_ + w.f_82479_), y1_1 = (float)(s.f_82480_ + w.f_82480_), z1_1 = (float)(s.f_82481_ + w.f_82481_);
        float x1_2 = (float)(s.f_82479_ - w.f_82479_), y1_2 = (float)(s.f_82480_ - w.f_82480_), z1_2 = (float)(s.f_82481_ - w.f_82481_);
        float x2_1 = (float)(e.f_82479_ + w.f_82479_), y2_1 = (float)(e.f_82480_ + w.f_82480_), z2_1 = (float)(e.f_82481_ + w.f_82481_);
        float x2_2 = (float)(e.f_82479_ - w.f_82479_), y2_2 = (float)(e.f_82480_ - w.f_82480_), z2_2 = (float)(e.f_82481_ - w.f_82481_);

        addFullVertex(c, matrix, x1_1, y1_1, z1_1, r, g, b, a, 0xF000F0, packedOverlay);
        addFullVertex(c, matrix, x2_1, y2_1, z2_1, r, g, b, a, 0xF000F0, packedOverlay);
        addFullVertex(c, matrix, x2_2, y2_2, z2_2, r, g, b, a, 0xF000F0, packedOverlay);
        addFullVertex(c, matrix, x1_2, y1_2, z1_2, r, g, b, a, 0xF000F0, packedOverlay);
    }
}
