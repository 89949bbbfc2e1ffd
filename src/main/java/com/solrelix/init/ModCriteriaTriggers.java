/*
 * Creates thirteen advancement criterion triggers, one per solrelix id, and hands each to
 * CriteriaTriggers as its static field is initialized. Nothing more is needed to register them:
 * calling the empty register method, or reading any field, initializes the class, which runs the
 * thirteen calls in declaration order. Each field keeps the object returned by that call.
 */
package com.solrelix.init;

import com.solrelix.advancement.AutonomousCycleTrigger;
import com.solrelix.advancement.BrewLingeringPotionTrigger;
import com.solrelix.advancement.ChorusFluidTrigger;
import com.solrelix.advancement.ExclusionZoneTrigger;
import com.solrelix.advancement.IllusionOfBypassTrigger;
import com.solrelix.advancement.InstabilityRiftTrigger;
import com.solrelix.advancement.MatrixMergedTrigger;
import com.solrelix.advancement.OverloadTrigger;
import com.solrelix.advancement.PlayerCriterionTrigger;
import com.solrelix.advancement.RedstoneIntegrationTrigger;
import com.solrelix.advancement.SeismicAnomalyTrigger;
import com.solrelix.advancement.SuspendedTransitTrigger;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.resources.ResourceLocation;

/**
 * This initialization has to happen before advancements are loaded, so that criteria naming these
 * ids can find their trigger.
 */
public class ModCriteriaTriggers {

    // --- ADVANCEMENT TRIGGERS ---
    // Each trigger is registered in CriteriaTriggers when this class is initialized.

    public static final MatrixMergedTrigger MATRIX_MERGED = CriteriaTriggers.m_10595_(
            new MatrixMergedTrigger(new ResourceLocation("solrelix", "matrix_merged"))
    );

    /**
     * Each ResourceLocation is the id that advancement JSON names as its trigger, e.g.
     * solrelix:redstone_integration; renaming it breaks every advancement that refers to the old
     * id.
     */
    public static final RedstoneIntegrationTrigger REDSTONE_INTEGRATION = CriteriaTriggers.m_10595_(
            new RedstoneIntegrationTrigger(new ResourceLocation("solrelix", "redstone_integration"))
    );

    public static final ExclusionZoneTrigger EXCLUSION_ZONE = CriteriaTriggers.m_10595_(
            new ExclusionZoneTrigger(new ResourceLocation("solrelix", "exclusion_zone"))
    );

    public static final SeismicAnomalyTrigger SEISMIC_ANOMALY = CriteriaTriggers.m_10595_(
            new SeismicAnomalyTrigger(new ResourceLocation("solrelix", "seismic_anomaly"))
    );

    public static final AutonomousCycleTrigger AUTONOMOUS_CYCLE = CriteriaTriggers.m_10595_(
            new AutonomousCycleTrigger(new ResourceLocation("solrelix", "autonomous_cycle"))
    );

    /**
     * The field name SUFFERED_OVERLOAD and the class OverloadTrigger differ; only the id
     * suffered_overload links this trigger to advancement data.
     */
    public static final OverloadTrigger SUFFERED_OVERLOAD = CriteriaTriggers.m_10595_(
            new OverloadTrigger(new ResourceLocation("solrelix", "suffered_overload"))
    );

    public static final InstabilityRiftTrigger INSTABILITY_RIFT = CriteriaTriggers.m_10595_(
            new InstabilityRiftTrigger(new ResourceLocation("solrelix", "instability_rift"))
    );

    public static final IllusionOfBypassTrigger ILLUSION_OF_BYPASS = CriteriaTriggers.m_10595_(
            new IllusionOfBypassTrigger(new ResourceLocation("solrelix", "illusion_of_bypass"))
    );

    public static final BrewLingeringPotionTrigger BREW_LINGERING_POTION = CriteriaTriggers.m_10595_(
            new BrewLingeringPotionTrigger(new ResourceLocation("solrelix", "brew_lingering_potion"))
    );

    public static final ChorusFluidTrigger CHORUS_FLUID_ANOMALY = CriteriaTriggers.m_10595_(
            new ChorusFluidTrigger(new ResourceLocation("solrelix", "chorus_fluid_anomaly"))
    );

    /**
     * CHASSIS_RITUAL and SINGPORT_RITUAL are two PlayerCriterionTrigger instances told apart only
     * by their ids, so each needs its own instance and registration.
     */
    public static final PlayerCriterionTrigger CHASSIS_RITUAL = CriteriaTriggers.m_10595_(
            new PlayerCriterionTrigger(new ResourceLocation("solrelix", "chassis_ritual"))
    );

    public static final PlayerCriterionTrigger SINGPORT_RITUAL = CriteriaTriggers.m_10595_(
            new PlayerCriterionTrigger(new ResourceLocation("solrelix", "singport_ritual"))
    );

    public static final SuspendedTransitTrigger SUSPENDED_TRANSIT = CriteriaTriggers.m_10595_(
            new SuspendedTransitTrigger(new ResourceLocation("solrelix", "suspended_transit"))
    );

    /**
     * Forces class loading so the public static finals above execute their
     * CriteriaTriggers registration calls.
     */
    public static void register() {
        // No body — the purpose is purely to trigger class initialization
        // so the static fields are assigned and the triggers are registered.
    }
}
