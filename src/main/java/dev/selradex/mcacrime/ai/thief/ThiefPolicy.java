/*
 * Bundles the thresholds that the thief logic reads into one immutable record, built per server by
 * resolve. Most values are read from the common config at call time, the mug cooldown comes from
 * per-world settings, and the wealth saturation is derived from the currency steal cap. Because
 * nothing is cached, a caller sees config changes only by calling resolve again.
 */
package dev.selradex.mcacrime.ai.thief;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.config.CrimeWorldSettings;

import net.minecraft.server.MinecraftServer;

/**
 * Configuration-driven thresholds the thief ladder consumes. Resolved from the
 * COMMON config.
 *
 * <p>{@code wealthSaturation} is the cap used to normalize target wealth: for
 * {@code thiefMaxCurrencySteal = 16} it's 32.0.
 */
public record ThiefPolicy(
        int    mugDurationTicks,
        int    mugCooldownTicks,           // resolved per world via CrimeWorldSettings
        int    scanIntervalTicks,
        double targetSearchRadius,
        double guardAvoidRadius,
        double guardHardAbortRadius,
        double guardRiskAbortThreshold,
        double wealthSaturation
) {

    /** Compact constructor — defends against NaN / non-positive saturation leaking from config miswrites. */
    public ThiefPolicy {
        // Every construction path, including the 7-arg constructor and resolve, passes through
        // this check, so the stored saturation is always a finite positive number. NaN, infinity,
        // zero or a negative value all become 32.0.
        if (!Double.isFinite(wealthSaturation) || wealthSaturation <= 0.0) {
            wealthSaturation = 32.0;
        }
    }

    /**
     * 7-arg constructor — defaults wealthSaturation to
     * 32.0 (equivalent to {@code thiefMaxCurrencySteal = 16}).
     */
    public ThiefPolicy(int mugDurationTicks, int mugCooldownTicks, int scanIntervalTicks,
                       double targetSearchRadius, double guardAvoidRadius,
                       double guardHardAbortRadius, double guardRiskAbortThreshold) {
        // Delegates to the canonical constructor, so the 32.0 default also goes through the
        // compact constructor's check.
        this(mugDurationTicks, mugCooldownTicks, scanIntervalTicks,
                targetSearchRadius, guardAvoidRadius, guardHardAbortRadius,
                guardRiskAbortThreshold, 32.0);
    }

    /**
     * Resolves the policy for a given world. The {@code mugCooldownTicks} field
     * comes from {@link dev.selradex.mcacrime.config.CrimeWorldSettings CrimeWorldSettings};
     * other fields are read from the global config.
     */
    public static ThiefPolicy resolve(MinecraftServer server) {
        // The saturation line works out as follows: a steal cap of 40 gives max(32.0, 80.0) =
        // 80.0, and a cap of 10 gives max(32.0, 20.0) = 32.0. Any cap of 16 or below hits the
        // floor.
        McaCrimeConfig.Common c = McaCrimeConfig.COMMON;
        // Saturation = twice the currency steal cap, with a floor of 32.0.
        double saturation = Math.max(32.0, c.thiefMaxCurrencySteal.get() * 2.0);
        // The arguments are positional and several share a type, so they must follow the record's
        // component order. Swapping two radii would still compile.
        return new ThiefPolicy(
                c.thiefMugDurationTicks.get(),
                CrimeWorldSettings.resolve(server).thiefMugCooldownTicks(),
                c.thiefScanIntervalTicks.get(),
                c.thiefTargetSearchRadius.get(),
                c.thiefGuardAvoidRadius.get(),
                c.thiefGuardHardAbortRadius.get(),
                c.thiefGuardRiskAbortThreshold.get(),
                saturation
        );
    }
}
