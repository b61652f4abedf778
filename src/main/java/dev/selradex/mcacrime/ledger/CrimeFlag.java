/*
 * Marks a case carries beside its crime type: an NPC offender, or an act caught while it happened.
 * A set of flags is kept in a case's context under "flags" as comma-separated lowercase ids.
 */
package dev.selradex.mcacrime.ledger;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/** A mark on a case. */
public enum CrimeFlag {
    /** The offender is not a player. */
    NPC_OFFENDER,
    /** A guard saw the act while it was happening. */
    CAUGHT_IN_ACT;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The stored form of a set, e.g. "npc_offender,caught_in_act". */
    public static String encode(Set<CrimeFlag> flags) {
        return flags.stream().map(CrimeFlag::id).collect(Collectors.joining(","));
    }

    /** Unknown or blank parts are skipped; null gives an empty set. */
    public static Set<CrimeFlag> decode(@Nullable String raw) {
        Set<CrimeFlag> flags = EnumSet.noneOf(CrimeFlag.class);
        if (raw == null) {
            return flags;
        }
        for (String part : raw.split(",")) {
            for (CrimeFlag flag : values()) {
                if (flag.id().equals(part.trim())) {
                    flags.add(flag);
                }
            }
        }
        return flags;
    }
}
