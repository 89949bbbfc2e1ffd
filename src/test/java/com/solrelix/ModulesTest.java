/*
 * Exercises the Gravity Controller's three modules end to end through the loaded game. It drives
 * the same menu a player would, using the shared helpers from GravityControllerTest (open, put,
 * press, type, tick). linkedWorld builds two controllers joined by the Tunnel Key, and the first
 * test watches the warp overlay, the field-of-view event and the carried player; the second walks
 * the key through each refusal message. The hologram test swaps in a level that records dust
 * particles and checks their positions and colours. The last test forces a power shortfall and
 * watches the Operator Router restart the controller.
 */
package com.solrelix;

import static com.solrelix.GravityControllerTest.CORE;
import static com.solrelix.GravityControllerTest.charge;
import static com.solrelix.GravityControllerTest.controller;
import static com.solrelix.GravityControllerTest.form;
import static com.solrelix.GravityControllerTest.marker;
import static com.solrelix.GravityControllerTest.open;
import static com.solrelix.GravityControllerTest.press;
import static com.solrelix.GravityControllerTest.put;
import static com.solrelix.GravityControllerTest.tick;
import static com.solrelix.GravityControllerTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.client.WormholeWarpClientState;
import com.solrelix.init.ModCriteriaTriggers;
import com.solrelix.init.ModItems;
import com.solrelix.item.TunnelKeyItem;
import com.solrelix.menu.GravityControllerMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.SetHologramColorPacket;
import com.solrelix.util.OverloadExplosionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Jobs 7, 11, 14, 17: the Gravity Controller's modules (tunneling with the Tunnel Key, hologram, auto-restart). */
class ModulesTest {
    /**
     * CORE_B is the second controller's position; PORTAL_A and PORTAL_B are the lower corners of
     * the 1x2x1 zones that setPoint marks for CORE and CORE_B.
     */
    static final BlockPos CORE_B = new BlockPos(0, 64, 40);
    static final BlockPos PORTAL_A = new BlockPos(40, 64, 0), PORTAL_B = new BlockPos(40, 64, 40);

    @Test
    void tunnelKeyLinksTwoControllersAndTheWormholeCarriesThePlayerOnce() {
        ModLoader.Loaded game = linkedWorld();
        // Fifteen ticks is inside the countdown: the overlay must already be above half while the
        // player has not moved.
        for (int i = 0; i < 15; i++) game.tick();
        assertTrue(WormholeWarpClientState.getIntensity() > 0.5f, "warp overlay rises while waiting");
        // A ComputeFov event with a base of 70 is posted on the Forge bus so the mod's listener
        // can adjust it; a result above 70 shows the warp reaches the camera.
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(70);
        MinecraftForge.EVENT_BUS.post(fov);
        assertTrue(fov.getFOV() > 70, "the warp widens the view");
        // After 35 ticks in all the jump has happened, so the countdown ends somewhere between
        // tick 15 and tick 35.
        for (int i = 0; i < 20; i++) game.tick();
        assertEquals(40.5, game.player.m_20189_(), 1e-6, "carried to the partner's portal");
        // Ninety more ticks with the player standing in portal B must not trigger the reverse
        // jump, and the overlay must be back to exactly zero.
        for (int i = 0; i < 90; i++) game.tick();
        assertEquals(40.5, game.player.m_20189_(), 1e-6, "not sent straight back");
        assertEquals(0f, WormholeWarpClientState.getIntensity(), "overlay gone after the jump");

        // The same 35 ticks must carry the player again, so nothing left from the earlier jump may
        // hold back the new world.
        game = linkedWorld(); // a new world, whose clock is behind the last jump's
        for (int i = 0; i < 35; i++) game.tick();
        assertEquals(40.5, game.player.m_20189_(), 1e-6, "carried after the countdown in the new world too");
    }

    /** A new world with two controllers linked by the Tunnel Key, both on, and the player (flying) in portal A. */
    static ModLoader.Loaded linkedWorld() {
        // Controller B is placed before CORE, and the unlocking criterion fires before the first
        // Set Point, which would otherwise answer with the locked message seen in the refusal
        // test.
        ModLoader.Loaded game = ModLoader.load("solrelix");
        controller(game, CORE_B);
        controller(game, CORE);
        ModCriteriaTriggers.SUSPENDED_TRANSIT.trigger(game.player);
        ItemStack key = setPoint(game, CORE, PORTAL_A, new ItemStack(ModItems.TUNNEL_KEY.get()));
        assertEquals(text("message.solrelix.wormhole_point_a_set"), last(game));
        // setPoint leaves the menu on the Modules page, so Main is pressed first to reach the
        // switch labelled OFF, which turns CORE on.
        press("Main");
        press("OFF");
        // The player moves near CORE_B before setPoint opens it, and the same key, already holding
        // CORE as point A, links B as its partner.
        game.player.m_6034_(0.5, 67, 37);
        setPoint(game, CORE_B, PORTAL_B, key);
        assertEquals(text("message.solrelix.wormhole_linked"), last(game));
        press("Main");
        press("OFF");

        game.player.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
        // The player ends on portal A's block, half a block in on two axes, so the countdown
        // starts with the test's first tick.
        game.player.m_6034_(40.5, 64, 0.5);
        return game;
    }

    @Test
    void tunnelKeyRefusesUntilUnlockedZonedAndPartnered() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        GravityControllerBlockEntity b = controller(game, CORE_B);
        GravityControllerBlockEntity a = controller(game, CORE);
        // Without the unlocking criterion the first Set Point is refused and the key stays blank.
        ItemStack key = setPoint(game, CORE, PORTAL_A, new ItemStack(ModItems.TUNNEL_KEY.get()));
        assertEquals(text("message.solrelix.wormhole_locked"), last(game));
        assertNull(TunnelKeyItem.getControllerPos(key));

        // Once unlocked, the same key goes back into slot 1, so Set Point now records point A.
        ModCriteriaTriggers.SUSPENDED_TRANSIT.trigger(game.player);
        put(game, 1, key);
        press("Set Point");
        assertEquals(text("message.solrelix.wormhole_point_a_set"), last(game));
        // Typing 9 into X and Y asks for a point outside the 1x2x1 zone; the reply is "updated"
        // and the stored point is pulled back inside, ending at PORTAL_A.m_7494_(), the marker's
        // second corner.
        type("X", "9");
        type("Y", "9");
        press("Set Point");
        assertEquals(text("message.solrelix.wormhole_point_a_updated"), last(game));
        assertEquals(PORTAL_A.m_7494_(), a.getWormholeLocalPos(), "point clamped into the 1x2x1 zone");
        // put hands back the stack the slot held, so key is the stack as CORE left it, and its
        // second tooltip line must show CORE's position string. The next put empties slot 2,
        // taking CORE's tunneling module out before B is tried.
        key = put(game, 1, ItemStack.f_41583_);
        assertEquals(CORE, TunnelKeyItem.getControllerPos(key));
        assertTrue(key.m_41651_(game.player, TooltipFlag.f_256752_).get(1).getString().contains(CORE.m_123344_()));
        put(game, 2, ItemStack.f_41583_);

        game.player.m_6034_(0.5, 67, 37);
        // CORE_B first gets the module and key but no marker, so Set Point answers need_marker;
        // Main is pressed to reach slot 0 for the marker.
        open(game, CORE_B);
        put(game, 2, new ItemStack(ModItems.MODULE_TUNNELING.get()));
        put(game, 1, key);
        press("Modules");
        press("Set Point");
        assertEquals(text("message.solrelix.wormhole_need_marker"), last(game));
        press("Main");
        put(game, 0, marker(game, PORTAL_B, PORTAL_B.m_7494_()));
        press("Modules");
        press("Set Point");
        // With a marker fitted, B reaches the partner check while CORE no longer holds its module.
        // The reply is partner_missing, the key's stored controller is wiped, B records no
        // partner, and the key sits in B's inventory slot 6.
        assertEquals(text("message.solrelix.wormhole_partner_missing"), last(game));
        assertNull(TunnelKeyItem.getControllerPos(b.getInventory().getStackInSlot(6)), "the key is cleared");
        assertNull(b.getWormholePartnerPos());
    }

    @Test
    void hologramOutlinesTheZoneInTheChosenColours() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        List<float[]> dust = new ArrayList<>();
        // The anonymous ServerLevel keeps each dust particle passed to m_8767_ as x, y, z plus the
        // colour read by colour, and reports the full count as sent; other particle kinds are not
        // kept.
        ServerLevel recording = new ServerLevel() {
            @Override
            public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                           double dx, double dy, double dz, double speed) {
                if (particle instanceof DustParticleOptions) {
                    Vector3f c = colour(particle);
                    dust.add(new float[] {(float) x, (float) y, (float) z, c.x, c.y, c.z});
                }
                return count;
            }
        };
        // The player is moved into the recording level, and the client's level and local player
        // are built on it so client-side code sees the same world.
        game.player.m_8999_(recording, 0.5, 67, -3, 0, 0);
        ClientLevel clientLevel = new ClientLevel(recording);
        Minecraft.m_91087_().f_91073_ = clientLevel;
        Minecraft.m_91087_().f_91074_ = new LocalPlayer(clientLevel, game.player);

        GravityControllerBlockEntity be = controller(game, CORE);
        GravityControllerMenu shown = open(game, CORE);
        // The marker spans PORTAL_A to (40, 69, 0), the 1x6x1 zone whose outline the checks below
        // expect.
        put(game, 0, marker(game, PORTAL_A, new BlockPos(40, 69, 0)));
        // Ten ticks with a marker but no projector must send no dust at all.
        for (int i = 0; i < 10; i++) tick(game);
        assertTrue(dust.isEmpty(), "no outline without the projector");

        put(game, 2, new ItemStack(ModItems.MODULE_HOLO_PROJECTOR.get()));
        press("Modules");
        // The three fields are typed in the order start, middle, end; Apply plus one tick lets the
        // menu read back the middle colour as 0x00FF00.
        type("Цвет 1", "FF0000");
        type("Середина", "00FF00");
        type("Цвет 2", "0000FF");
        press("Apply");
        tick(game);
        assertEquals(0x00FF00, shown.getHologramColorMid());
        // Dust from earlier ticks is cleared, and exactly 44 points over the next five ticks means
        // one whole outline is drawn in that window.
        dust.clear();
        for (int i = 0; i < 5; i++) tick(game);
        // the 12 edges of the 1x6x1 box: 8 short edges of 2 points, 4 tall edges of 7 points
        assertEquals(44, dust.size());
        for (float[] p : dust) {
            // Each point is counted against the box faces x 40 or 41, y 64 or 70, and z 0 or 1; a
            // point on an edge lies on at least two. For example, (40, 67, 0) touches the x and z
            // faces and passes.
            int onBounds = (p[0] == 40 || p[0] == 41 ? 1 : 0) + (p[1] == 64 || p[1] == 70 ? 1 : 0) + (p[2] == 0 || p[2] == 1 ? 1 : 0);
            assertTrue(onBounds >= 2, "point off the box edges");
            // Only three heights are checked: the bottom, y 64, must have the start colour (1, 0,
            // 0); y 67, halfway from 64 to 70, the mid colour; and the top, y 70, the end colour.
            float[] want = p[1] == 64 ? new float[] {1, 0, 0} : p[1] == 67 ? new float[] {0, 1, 0} : p[1] == 70 ? new float[] {0, 0, 1} : null;
            if (want != null) assertEquals(List.of(want[0], want[1], want[2]), List.of(p[3], p[4], p[5]), "colour at y " + p[1]);
        }

        // The packet is sent directly rather than through the menu: 0xAB123456 loses its top byte
        // to become 0x123456, and -1, with all bits set, becomes 0xFFFFFF.
        ModMessages.sendToServer(new SetHologramColorPacket(CORE, 0xAB123456, 0x00ABCDEF, -1));
        assertEquals(0x123456, be.getHologramColorStart(), "only the RGB bits are kept");
        assertEquals(0xFFFFFF, be.getHologramColorEnd());
    }

    @Test
    void operatorRouterRestartsTheControllerAfterAPowerShortfall() throws ReflectiveOperationException {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        // Charging only 1000 and switching on leaves too little energy, so the first 60 ticks end
        // in a shutdown that counts as one overload.
        GravityControllerBlockEntity be = form(game, CORE);
        charge(game, CORE, 1000);
        open(game, CORE);
        put(game, 0, marker(game, PORTAL_A, PORTAL_A.m_7494_()));
        press("OFF");
        // RANDOM is a static field of OverloadExplosionManager, so it is read with null as the
        // receiver after setAccessible; reseeding it makes the blast roll repeatable.
        Field random = OverloadExplosionManager.class.getDeclaredField("RANDOM");
        random.setAccessible(true);
        ((Random) random.get(null)).setSeed(0); // the 5% overload blast roll misses
        for (int i = 0; i < 60; i++) game.tick();
        assertFalse(be.isActive(), "shut down when the energy ran out");
        assertEquals(1, be.getOverloadCount());

        // After 100 idle ticks, charging to 40000 and one more tick must still leave the
        // controller off; only fitting the router brings it back.
        for (int i = 0; i < 100; i++) game.tick();
        charge(game, CORE, 40000);
        game.tick();
        assertFalse(be.isActive(), "no restart without the Operator Router");
        put(game, 2, new ItemStack(ModItems.MODULE_OPERATOR_ROUTER.get()));
        game.tick();
        assertTrue(be.isActive(), "restarted by the Operator Router at 40% energy");
        // Comparing stored energy across one tick after the restart shows the running drain of 20
        // per tick.
        int before = be.getEnergyStorage().getEnergyStored();
        game.tick();
        assertEquals(20, before - be.getEnergyStorage().getEnergyStored());
    }

    // ---- helpers ----

    /** Opens the controller, fits marker (a 1x2x1 zone at portal), tunneling module and key, and presses Set Point at 0,0,0. */
    static ItemStack setPoint(ModLoader.Loaded game, BlockPos core, BlockPos portal, ItemStack key) {
        open(game, core);
        put(game, 0, marker(game, portal, portal.m_7494_()));
        put(game, 2, new ItemStack(ModItems.MODULE_TUNNELING.get()));
        put(game, 1, key);
        press("Modules");
        press("Set Point");
        // Emptying slot 1 returns the key to the caller, carrying whatever Set Point wrote into
        // it.
        return put(game, 1, ItemStack.f_41583_);
    }

    static String last(ModLoader.Loaded game) {
        // Reads the newest chat line sent to the player; with no messages the index is -1 and get
        // throws.
        return game.player.messages.get(game.player.messages.size() - 1).getString();
    }

    static String text(String key) {
        // Builds a translatable component from key and renders it to a string, so it compares
        // directly with what last returns.
        return Component.m_237115_(key).getString();
    }

    /**
     * Reads a dust particle's colour by reflection, taking the first declared Vector3f field of
     * DustParticleOptions as the colour; if there is no such field, the test fails with
     * IllegalStateException.
     */
    static Vector3f colour(ParticleOptions particle) {
        for (Field f : DustParticleOptions.class.getDeclaredFields()) {
            if (f.getType() == Vector3f.class) {
                try {
                    f.setAccessible(true);
                    return (Vector3f) f.get(particle);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no colour in " + particle);
    }
}
