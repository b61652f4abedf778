/*
 * Builds the text lines shown for the Capitals integration, reading everything from CapitalsBridge
 * and the config rather than keeping any state of its own. summary() reports installation, the
 * binding of each capability, decree readiness and unresolved members. decreeState() names the
 * first reason decrees are not ready. here() finds the nearest MCA village around a position and
 * reports whether it is a capital and who rules it. Config reads are wrapped, so an unloaded
 * config yields false or zero instead of an exception.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.enforcement.Jurisdictions;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Plain-text report on the MCA Capitals integration.
 */
public final class CapitalsDiagnostics {

    /**
     * Caps the member names listed; the full count is printed first, so 10 unresolved members show
     * the count 10 followed by six names.
     */
    private static final int MAX_UNRESOLVED_LINES = 6;

    private CapitalsDiagnostics() {
    }

    /** The capability section followed by the decrees' own readiness. */
    public static List<String> summary() {
        List<String> lines = new ArrayList<>();

        boolean installed = CapitalsBridge.installed();
        // The version is shown only when Capitals is installed; an empty detectedVersion, as when
        // no adapter is bound, prints as unknown.
        lines.add("MCA Capitals: installed=" + installed
                + (installed ? " version=" + blankAsUnknown(CapitalsBridge.detectedVersion()) : "")
                + " enabled=" + CapitalsBridge.integrationEnabled()
                + " state=" + CapitalsBridge.status());
        // When Capitals is absent, the report stops after one explanatory line and lists no
        // capabilities.
        if (!installed) {
            lines.add("  not installed: royal decrees are unavailable and nothing else changes.");
            return lines;
        }

        for (CapitalsCapability capability : CapitalsCapability.values()) {
            lines.add("  " + capability.id() + ": " + (CapitalsBridge.has(capability) ? "bound" : "unavailable")
                    + " - " + capability.description());
        }
        lines.add("  royal decrees: " + decreeState());

        List<String> unresolved = CapitalsBridge.unresolvedMembers();
        if (!unresolved.isEmpty()) {
            lines.add("  unbound member(s): " + unresolved.size());
            unresolved.stream().limit(MAX_UNRESOLVED_LINES)
                    .forEach(member -> lines.add("    " + member));
        }
        return lines;
    }

    /** The state of the decree feature alone, as a short description. */
    public static String decreeState() {
        // Checks run from the broadest cause to the narrowest, so only the first failing reason is
        // reported; for example, a disabled integration hides any missing capabilities.
        if (!CapitalsBridge.installed()) {
            return "unavailable (MCA Capitals is not installed)";
        }
        if (!CapitalsBridge.integrationEnabled()) {
            return "off ([capitals] enabled is false)";
        }
        // decreesReady() does not read the decrees switch, so it is checked here separately.
        if (!decreesSwitch()) {
            return "off ([capitals.decrees] enabled is false)";
        }
        if (!CapitalsBridge.decreesReady()) {
            List<String> missing = new ArrayList<>();
            CapitalsBridge.missingForDecrees().forEach(capability -> missing.add(capability.id()));
            return "degraded (missing capability: " + String.join(", ", missing) + ")";
        }
        return "ready";
    }

    /**
     * An unreadable config counts as decrees off.
     */
    private static boolean decreesSwitch() {
        try {
            return McaCrimeConfig.COMMON.decreesEnabled.get();
        } catch (Throwable t) {
            return false;
        }
    }

    /** What the surrounding district is, and whether it is a Capitals capital. */
    public static List<String> here(@Nullable ServerLevel level,
                                    @Nullable BlockPos pos) {
        List<String> lines = new ArrayList<>();
        if (level == null || pos == null) {
            return lines;
        }
        // A radius of 0, used when the config cannot be read, is passed through unchanged; what it
        // finds depends on McaHandles.
        OptionalInt village = McaHandles.nearestVillageId(level, pos, communityRadius());
        if (village.isEmpty()) {
            lines.add("  here: no MCA village");
            return lines;
        }
        // The key may be null when CrimeCommunityKey.of yields nothing, and it is passed to
        // Jurisdictions.label either way.
        CrimeCommunityKey community =
                CrimeCommunityKey
                        .of(level.dimension(), village.getAsInt()).orElse(null);
        String label = Jurisdictions.label(level, community).getString();

        CapitalsQueryResult<CapitalView> capital =
                CapitalsBridge.capitalAt(level, village.getAsInt());
        // Any result other than Available, whether missing, failed or unavailable, is shown
        // through its own describe() text.
        if (capital instanceof CapitalsQueryResult.Available<CapitalView> available) {
            CapitalView view = available.value();
            String ruler = view.playerSovereignId() == null
                    ? "no player on the throne"
                    : "player " + playerName(level, view) + " rules";
            lines.add("  here: " + label + " is a capital (state " + view.state() + "), " + ruler);
        } else {
            lines.add("  here: " + label + " - capital " + capital.describe());
        }
        return lines;
    }

    private static String playerName(ServerLevel level, CapitalView view) {
        // Only online players are found, so an offline sovereign prints as (offline) rather than
        // by UUID.
        ServerPlayer player = level.getServer()
                .getPlayerList().getPlayer(view.playerSovereignId());
        return player == null ? "(offline)" : player.getGameProfile().getName();
    }

    private static int communityRadius() {
        try {
            return McaCrimeConfig.COMMON.communitySearchRadius.get();
        } catch (Throwable t) {
            return 0;
        }
    }

    private static String blankAsUnknown(String value) {
        return value == null || value.isBlank() ? "unknown" : value;
    }
}
