/*
 * Builds Patchouli multiblock previews for four machines from the StructurePart lists their block
 * entities expose as PATTERN, and registers each one under the solrelix namespace. Each private
 * builder follows the same path. It scans the parts for right/up/back bounds and sizes a character
 * grid from them. It takes the core's facing from the first singularity port, writes one letter
 * per part into the grid, then marks a core cell and a '0' cell. Finally it turns the grid into
 * Patchouli's string template and pairs each letter with a state matcher. The builders keep no
 * shared fields; they differ in their letter tables, direction tables, core letter and where the
 * '0' cell goes.
 */
package com.solrelix.client.patchouli;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.init.ModBlocks;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import vazkii.patchouli.api.IStateMatcher;
import vazkii.patchouli.api.PatchouliAPI;

/**
 * Registers client-side Patchouli multiblock definitions from BE pattern lists.
 *
 * Pattern convention used in these BEs:
 *  right  => local X
 *  up     => local Y
 *  back   => local Z
 */
public final class ModMultiblocks {

    /**
     * Holds only static builders and is never instantiated.
     */
    private ModMultiblocks() {}

    /**
     * Runs the four builders in turn; each reads one PATTERN and makes one registerMultiblock
     * call.
     */
    public static void registerAll() {
        registerGravityController();
        registerCraftingConfigurator();
        registerPropertyCorrector();
        registerSeismicGenerator();
    }

    /**
     * Builds the gravity controller preview, with 'G' for the core and a distortion limiter at the
     * bottom-centre '0' cell.
     */
    private static void registerGravityController() {
        PatchouliAPI.IPatchouliAPI api = PatchouliAPI.get();

        List<com.solrelix.block.entity.GravityControllerBlockEntity.StructurePart> parts =
                GravityControllerBlockEntity.PATTERN;

        // Bounds start at 0 rather than at the first part, so the origin (0,0,0) always lies
        // inside the box. This keeps the later core write at [maxUp][-minBack][-minRight] in
        // range. An empty PATTERN leaves every bound at 0 and gives a 1×1×1 grid.
        int minRight = 0, maxRight = 0;
        int minUp = 0, maxUp = 0;
        int minBack = 0, maxBack = 0;

        for (var p : parts) {
            minRight = Math.min(minRight, p.right());
            maxRight = Math.max(maxRight, p.right());
            minUp = Math.min(minUp, p.up());
            maxUp = Math.max(maxUp, p.up());
            minBack = Math.min(minBack, p.back());
            maxBack = Math.max(maxBack, p.back());
        }

        // Inclusive extents: parts spanning right -2..2 give sizeX = 2 - (-2) + 1 = 5.
        int sizeX = maxRight - minRight + 1;
        int sizeY = maxUp - minUp + 1;
        int sizeZ = maxBack - minBack + 1;

        // NORTH stays the facing when the pattern has no singularity port. A tie such as right=2,
        // back=2 fails the strict '>' and falls to the back branch, giving WEST here. A port at
        // right=3, back=0 gives NORTH; one at right=-3 gives SOUTH.
        Direction coreFacing = Direction.NORTH;
        for (var p : parts) {
            if (p.expectedBlock() != ModBlocks.SINGULARITY_PORT.get()) {
                continue;
            }
            if (Math.abs(p.right()) > Math.abs(p.back())) {
                coreFacing = p.right() > 0 ? Direction.NORTH : Direction.SOUTH;
            } else {
                coreFacing = p.back() > 0 ? Direction.WEST : Direction.EAST;
            }
            // The first singularity port in the pattern decides the core's facing.
            break;
        }

        // PATCHOULI MATRIX is [y][z][x], y=0 top layer.
        char[][][] grid = new char[sizeY][sizeZ][sizeX];
        // Every cell starts as ' ', which is registered with anyMatcher, so positions the pattern
        // leaves out accept any block.
        for (char[][] layer : grid) for (char[] row : layer) Arrays.fill(row, ' ');

        // Blocks missing from this table and not singularity ports fall back to ' ', so they are
        // previewed and matched as "anything".
        Map<Block, Character> letters = new LinkedHashMap<>();
        letters.put(ModBlocks.STRUCTURAL_CHASSIS.get(), 'C');
        letters.put(ModBlocks.RESONANCE_ROTOR.get(), 'R');
        letters.put(ModBlocks.DISTORTION_LIMITER.get(), 'D');

        for (var p : parts) {
            // Up is flipped because layer 0 is the top. With maxUp=2, a part at up=2 lands in
            // layer 0 and one at up=0 in layer 2. Z and X are shifted by the minimums, so right=-2
            // with minRight=-2 becomes column 0.
            int yIdx = (maxUp - p.up());
            int zIdx = (p.back() - minBack);
            int xIdx = (p.right() - minRight);

            Block block = p.expectedBlock();
            char c = letters.getOrDefault(block, ' ');

            // Singularity ports: map to directional letters
            if (block == ModBlocks.SINGULARITY_PORT.get()) {
                // The larger of |right| and |back| picks the axis, and its sign picks the letter.
                // For example, right=-3, back=1 gives 'W', and right=0, back=-2 gives 'N'.
                if (Math.abs(p.right()) > Math.abs(p.back())) {
                    c = p.right() > 0 ? 'E' : 'W';
                } else {
                    c = p.back() > 0 ? 'S' : 'N';
                }
            }

            // Parts sharing a cell overwrite one another, so the later entry in PATTERN decides
            // the letter.
            grid[yIdx][zIdx][xIdx] = c;
        }

        // Place the controller core at the pattern origin.
        grid[maxUp][-minBack][-minRight] = 'G';

        // Ground target at the center of the bottom layer.
        int bottomY = maxUp - minUp;
        // Integer division picks the middle cell of odd sizes and the upper of the two middles of
        // even sizes: sizeZ=5 gives 2, sizeZ=4 gives 2.
        int centerZ = sizeZ / 2;
        int centerX = sizeX / 2;
        grid[bottomY][centerZ][centerX] = '0';

        // Each z-row becomes one string of length sizeX, giving the [layer][row] string array that
        // makeMultiblock takes.
        String[][] template = new String[sizeY][sizeZ];
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                template[y][z] = new String(grid[y][z]);
            }
        }

        // The first argument is the state drawn in the preview. The lambda decides what counts as
        // a match in the world and is given only the chassis block.
        IStateMatcher chassis = api.predicateMatcher(
                ModBlocks.STRUCTURAL_CHASSIS.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.STRUCTURAL_CHASSIS.get())
        );

        IStateMatcher rotor = api.predicateMatcher(
                ModBlocks.RESONANCE_ROTOR.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.RESONANCE_ROTOR.get())
        );

        IStateMatcher limiter = api.predicateMatcher(
                ModBlocks.DISTORTION_LIMITER.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.DISTORTION_LIMITER.get())
        );

        // Each direction letter is drawn with the facing listed here: 'N' with SOUTH, 'S' with
        // EAST, 'E' with NORTH and 'W' with WEST. The lambdas are given the port block but no
        // facing.
        Block portBlock = ModBlocks.SINGULARITY_PORT.get();
        IStateMatcher portN = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portS = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portE = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portW = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.WEST),
                s -> s.m_60713_(portBlock)
        );

        // The core is drawn with the facing worked out from the first port, while its lambda again
        // receives only the block.
        Block coreBlock = ModBlocks.GRAVITY_CONTROLLER.get();
        IStateMatcher core = api.predicateMatcher(
                coreBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, coreFacing),
                s -> s.m_60713_(coreBlock)
        );

        // Every letter written into the grid has a pair here, including ' ' for unfilled cells.
        // '0' reuses the limiter matcher, so that cell expects a distortion limiter.
        api.registerMultiblock(
                new ResourceLocation("solrelix", "gravity_controller"),
                api.makeMultiblock(
                        template,
                        'C', chassis,
                        'R', rotor,
                        'D', limiter,
                        'G', core,
                        '0', limiter,  // Distortion Limiter for Ground Target
                        'N', portN,
                        'S', portS,
                        'E', portE,
                        'W', portW,
                        ' ', api.anyMatcher()
                )
        );
    }

    /**
     * Builds the crafting configurator preview, with 'X' for the core, base node and matrix
     * emitter letters, and a chassis expected at the '0' cell.
     */
    private static void registerCraftingConfigurator() {
        PatchouliAPI.IPatchouliAPI api = PatchouliAPI.get();

        List<CraftingConfiguratorBlockEntity.StructurePart> parts = CraftingConfiguratorBlockEntity.PATTERN;

        // Same zero-seeded bounds as the other builders, so the origin is always inside the grid.
        int minRight = 0, maxRight = 0;
        int minUp = 0, maxUp = 0;
        int minBack = 0, maxBack = 0;

        for (var p : parts) {
            minRight = Math.min(minRight, p.right());
            maxRight = Math.max(maxRight, p.right());
            minUp = Math.min(minUp, p.up());
            maxUp = Math.max(maxUp, p.up());
            minBack = Math.min(minBack, p.back());
            maxBack = Math.max(maxBack, p.back());
        }

        // This builder's own direction table: right>0 gives NORTH, right<0 gives EAST, back>0
        // gives WEST, and anything else (including back=0 with right=0) gives SOUTH. Only the
        // first port in list order counts.
        Direction coreFacing = Direction.NORTH;
        for (var p : parts) {
            if (p.expectedBlock() != ModBlocks.SINGULARITY_PORT.get()) {
                continue;
            }
            if (Math.abs(p.right()) > Math.abs(p.back())) {
                coreFacing = p.right() > 0 ? Direction.NORTH : Direction.EAST;
            } else {
                coreFacing = p.back() > 0 ? Direction.WEST : Direction.SOUTH;
            }
            // The first singularity port in the pattern decides the core's facing.
            break;
        }

        // Sizes come after the facing scan here; both steps only read the bounds, so the order
        // between them has no effect.
        int sizeX = maxRight - minRight + 1;
        int sizeY = maxUp - minUp + 1;
        int sizeZ = maxBack - minBack + 1;

        // Layer 0 is the top, as in the other builders, and blank cells are ' ' for anyMatcher.
        char[][][] grid = new char[sizeY][sizeZ][sizeX];
        for (char[][] layer : grid) for (char[] row : layer) Arrays.fill(row, ' ');

        // 'B' and 'M' are specific to this machine; any other non-port block becomes ' '.
        Map<Block, Character> letters = new LinkedHashMap<>();
        letters.put(ModBlocks.STRUCTURAL_CHASSIS.get(), 'C');
        letters.put(ModBlocks.BASE_NODE.get(), 'B');
        letters.put(ModBlocks.MATRIX_EMITTER.get(), 'M');

        // Same index mapping as the other builders: layer = maxUp - up, row = back - minBack,
        // column = right - minRight.
        for (var p : parts) {
            int yIdx = (maxUp - p.up());
            int zIdx = (p.back() - minBack);
            int xIdx = (p.right() - minRight);

            Block block = p.expectedBlock();
            char c = letters.getOrDefault(block, ' ');

            // Same letter rule as the gravity controller: on the dominant axis, a positive value
            // gives 'E' or 'S' and a negative value gives 'W' or 'N'.
            if (block == ModBlocks.SINGULARITY_PORT.get()) {
                if (Math.abs(p.right()) > Math.abs(p.back())) {
                    c = p.right() > 0 ? 'E' : 'W';
                } else {
                    c = p.back() > 0 ? 'S' : 'N';
                }
            }

            // Later parts at the same cell replace earlier ones.
            grid[yIdx][zIdx][xIdx] = c;
        }

        // Ground target on the bottom layer; core at the pattern origin.
        grid[maxUp - minUp][3 - maxBack - minBack][-minRight] = '0';
        // The core letter is written after the '0' cell, so it wins if both land on the same
        // position.
        grid[maxUp][-minBack][-minRight] = 'X';

        // Rows become strings of length sizeX for makeMultiblock.
        String[][] template = new String[sizeY][sizeZ];
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                template[y][z] = new String(grid[y][z]);
            }
        }

       // The preview shows the default chassis state; the lambda is given only the chassis block.
       IStateMatcher chassis = api.predicateMatcher(
            ModBlocks.STRUCTURAL_CHASSIS.get().m_49966_(),
            s -> s.m_60713_(ModBlocks.STRUCTURAL_CHASSIS.get())
        );

        // Same display-plus-lambda pairing for the base node.
        IStateMatcher base = api.predicateMatcher(
            ModBlocks.BASE_NODE.get().m_49966_(),
            s -> s.m_60713_(ModBlocks.BASE_NODE.get())
        );

        // Same pairing for the matrix emitter.
        IStateMatcher emitter = api.predicateMatcher(
            ModBlocks.MATRIX_EMITTER.get().m_49966_(),
            s -> s.m_60713_(ModBlocks.MATRIX_EMITTER.get())
        );

        // Display facings match the gravity controller's port table: N→SOUTH, S→EAST, E→NORTH,
        // W→WEST.
        Block portBlock = ModBlocks.SINGULARITY_PORT.get();
        IStateMatcher portN = api.predicateMatcher(
            portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH),
            s -> s.m_60713_(portBlock)
        );
        IStateMatcher portS = api.predicateMatcher(
            portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST),
            s -> s.m_60713_(portBlock)
        );
        IStateMatcher portE = api.predicateMatcher(
            portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH),
            s -> s.m_60713_(portBlock)
        );
        IStateMatcher portW = api.predicateMatcher(
            portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.WEST),
            s -> s.m_60713_(portBlock)
        );

        // The configurator is previewed with coreFacing from the scan above.
        Block configuratorBlock = ModBlocks.CRAFTING_CONFIGURATOR.get();
        IStateMatcher core = api.predicateMatcher(
                configuratorBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, coreFacing),
                s -> s.m_60713_(configuratorBlock)
        );

        // The core uses 'X' here instead of 'G', and '0' maps to the chassis matcher rather than a
        // limiter.
        api.registerMultiblock(
                new ResourceLocation("solrelix", "crafting_configurator"),
                api.makeMultiblock(
                        template,
                        'C', chassis,
                        'B', base,
                        'M', emitter,
                        'X', core,
                        'N', portN,
                        'S', portS,
                        'E', portE,
                        'W', portW,
                        '0', chassis,
                        ' ', api.anyMatcher()
                )
        );
    }

    /**
     * Builds the property corrector preview, with 'X' for the core, matter stasis and interceptor
     * letters, and a chassis expected at a '0' cell on the bottom layer.
     */
    private static void registerPropertyCorrector() {
        PatchouliAPI.IPatchouliAPI api = PatchouliAPI.get();

        List<PropertyCorrectorBlockEntity.StructurePart> parts = PropertyCorrectorBlockEntity.PATTERN;

        // Zero-seeded bounds, as above, keep the origin inside the grid.
        int minRight = 0, maxRight = 0;
        int minUp = 0, maxUp = 0;
        int minBack = 0, maxBack = 0;

        for (var p : parts) {
            minRight = Math.min(minRight, p.right());
            maxRight = Math.max(maxRight, p.right());
            minUp = Math.min(minUp, p.up());
            maxUp = Math.max(maxUp, p.up());
            minBack = Math.min(minBack, p.back());
            maxBack = Math.max(maxBack, p.back());
        }

        int sizeX = maxRight - minRight + 1;
        int sizeY = maxUp - minUp + 1;
        int sizeZ = maxBack - minBack + 1;

        // The direction table differs again: right>0 gives WEST, right<0 gives SOUTH, back>0 gives
        // NORTH, and anything else gives EAST. For example, a first port at right=0, back=-2
        // yields EAST.
        Direction coreFacing = Direction.NORTH;
        for (var p : parts) {
            if (p.expectedBlock() != ModBlocks.SINGULARITY_PORT.get()) {
                continue;
            }
            if (Math.abs(p.right()) > Math.abs(p.back())) {
                coreFacing = p.right() > 0 ? Direction.WEST : Direction.SOUTH;
            } else {
                coreFacing = p.back() > 0 ? Direction.NORTH : Direction.EAST;
            }
            // The first singularity port in the pattern decides the core's facing.
            break;
        }

        // Grid indexed [layer][row][column], top layer first, blank cells as ' '.
        char[][][] grid = new char[sizeY][sizeZ][sizeX];
        for (char[][] layer : grid) for (char[] row : layer) Arrays.fill(row, ' ');

        // 'A' marks matter stasis and 'I' marks the interceptor; unknown blocks become ' '.
        Map<Block, Character> letters = new LinkedHashMap<>();
        letters.put(ModBlocks.STRUCTURAL_CHASSIS.get(), 'C');
        letters.put(ModBlocks.MATTER_STASIS.get(), 'A');
        letters.put(ModBlocks.MATTER_INTERCEPTOR.get(), 'I');

        // Same flip of up and shift of back and right as the other builders.
        for (var p : parts) {
            int yIdx = (maxUp - p.up());
            int zIdx = (p.back() - minBack);
            int xIdx = (p.right() - minRight);

            Block block = p.expectedBlock();
            char c = letters.getOrDefault(block, ' ');

            // This machine uses its own letter rule: positive right gives 'E', negative right
            // gives 'N', positive back gives 'S', otherwise 'W'. A port at right=-3, back=0 is
            // therefore lettered 'N'.
            if (block == ModBlocks.SINGULARITY_PORT.get()) {
                if (Math.abs(p.right()) > Math.abs(p.back())) {
                    c = p.right() > 0 ? 'E' : 'N';
                } else {
                    c = p.back() > 0 ? 'S' : 'W';
                }
            }

            // Last part wins when two share a cell.
            grid[yIdx][zIdx][xIdx] = c;
        }

        // Ground target on the bottom layer at back = 2; core at the pattern origin.
        grid[maxUp-minUp][2 - minBack][-minRight] = '0';
        // Written after the '0' cell, so the core letter takes precedence if the two positions
        // coincide.
        grid[maxUp][-minBack][-minRight] = 'X';

        // Rows become strings of length sizeX for makeMultiblock.
        String[][] template = new String[sizeY][sizeZ];
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                template[y][z] = new String(grid[y][z]);
            }
        }

        // Chassis shown in its default state; the lambda gets only the block.
        IStateMatcher chassis = api.predicateMatcher(
                ModBlocks.STRUCTURAL_CHASSIS.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.STRUCTURAL_CHASSIS.get())
        );

        // Same pairing for matter stasis.
        IStateMatcher stasis = api.predicateMatcher(
                ModBlocks.MATTER_STASIS.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.MATTER_STASIS.get())
        );

        // Same pairing for the matter interceptor.
        IStateMatcher interceptor = api.predicateMatcher(
                ModBlocks.MATTER_INTERCEPTOR.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.MATTER_INTERCEPTOR.get())
        );

        // This display table differs from the other machines: 'N' is drawn facing EAST, 'S' NORTH,
        // 'E' SOUTH and 'W' WEST.
        Block portBlock = ModBlocks.SINGULARITY_PORT.get();
        IStateMatcher portN = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portS = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portE = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portW = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.WEST),
                s -> s.m_60713_(portBlock)
        );

        // Core previewed with the facing from this builder's own direction table.
        Block coreBlock = ModBlocks.PROPERTY_CORRECTOR.get();
        IStateMatcher core = api.predicateMatcher(
                coreBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, coreFacing),
                s -> s.m_60713_(coreBlock)
        );

        // '0' maps to chassis, 'X' to the property corrector, and ' ' to anyMatcher, so every grid
        // letter has a matcher.
        api.registerMultiblock(
                new ResourceLocation("solrelix", "property_corrector"),
                api.makeMultiblock(
                        template,
                        'C', chassis,
                        'A', stasis,
                        'I', interceptor,
                        'X', core,
                        'N', portN,
                        'S', portS,
                        'E', portE,
                        'W', portW,
                        '0', chassis,
                        ' ', api.anyMatcher()
                )
        );
    }

    /**
     * Builds the seismic generator preview, with 'X' for the core, coil, focuser and
     * Blocks.f_50090_ letters, and a chassis expected at the '0' cell.
     */
    private static void registerSeismicGenerator() {
        PatchouliAPI.IPatchouliAPI api = PatchouliAPI.get();

        List<SeismicGeneratorBlockEntity.StructurePart> parts = SeismicGeneratorBlockEntity.PATTERN;

        // Zero-seeded bounds keep the origin within the grid.
        int minRight = 0, maxRight = 0;
        int minUp = 0, maxUp = 0;
        int minBack = 0, maxBack = 0;

        for (var p : parts) {
            minRight = Math.min(minRight, p.right());
            maxRight = Math.max(maxRight, p.right());
            minUp = Math.min(minUp, p.up());
            maxUp = Math.max(maxUp, p.up());
            minBack = Math.min(minBack, p.back());
            maxBack = Math.max(maxBack, p.back());
        }

        // For example, parts at up -3..0 give sizeY = 0 - (-3) + 1 = 4, with the origin on layer
        // 0.
        int sizeX = maxRight - minRight + 1;
        int sizeY = maxUp - minUp + 1;
        int sizeZ = maxBack - minBack + 1;

        // Same direction table as the gravity controller: right>0 gives NORTH, right<0 gives
        // SOUTH, back>0 gives WEST, otherwise EAST. With no port, the facing is NORTH.
        Direction coreFacing = Direction.NORTH;
        for (var p : parts) {
            if (p.expectedBlock() != ModBlocks.SINGULARITY_PORT.get()) {
                continue;
            }
            if (Math.abs(p.right()) > Math.abs(p.back())) {
                coreFacing = p.right() > 0 ? Direction.NORTH : Direction.SOUTH;
            } else {
                coreFacing = p.back() > 0 ? Direction.WEST : Direction.EAST;
            }
            // The first singularity port in the pattern decides the core's facing.
            break;
        }

        // Grid indexed [layer][row][column], top layer first, blank cells as ' '.
        char[][][] grid = new char[sizeY][sizeZ][sizeX];
        for (char[][] layer : grid) for (char[] row : layer) Arrays.fill(row, ' ');

        // Blocks.f_50090_ is the only vanilla block in any table; it gets 'V' and a matching entry
        // at registration.
        Map<Block, Character> letters = new LinkedHashMap<>();
        letters.put(ModBlocks.STRUCTURAL_CHASSIS.get(), 'C');
        letters.put(ModBlocks.INDUCTION_COIL.get(), 'I');
        letters.put(ModBlocks.PULSE_FOCUSER.get(), 'P');
        letters.put(Blocks.f_50090_, 'V');

        // Same index mapping as the other builders.
        for (var p : parts) {
            int yIdx = (maxUp - p.up());
            int zIdx = (p.back() - minBack);
            int xIdx = (p.right() - minRight);

            Block block = p.expectedBlock();
            char c = letters.getOrDefault(block, ' ');

            // Same letter rule as the gravity and configurator builders.
            if (block == ModBlocks.SINGULARITY_PORT.get()) {
                if (Math.abs(p.right()) > Math.abs(p.back())) {
                    c = p.right() > 0 ? 'E' : 'W';
                } else {
                    c = p.back() > 0 ? 'S' : 'N';
                }
            }

            // A later part at the same cell replaces the earlier letter.
            grid[yIdx][zIdx][xIdx] = c;
        }

        // The core goes at the pattern origin, which the zero-seeded bounds keep in range.
        grid[maxUp][-minBack][-minRight] = 'X';
        // The '0' cell goes on the bottom layer in the origin's row and column.
        grid[maxUp-minUp][-minBack][-minRight] = '0';

        // Rows become strings of length sizeX for makeMultiblock.
        String[][] template = new String[sizeY][sizeZ];
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                template[y][z] = new String(grid[y][z]);
            }
        }

        // Default chassis state for display; the lambda gets only the block.
        IStateMatcher chassis = api.predicateMatcher(
                ModBlocks.STRUCTURAL_CHASSIS.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.STRUCTURAL_CHASSIS.get())
        );

        IStateMatcher coil = api.predicateMatcher(
                ModBlocks.INDUCTION_COIL.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.INDUCTION_COIL.get())
        );

        IStateMatcher focuser = api.predicateMatcher(
                ModBlocks.PULSE_FOCUSER.get().m_49966_(),
                s -> s.m_60713_(ModBlocks.PULSE_FOCUSER.get())
        );

        // The 'V' matcher is built the same way, from the vanilla block's default state.
        IStateMatcher diamond = api.predicateMatcher(
                Blocks.f_50090_.m_49966_(),
                s -> s.m_60713_(Blocks.f_50090_)
        );

        // Display facings follow the gravity controller's table: N→SOUTH, S→EAST, E→NORTH, W→WEST.
        Block portBlock = ModBlocks.SINGULARITY_PORT.get();
        IStateMatcher portN = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portS = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portE = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH),
                s -> s.m_60713_(portBlock)
        );
        IStateMatcher portW = api.predicateMatcher(
                portBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.WEST),
                s -> s.m_60713_(portBlock)
        );

        // Core previewed with coreFacing from the first port.
        Block coreBlock = ModBlocks.SEISMIC_GENERATOR.get();
        IStateMatcher core = api.predicateMatcher(
                coreBlock.m_49966_().m_61124_(BlockStateProperties.f_61374_, coreFacing),
                s -> s.m_60713_(coreBlock)
        );

        // All eleven letters used in the grid are paired here; '0' expects a chassis block.
        api.registerMultiblock(
                new ResourceLocation("solrelix", "seismic_generator"),
                api.makeMultiblock(
                        template,
                        'C', chassis,
                        'I', coil,
                        'P', focuser,
                        'V', diamond,
                        'X', core,
                        'N', portN,
                        'S', portS,
                        'E', portE,
                        'W', portW,
                        '0', chassis,
                        ' ', api.anyMatcher()
                )
        );
    }
}
