/*
 * Holds the single process-wide Capitals adapter in static volatile fields and routes every
 * Capitals query through it. bind() checks the mod list and the config, then loads the adapter
 * reflectively and records its State and a status string. release(), reload() and installForTest()
 * reset or replace that state under the same class lock. Each public wrapper reads ops once into a
 * local and checks its inputs and the capability it needs through has() or decreesReady(). It then
 * turns any Throwable from the adapter into a failed result, so callers get a CapitalsQueryResult
 * instead of an exception.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Soft-dependency anchor for MCA Capitals.
 *
 * <p>Capitals is optional. While absent, royal decrees are switched off and
 * the rest of MCA Crime is untouched. When present, every interaction goes
 * through a reflective adapter loaded by name.
 */
public final class CapitalsBridge {

    /** The only mod id the adapter is written against. */
    public static final String MOD_ID = "mcacapitals";

    /** Capabilities royal decrees are built on. Decrees run only when all are bound. */
    public static final Set<CapitalsCapability> DECREE_CAPABILITIES = Set.of(
            CapitalsCapability.REGISTRY,
            CapitalsCapability.AUTHORITY,
            CapitalsCapability.TITLES);

    /** Adapter, loaded by name so its class is never linked unless Capitals is present. */
    private static final String IMPLEMENTATION =
            "dev.selradex.mcacrime.compat.capitals.ReflectiveCapitalsBridge";

    /**
     * Null until a successful bind or a test install; wrappers copy it into a local once, so a
     * concurrent release() cannot null it between the check and the call.
     */
    private static volatile Ops ops;
    /**
     * Set at the start of bind() whatever the outcome, so an absent or failed probe is not
     * repeated until release() clears it.
     */
    private static volatile boolean bound;

    /** What {@link #bind()} managed to do. */
    public enum State {
        /** Capitals is not installed. */
        ABSENT,
        /** Capitals is installed but {@code [capitals] enabled} is {@code false}. */
        OFF,
        /** Capitals is installed but the adapter could not start; the mod keeps running. */
        DISABLED,
        /** Capitals is installed and only some capabilities bound. */
        PARTIAL,
        /** Capitals is installed and every capability bound. */
        FULL
    }

    /** The adapter's contract. Declared here so a test adapter can be injected. */
    public interface Ops {
        /**
         * The adapter's own outcome; bind() copies it into the bridge's state, and log() picks its
         * message from it.
         */
        State state();

        /**
         * has() and decreesReady() test membership in this set on every call rather than caching
         * it.
         */
        Set<CapitalsCapability> capabilities();

        String detectedVersion();

        /**
         * These names appear in the PARTIAL and nothing-bound log lines and in the diagnostics
         * report.
         */
        List<String> unresolvedMembers();

        /** The capital seated in {@code villageId}, or none. */
        CapitalsQueryResult<CapitalView> capitalAt(ServerLevel level, int villageId);

        /** Whether Capitals has any capital registered at all. */
        CapitalsQueryResult<Boolean> anyCapitals();

        /** {@code player}'s resolved standing inside {@code capitalId}. */
        CapitalsQueryResult<CapitalStanding> standing(
                ServerLevel level, int villageId, UUID capitalId, UUID player);

        /** The Hand, Commander, Master of Laws and Herald of {@code capitalId}. */
        CapitalsQueryResult<CapitalCourtView> court(
                ServerLevel level, int villageId, UUID capitalId);

        /** Whether {@code villager} is a royal-guard member of {@code capitalId}. */
        CapitalsQueryResult<Boolean> royalGuard(
                ServerLevel level, int villageId, UUID capitalId, UUID villager);

        /** Appends one line to {@code capitalId}'s chronicle, with or without the herald. */
        CapitalsQueryResult<Boolean> chronicle(
                ServerLevel level, int villageId, UUID capitalId, String entry, boolean herald);

        /** Whether Capitals itself holds a warrant against {@code player} in this capital. */
        CapitalsQueryResult<Boolean> playerWarrant(
                ServerLevel level, int villageId, UUID capitalId, UUID player);
    }

    /**
     * Starts as ABSENT; bind() and release() set it on every path they take.
     */
    private static volatile State state = State.ABSENT;
    private static volatile String status = "not initialised";
    /**
     * True only while a test adapter is installed; it lets has() and decreesReady() skip the
     * config switch.
     */
    private static volatile boolean testInstalled;

    private CapitalsBridge() {
    }

    /**
     * Probes for Capitals and, when present, binds the adapter. Never throws: a
     * failed bind leaves no capability bound and the mod functional.
     */
    public static synchronized void bind() {
        // Repeated calls do nothing until release() clears bound, which is how reload() forces a
        // fresh probe.
        if (bound) {
            return;
        }
        // Marked before probing, so an ABSENT, OFF or DISABLED outcome also counts as bound and is
        // not retried.
        bound = true;

        if (!installed()) {
            state = State.ABSENT;
            status = "not installed";
            return;
        }
        // The config is checked only after installation, so a missing mod reports ABSENT even when
        // the switch is off.
        if (!integrationEnabled()) {
            state = State.OFF;
            status = "disabled by config";
            McaCrime.LOGGER.info("MCA: Crime — MCA Capitals is installed but [capitals] enabled is false; royal decrees are off and nothing is read from Capitals.");
            return;
        }
        try {
            // Loading by name means the adapter class is resolved only here, after installed() has
            // returned true.
            Object candidate = Class.forName(IMPLEMENTATION)
                    .getDeclaredConstructor().newInstance();
            // A loaded object that does not implement Ops is not stored, and the bridge reports
            // DISABLED.
            if (!(candidate instanceof Ops implementation)) {
                state = State.DISABLED;
                status = "adapter did not install";
                McaCrime.LOGGER.error("MCA: Crime — the MCA Capitals adapter loaded but did not implement the bridge; royal decrees are off and the rest of the mod is unaffected.");
                return;
            }
            ops = implementation;
            // The state comes from the adapter itself; the status then reads, for example,
            // "partial (2 capability/ies)".
            state = implementation.state();
            status = implementation.state().name().toLowerCase(java.util.Locale.ROOT)
                    + " (" + implementation.capabilities().size() + " capability/ies)";
            log(implementation);
        } catch (Throwable t) {
            ops = null;
            state = State.DISABLED;
            status = "failed: " + t.getClass().getSimpleName();
            McaCrime.LOGGER.error("MCA: Crime — MCA Capitals is installed but the integration could not start; royal decrees are off and the rest of the mod is unaffected.", t);
        }
    }

    private static void log(Ops implementation) {
        // Any state other than PARTIAL or FULL, including ABSENT, OFF or DISABLED reported by the
        // adapter, takes the default warning.
        switch (implementation.state()) {
            // A PARTIAL bind can still run decrees when REGISTRY, AUTHORITY and TITLES are all
            // among the bound capabilities, and the message says which case applies.
            case PARTIAL -> McaCrime.LOGGER.warn(
                    "MCA: Crime — MCA Capitals {} detected, but only {} capability/ies bound; royal decrees {}. Run /crime debug capitals. Unbound member(s): {}",
                    implementation.detectedVersion(),
                    implementation.capabilities().size(),
                    implementation.capabilities().containsAll(DECREE_CAPABILITIES)
                            ? "still work" : "are off",
                    implementation.unresolvedMembers());
            case FULL -> McaCrime.LOGGER.info(
                    "MCA: Crime — MCA Capitals {} detected; all {} capabilities bound.",
                    implementation.detectedVersion(),
                    implementation.capabilities().size());
            default -> McaCrime.LOGGER.warn(
                    "MCA: Crime — MCA Capitals {} is installed but nothing could be bound. "
                            + "The usual cause is a Capitals build this MCA: Crime does not know; "
                            + "royal decrees are off. Unbound member(s): {}",
                    implementation.detectedVersion(),
                    implementation.unresolvedMembers());
        }
    }

    /** Drops the adapter. The next {@link #bind()} probes afresh. */
    public static synchronized void release() {
        // Clearing bound lets the next bind() probe again; testInstalled is cleared too, so a
        // removed test adapter stops bypassing the config switch.
        ops = null;
        bound = false;
        testInstalled = false;
        state = State.ABSENT;
        status = "not initialised";
    }

    /** Re-probes Capitals and rebinds the adapter. */
    public static synchronized void reload() {
        // No other synchronized bridge method can run between release() and bind(). The
        // unsynchronized wrappers may briefly see ops as null, and during that window they report
        // missing.
        release();
        bind();
    }

    /** Injects a test adapter without touching Capitals; {@code null} removes it. */
    public static synchronized void installForTest(@Nullable Ops implementation) {
        // A non-null adapter also sets bound, so a later bind() returns at once and never replaces
        // the test adapter with the real one.
        ops = implementation;
        bound = implementation != null;
        testInstalled = implementation != null;
        // Passing null leaves exactly the state that release() produces.
        state = implementation == null ? State.ABSENT : implementation.state();
        status = implementation == null ? "not initialised" : "test";
    }

    /** {@code true} when the {@code mcacapitals} mod is present. */
    public static boolean installed() {
        // Any Throwable from the mod list, like a null list, counts as not installed.
        try {
            ModList list = ModList.get();
            return list != null && list.isLoaded(MOD_ID);
        } catch (Throwable t) {
            return false;
        }
    }

    /** {@code true} when {@code [capitals] enabled} is on. */
    public static boolean integrationEnabled() {
        try {
            // Read on every call, so has() and decreesReady() see a config change without a
            // rebind; bind() itself checks it only once.
            return McaCrimeConfig.COMMON.capitalsEnabled.get();
        } catch (Throwable t) {
            // Config not loaded yet.
            return false;
        }
    }

    /** The outcome of binding. Never {@code null}. */
    public static State state() {
        return state;
    }

    /** A one-line, human-readable summary of the binding outcome. */
    public static String status() {
        return status;
    }

    /** The detected Capitals version, or the empty string when no adapter is bound. */
    public static String detectedVersion() {
        Ops current = ops;
        return current == null ? "" : current.detectedVersion();
    }

    /** Members that did not resolve. */
    public static List<String> unresolvedMembers() {
        Ops current = ops;
        // Returns an empty immutable list rather than null when nothing is bound.
        return current == null ? List.of() : current.unresolvedMembers();
    }

    /** The capabilities currently bound. */
    public static Set<CapitalsCapability> capabilities() {
        Ops current = ops;
        // Returns an empty set when nothing is bound, so callers can call contains() without a
        // null check.
        return current == null ? Set.of() : current.capabilities();
    }

    /** {@code true} when {@code capability} is bound and the integration is on. */
    public static boolean has(@Nullable CapitalsCapability capability) {
        Ops current = ops;
        // All four conditions must hold: a null capability, no adapter, the switch off with no
        // test adapter, or an unbound capability each give false.
        return capability != null
                && current != null
                && integrationEnabledOrTest()
                && current.capabilities().contains(capability);
    }

    /** {@code true} when every decree-critical capability is bound and the integration is on. */
    public static boolean decreesReady() {
        Ops current = ops;
        // Needs REGISTRY, AUTHORITY and TITLES together; for example, an adapter bound to REGISTRY
        // and TITLES only returns false here.
        return current != null
                && integrationEnabledOrTest()
                && current.capabilities().containsAll(DECREE_CAPABILITIES);
    }

    /** The decree-critical capabilities that are missing, for diagnostics. */
    public static Set<CapitalsCapability> missingForDecrees() {
        // Each decree capability is tested through has(), so when the integration is off or no
        // adapter is bound, all three are reported missing.
        EnumSet<CapitalsCapability> missing = EnumSet.noneOf(CapitalsCapability.class);
        for (CapitalsCapability capability : DECREE_CAPABILITIES) {
            if (!has(capability)) {
                missing.add(capability);
            }
        }
        return missing;
    }

    /** A forced test adapter counts as enabled even when {@code [capitals] enabled} is off. */
    private static boolean integrationEnabledOrTest() {
        return testInstalled || integrationEnabled();
    }

    // --- capability wrappers ------------------------------------------------
    //
    // Every wrapper reports "missing" rather than throwing, and guards the call
    // itself: a method the Capitals build lacks surfaces as LinkageError, not a
    // checked exception.

    /** The capital seated in {@code villageId}. */
    public static CapitalsQueryResult<CapitalView> capitalAt(
            @Nullable ServerLevel level, int villageId) {
        Ops current = ops;
        // A null level, a negative villageId, no adapter and an unbound REGISTRY all produce
        // missing(REGISTRY) without calling the adapter.
        if (current == null || level == null || villageId < 0
                || !has(CapitalsCapability.REGISTRY)) {
            return CapitalsQueryResult.missing(CapitalsCapability.REGISTRY);
        }
        try {
            return current.capitalAt(level, villageId);
        } catch (Throwable t) {
            // The result carries only the simple class name, for example NoSuchMethodError; the
            // stack trace is not logged here.
            return CapitalsQueryResult.failed(t.getClass().getSimpleName());
        }
    }

    /** Whether Capitals has any capital registered. */
    public static CapitalsQueryResult<Boolean> anyCapitals() {
        Ops current = ops;
        if (current == null || !has(CapitalsCapability.REGISTRY)) {
            return CapitalsQueryResult.missing(CapitalsCapability.REGISTRY);
        }
        try {
            return current.anyCapitals();
        } catch (Throwable t) {
            return CapitalsQueryResult.failed(t.getClass().getSimpleName());
        }
    }

    /** {@code player}'s rank and noble titles; needs every decree-critical capability. */
    public static CapitalsQueryResult<CapitalStanding> standing(
            @Nullable ServerLevel level, int villageId, @Nullable UUID capitalId,
            @Nullable UUID player) {
        Ops current = ops;
        // Unlike the other wrappers, this one requires decreesReady(), meaning all three decree
        // capabilities plus the config switch, and it reports unavailable rather than missing.
        if (current == null || level == null || capitalId == null || player == null
                || !decreesReady()) {
            return CapitalsQueryResult.unavailable("standing cannot be read");
        }
        try {
            return current.standing(level, villageId, capitalId, player);
        } catch (Throwable t) {
            return CapitalsQueryResult.failed(t.getClass().getSimpleName());
        }
    }

    /** The court of {@code capitalId}. */
    public static CapitalsQueryResult<CapitalCourtView> court(
            @Nullable ServerLevel level, int villageId, @Nullable UUID capitalId) {
        Ops current = ops;
        // COURT guards both court() and royalGuard(), so an unbound COURT blocks both.
        if (current == null || level == null || capitalId == null
                || !has(CapitalsCapability.COURT)) {
            return CapitalsQueryResult.missing(CapitalsCapability.COURT);
        }
        try {
            return current.court(level, villageId, capitalId);
        } catch (Throwable t) {
            return CapitalsQueryResult.failed(t.getClass().getSimpleName());
        }
    }

    /** Whether {@code villager} is a royal-guard member of {@code capitalId}. */
    public static CapitalsQueryResult<Boolean> royalGuard(
            @Nullable ServerLevel level, int villageId, @Nullable UUID capitalId,
            @Nullable UUID villager) {
        Ops current = ops;
        if (current == null || level == null || capitalId == null || villager == null
                || !has(CapitalsCapability.COURT)) {
            return CapitalsQueryResult.missing(CapitalsCapability.COURT);
        }
        try {
            return current.royalGuard(level, villageId, capitalId, villager);
        } catch (Throwable t) {
            return CapitalsQueryResult.failed(t.getClass().getSimpleName());
        }
    }

    /** Appends one non-blank line to {@code capitalId}'s chronicle, with or without the herald. */
    public static CapitalsQueryResult<Boolean> chronicle(
            @Nullable ServerLevel level, int villageId, @Nullable UUID capitalId,
            @Nullable String entry, boolean herald) {
        Ops current = ops;
        // A null or blank entry gives missing(CHRONICLE), the same result as an unbound
        // capability, and never reaches the adapter.
        if (current == null || level == null || capitalId == null || entry == null
                || entry.isBlank() || !has(CapitalsCapability.CHRONICLE)) {
            return CapitalsQueryResult.missing(CapitalsCapability.CHRONICLE);
        }
        try {
            // herald is passed through unchanged, and its effect is left to the adapter.
            return current.chronicle(level, villageId, capitalId, entry, herald);
        } catch (Throwable t) {
            return CapitalsQueryResult.failed(t.getClass().getSimpleName());
        }
    }

    /** Whether Capitals holds a warrant naming {@code player} in this capital. */
    public static CapitalsQueryResult<Boolean> playerWarrant(
            @Nullable ServerLevel level, int villageId, @Nullable UUID capitalId,
            @Nullable UUID player) {
        Ops current = ops;
        // PLAYER_WARRANTS is not part of DECREE_CAPABILITIES, so this can report missing while
        // decreesReady() is true.
        if (current == null || level == null || capitalId == null || player == null
                || !has(CapitalsCapability.PLAYER_WARRANTS)) {
            return CapitalsQueryResult.missing(CapitalsCapability.PLAYER_WARRANTS);
        }
        try {
            return current.playerWarrant(level, villageId, capitalId, player);
        } catch (Throwable t) {
            return CapitalsQueryResult.failed(t.getClass().getSimpleName());
        }
    }
}
