/*
 * Carries a snapshot of one resident as last observed, whether or not the entity is loaded. The
 * compact constructor replaces null name, village, profession and levels with empty values so
 * describe() and callers can use them directly.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * The most recently observed resident record, including residents that are not
 * currently loaded. Null components are normalised to empty values.
 */
public record TownsteadResidentView(
        UUID uuid,
        String name,
        /** The resident's community, in MCA Crime community terms. */
        Optional<CrimeCommunityKey> village,
        String professionId,
        int professionTier,
        /** Need readings by need id. */
        Map<String, TownsteadNeedReading> levels,
        /** Whether the resident was collapsed when last observed. */
        boolean collapsed,
        /** Whether the entity was loaded when this record was sampled. */
        boolean loaded,
        long lastSeenGameTime,
        long lastSeenWorldDay,
        boolean alive
) {
    /**
     * uuid is not normalised; describe() falls back to it when the name is empty.
     */
    public TownsteadResidentView {
        name = name == null ? "" : name;
        village = village == null ? Optional.empty() : village;
        professionId = professionId == null ? "" : professionId;
        // The levels map is copied into an unmodifiable map, so later changes to the caller's map
        // are not reflected. Map.copyOf rejects null keys or values.
        levels = levels == null ? Map.of() : Map.copyOf(levels);
    }

    /** One-line diagnostic description. */
    public String describe() {
        // The day shown is lastSeenWorldDay; lastSeenGameTime is not part of the description.
        return "resident record: " + (name.isEmpty() ? uuid.toString() : name)
                + village.map(v -> " of " + v.asString()).orElse("")
                + (loaded ? ", loaded" : ", unloaded")
                + (alive ? "" : ", dead")
                + (collapsed ? ", collapsed when last seen" : "")
                + ", last seen day " + lastSeenWorldDay;
    }
}
