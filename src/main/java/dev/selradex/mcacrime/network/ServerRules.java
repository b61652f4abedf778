/*
 * Gathers rule values from three sources in a fixed order: per-world settings when a server is
 * given, the common config, and the status of the compatibility bridges. Booleans, integers and
 * numbers go through typed helpers that render them as text. Enum-like values and statuses are
 * stored directly, each with a named fallback. The assembled map then passes through bounded, so
 * the order of put calls in build is the order of the entries kept, and entries past the cap are
 * the ones lost.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.compat.CapitalsBridge;
import dev.selradex.mcacrime.compat.LocksReforgedBridge;
import dev.selradex.mcacrime.compat.McaQuestsBridge;
import dev.selradex.mcacrime.compat.ReputationBridge;
import dev.selradex.mcacrime.compat.TownsteadBridge;
import dev.selradex.mcacrime.config.CrimeWorldSettings;
import dev.selradex.mcacrime.evidence.EvidenceAdapters;
import dev.selradex.mcacrime.facility.JailProvisioning;
import dev.selradex.mcacrime.locks.LockInteractions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/**
 * Read-only summary of the effective server rules as string pairs, bounded in
 * entry count and text length. Values that cannot be read are left out or fall
 * back to a default.
 */
public final class ServerRules {
    /**
     * Limits applied by bounded: at most 96 entries, and each key and value at most 64 chars.
     */
    public static final int MAX_ENTRIES = 96;
    public static final int MAX_LENGTH = 64;

    private ServerRules() {
    }

    public static Map<String, String> build(@Nullable MinecraftServer server) {
        Map<String, String> out = new LinkedHashMap<>();
        // World settings are resolved only when a server is present. If resolving fails, ws is
        // null and every world-setting key below is omitted.
        CrimeWorldSettings ws = server == null ? null
                : safely(() -> CrimeWorldSettings.resolve(server), null);
        McaCrimeConfig.Common c = McaCrimeConfig.COMMON;
        if (ws != null) {
            put(out, "crime.detection", ws.crimeDetection());
            put(out, "crime.observations", ws.observations());
            put(out, "crime.pvp", ws.pvpCrime());
            put(out, "crime.reports", ws.playerReports());
            put(out, "crime.witness_for_heat", ws.requireWitnessForHeat());
            put(out, "npc.thieves", ws.thieves());
            put(out, "npc.mugging", ws.npcMugging());
            put(out, "npc.serious", ws.seriousNpcCrime());
            out.put("combat.thief_policy", ws.thiefCombatPolicy().name());
        }
        // common config values, each read inside safely()
        put(out, "npc.theft", () -> c.npcCrimeTheft.get());
        put(out, "npc.violence", () -> c.npcCrimeViolence.get());
        put(out, "npc.kidnapping", () -> c.npcCrimeKidnapping.get());
        put(out, "npc.lethal", () -> c.npcLethalAttacks.get());
        put(out, "npc.kidnap_players", () -> c.npcKidnapPlayers.get());
        put(out, "combat.outlaw_legal", () -> c.outlawCombatLegal.get());
        put(out, "restraints.self_application", () -> c.allowSelfApplication.get());
        putInt(out, "restraints.channel_ticks", () -> c.applicationChannelTicks.get());
        // This entry records how many gates are configured, not what they are.
        putInt(out, "restraints.vulnerability_gates", () -> c.vulnerabilityGates.get().size());
        putNumber(out, "transport.chain_length", () -> c.maxChainLength.get());
        putNumber(out, "transport.break_length", () -> c.overextensionLength.get());
        put(out, "transport.fence_anchors", () -> c.allowFenceAnchors.get());
        put(out, "transport.hook_anchors", () -> c.allowTripwireHookAnchors.get());
        putNumber(out, "detention.load_radius", () -> c.deviceLoadRadiusBlocks.get());
        putInt(out, "detention.breakout", () -> c.pilloryBreakoutTransitions.get());
        put(out, "detention.capital", () -> c.capitalPunishmentEnabled.get());
        put(out, "detention.guillotine", () -> c.guillotineEnabled.get());
        put(out, "detention.gallows", () -> c.gallowsEnabled.get());
        put(out, "detention.snare", () -> c.snareEnabled.get());
        put(out, "detention.unlawful_use", () -> c.allowUnlawfulDeviceUse.get());
        putInt(out, "locks.ring_capacity", () -> LockInteractions.maxKeysPerRing());
        // This read falls back to a fixed default string when unavailable instead of being
        // omitted, as guard.standing does below.
        out.put("locks.foreign_policy", safely(() -> c.foreignLockPolicy.get(), "REFUSE"));
        put(out, "locks.tampering_law", () -> c.lockTamperingLaw.get());
        put(out, "lockpicking.enabled", () -> c.enableLockpicking.get());
        put(out, "lockpicking.destructive", () -> c.lockpickDestructiveOutcome.get());
        put(out, "mask.enabled", () -> c.maskEnabled.get());
        put(out, "mask.defers_heat", () -> c.maskDefersHeat.get());
        put(out, "jail.build_cells", () -> c.buildHoldingCell.get());
        // Jail provisioning needs the server, so without one this key is absent entirely.
        if (server != null) {
            out.put("jail.provisioning", safely(() -> JailProvisioning.effective(server).name(),
                    "LEGACY_TEMPORARY"));
        }
        put(out, "guard.enabled", () -> c.guardServiceEnabled.get());
        out.put("guard.standing", safely(() -> c.guardRequiredStanding.get(), "NEUTRAL"));
        put(out, "evidence.enabled", () -> c.evidenceEnabled.get());
        // Each bridge status reads "unknown" when the bridge cannot be queried.
        out.put("compat.locks_reforged", safely(LocksReforgedBridge::status, "unknown"));
        out.put("compat.townstead", safely(() -> TownsteadBridge.installed() ? "installed" : "absent", "unknown"));
        out.put("compat.reputation", safely(ReputationBridge::status, "unknown"));
        out.put("compat.quests", safely(McaQuestsBridge::status, "unknown"));
        out.put("compat.capitals", safely(CapitalsBridge::status, "unknown"));
        out.put("compat.evidence", safely(() -> EvidenceAdapters.summary("evidence"), "unknown"));
        out.put("compat.exposure", safely(() -> EvidenceAdapters.summary("exposure"), "unknown"));
        return bounded(out);
    }

    /**
     * Copies entries in iteration order, skipping any with a null key or value, clipping both to
     * 64 chars, and stopping once 96 entries are kept. Because keys are clipped, two keys sharing
     * their first 64 chars collapse into one entry and the later value wins. That overwrite adds
     * no entry, so the cap counts distinct clipped keys.
     */
    public static Map<String, String> bounded(Map<String, String> map) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (out.size() >= MAX_ENTRIES) {
                break;
            }
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            out.put(clip(e.getKey()), clip(e.getValue()));
        }
        return out;
    }

    private static String clip(String s) {
        return s.length() > MAX_LENGTH ? s.substring(0, MAX_LENGTH) : s;
    }

    /**
     * Used for world-setting values, which are read directly rather than through safely.
     */
    private static void put(Map<String, String> out, String key, boolean value) {
        out.put(key, Boolean.toString(value));
    }

    /**
     * Omits the key when the read throws or returns null, so a missing config value leaves no
     * entry rather than a placeholder.
     */
    private static void put(Map<String, String> out, String key, Supplier<Boolean> value) {
        Boolean read = safely(value, null);
        if (read != null) {
            out.put(key, read.toString());
        }
    }

    private static void putInt(Map<String, String> out, String key, Supplier<Integer> value) {
        Integer read = safely(value, null);
        if (read != null) {
            out.put(key, read.toString());
        }
    }

    private static void putNumber(Map<String, String> out, String key, Supplier<? extends Number> value) {
        Number read = safely(value, null);
        if (read != null) {
            double d = read.doubleValue();
            // Whole values print without a decimal point and others with one rounded decimal, so
            // 8.0 becomes "8" and 3.14 becomes "3.1". Locale.ROOT keeps the separator a point
            // whatever the default locale is.
            out.put(key, d == Math.rint(d) ? Long.toString((long) d)
                    : String.format(Locale.ROOT, "%.1f", d));
        }
    }

    /**
     * Turns any runtime exception or linkage failure, such as a class that cannot be loaded, into
     * the fallback, and treats a null result the same way.
     */
    private static <T> T safely(Supplier<T> read, T fallback) {
        try {
            T value = read.get();
            return value == null ? fallback : value;
        } catch (RuntimeException | LinkageError notAvailable) {
            return fallback;
        }
    }
}
