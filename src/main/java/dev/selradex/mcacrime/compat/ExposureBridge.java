/*
 * Records once, on the first call to init, whether the Exposure integration is switched off by
 * config, missing, or present, and keeps the result as a status string that status() returns. init
 * is synchronized and guarded by a flag, so every later call returns at once. Both fields are
 * volatile, so status() can be read from any thread without taking the lock.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;

import net.neoforged.fml.ModList;

/**
 * Stub adapter for Exposure photographs.
 *
 * <p>Provides the integration <em>point</em> without shipping a functional photo hook. When
 * Exposure is present this adapter logs it once, and photographs are attached to cases as an
 * item, not derived from the capture.</p>
 */
public final class ExposureBridge {

    public static final String MOD_ID = "exposure";

    private static volatile boolean initialised;
    /**
     * Stays at this text until init runs, so a status read before init reports that init has not
     * happened.
     */
    private static volatile String status = "not initialised";

    private ExposureBridge() {}

    /** The status reported while Exposure is present. */
    public static final String UNVERIFIED =
            "unverified: no Exposure build for NeoForge 1.21.1 has been verified; photographs are attached as items (claims)";

    public static synchronized void init() {
        if (initialised) {
            return;
        }
        // The flag is set before any check, so even a "disabled by config" or "absent" result is
        // final: changing the config later does not re-run the checks.
        initialised = true;
        if (!enabled()) {
            status = "disabled by config";
            return;
        }
        // ModList.get() is checked for null before isLoaded is called on it; a null mod list
        // counts as the mod being absent.
        if (ModList.get() == null || !ModList.get().isLoaded(MOD_ID)) {
            status = "absent";
            return;
        }
        status = UNVERIFIED;
        McaCrime.LOGGER.info("MCA: Crime - Exposure detected; its captures are not verified on NeoForge 1.21.1, so photographs can be attached to cases only as items.");
    }

    public static String status() {
        return status;
    }

    private static boolean enabled() {
        try {
            return McaCrimeConfig.COMMON.exposureAdapter.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }
}
