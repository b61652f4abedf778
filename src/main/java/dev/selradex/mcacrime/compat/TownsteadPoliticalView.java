/*
 * Holds one settlement's political standing, with the canonical constructor replacing null parts
 * by empty values so callers never null-check them. The offices map is copied into an immutable
 * map. externallyGoverned() and describe() read only these normalised fields.
 */
package dev.selradex.mcacrime.compat;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * A settlement's political standing as read from Townstead. Null components
 * are normalised to empty values.
 */
public record TownsteadPoliticalView(
        /** The settlement's faction id. */
        ResourceLocation faction,
        /** The faction's display name; empty when none. */
        String factionName,
        /** The faction's status label; empty when none. */
        String status,
        /** The governance form, when present. */
        Optional<ResourceLocation> form,
        /** The head of the settlement, when present. */
        Optional<UUID> head,
        /** Office holders per office id. */
        Map<ResourceLocation, List<UUID>> offices,
        /** Id of an external provider supplying this governance; blank ids count as none. */
        Optional<String> provider
) {
    /**
     * Faction is left as given; only the other components are normalised.
     */
    public TownsteadPoliticalView {
        factionName = factionName == null ? "" : factionName;
        status = status == null ? "" : status;
        form = form == null ? Optional.empty() : form;
        head = head == null ? Optional.empty() : head;
        // Map.copyOf gives an unmodifiable shallow copy: later changes to the caller's map are not
        // seen, but the holder lists inside are the same objects. It throws on null keys or
        // values.
        offices = offices == null ? Map.of() : Map.copyOf(offices);
        // A blank provider id such as "  " becomes empty, so externallyGoverned() reports false
        // for it.
        provider = provider == null ? Optional.empty() : provider.filter(p -> !p.isBlank());
    }

    /** Whether an external provider supplies this governance. */
    public boolean externallyGoverned() {
        return provider.isPresent();
    }

    /** One-line diagnostic description. */
    public String describe() {
        // Shows the display name with the id in parentheses when a name exists, otherwise just the
        // id. Optional parts are added only when present.
        return "faction: " + (factionName.isEmpty() ? faction.toString() : factionName + " (" + faction + ")")
                + (status.isEmpty() ? "" : ", " + status)
                + form.map(f -> ", governed as " + f).orElse("")
                + head.map(h -> ", head " + h).orElse("")
                + ", offices " + offices.size()
                + provider.map(p -> ", governed by " + p).orElse("");
    }
}
