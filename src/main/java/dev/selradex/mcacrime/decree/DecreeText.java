/*
 * Turns decree data into displayable text. It builds Components for the menu (village label,
 * reason label, fine, names) and plain Strings for chronicle lines. Chronicle lines render
 * translatable templates with English fallbacks and flatten the village label with getString.
 */
package dev.selradex.mcacrime.decree;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.economy.Currencies;
import dev.selradex.mcacrime.enforcement.Jurisdictions;
import dev.selradex.mcacrime.util.TickFormat;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/** Presentation of a decree: names, the village, the reason, the fine. */
public final class DecreeText {

    private DecreeText() {
    }

    public static Component village(@Nullable MinecraftServer server, @Nullable CrimeCommunityKey community) {
        return Jurisdictions.label(server, community);
    }

    public static Component reason(DecreeReason reason) {
        return Component.translatable(reason.labelKey());
    }

    /** The fine, in the module's active currency. */
    public static Component fine(long amount) {
        return Currencies.active().format(amount);
    }

    /** Remaining time, clamped at zero. */
    public static String time(long remainingTicks) {
        // Negative remaining time, such as -40 ticks for an overdue decree, is shown as zero.
        return TickFormat.compact(Math.max(0L, remainingTicks));
    }

    /** A display name, with "?" for a missing or blank one. */
    public static Component name(String playerName) {
        return Component.literal(playerName == null || playerName.isBlank() ? "?" : playerName);
    }

    /** A chronicle line for an issued decree, written with plain names. */
    public static String chronicleIssued(MinecraftServer server, Decree decree) {
        // Every argument is a plain string: the reason uses its English fallback rather than a
        // translation, and the village label is flattened. getString then collapses the whole line
        // into one String.
        return Component.translatableWithFallback(
                "mcacrime.decree.chronicle.issued",
                "By decree of %s, %s is wanted in %s for %s.",
                decree.issuedByName(), decree.offenderName(),
                village(server, decree.community()).getString(),
                decree.reason().fallback()).getString();
    }

    public static String chronicleWithdrawn(MinecraftServer server, Decree decree, String by) {
        // by is inserted as given; the caller chooses the name that appears as the withdrawer.
        return Component.translatableWithFallback(
                "mcacrime.decree.chronicle.withdrawn",
                "%s withdrew the decree against %s in %s.",
                by, decree.offenderName(),
                village(server, decree.community()).getString()).getString();
    }
}
