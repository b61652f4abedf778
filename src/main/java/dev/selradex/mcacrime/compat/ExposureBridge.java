/*
 * Records once a server, on the first call to init, whether the Exposure integration is switched off
 * by config, missing, or present, and keeps the result as a status string that status() returns. When
 * Exposure is present, init registers the capture adapter and takes its answer as the status;
 * captured adds up the case-files captures were attached to, and status() reports that count. init
 * is synchronized and guarded by a flag, so every later call returns at once until release, at server
 * stop, takes the adapter's listener off the bus and clears the flag. The fields are
 * volatile or atomic, so status() can be read from any thread without taking the lock.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.compat.exposure.ExposureCaptureAdapter;

import java.util.concurrent.atomic.AtomicLong;

import net.neoforged.fml.ModList;

/**
 * Adapter for Exposure photographs.
 *
 * <p>When Exposure is present and its capture event can be hooked, server-verified captures are
 * attached to recent cases; otherwise this adapter logs it once, and photographs are attached to
 * cases as an item, not derived from the capture.</p>
 */
public final class ExposureBridge {

    public static final String MOD_ID = "exposure";

    private static volatile boolean initialised;
    /**
     * Stays at this text until init runs, so a status read before init reports that init has not
     * happened.
     */
    private static volatile String status = "not initialised";
    /** Case-files that verified captures were attached to since start. */
    private static final AtomicLong ATTACHED = new AtomicLong();

    private ExposureBridge() {}

    /** The status reported while Exposure is present. */
    public static final String UNVERIFIED =
            "unverified: no Exposure build for NeoForge 1.21.1 has been verified; photographs are attached as items (claims)";

    public static synchronized void init() {
        if (initialised) {
            return;
        }
        // The flag is set before any check, so even a "disabled by config" or "absent" result is
        // final until the server stops: changing the config later does not re-run the checks.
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
        try {
            status = ExposureCaptureAdapter.register();
            return;
        } catch (ReflectiveOperationException | LinkageError noCaptureEvent) {
            status = UNVERIFIED;
        }
        McaCrime.LOGGER.info("MCA: Crime - Exposure detected; its captures are not verified on NeoForge 1.21.1, so photographs can be attached to cases only as items.");
    }

    /** Ends what init started, as the server stops: the next start checks again. */
    public static synchronized void release() {
        // Only a "ready" status means the adapter's listener is on the bus.
        if (status.startsWith("ready")) {
            ExposureCaptureAdapter.unregister();
        }
        initialised = false;
    }

    public static String status() {
        long attached = ATTACHED.get();
        return attached == 0 ? status : status + "; captures attached to " + attached + " case-file(s)";
    }

    /** One capture was handled and attached to {@code attachedCount} case-files. */
    public static void captured(int attachedCount) {
        if (attachedCount > 0) {
            ATTACHED.addAndGet(attachedCount);
        }
    }

    private static boolean enabled() {
        try {
            return McaCrimeConfig.COMMON.exposureAdapter.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }
}
