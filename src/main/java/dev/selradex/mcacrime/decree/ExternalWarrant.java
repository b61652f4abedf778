/*
 * Holds one externally issued warrant and converts it to and from an NBT CompoundTag. The compact
 * constructor rejects a null authority or null ids and normalizes the other fields. load() goes
 * through that constructor, so a warrant read from NBT meets the same limits as a new one.
 */
package dev.selradex.mcacrime.decree;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * A warrant issued by an external authority for a custody-and-seizure operation, stored as NBT.
 */
public record ExternalWarrant(String authority, UUID warrant, UUID operation, UUID realm, UUID caseId,
                              String authorityName, String basis, long custodyTicks,
                              boolean seizureAllowed) {

    public ExternalWarrant {
        Objects.requireNonNull(authority, "authority");
        Objects.requireNonNull(warrant, "warrant");
        Objects.requireNonNull(operation, "operation");
        Objects.requireNonNull(realm, "realm");
        Objects.requireNonNull(caseId, "caseId");
        // Null becomes empty, and a name over 64 characters is cut to its first 64.
        authorityName = authorityName == null ? "" : authorityName.length() > 64
                ? authorityName.substring(0, 64) : authorityName;
        // The basis must be a short lowercase word; anything else falls back to "unpaid_taxes".
        basis = basis == null || !basis.matches("[a-z_]{1,32}") ? "unpaid_taxes" : basis;
        // Custody lasts at least one tick; 0 or a negative value becomes 1.
        custodyTicks = Math.max(1L, custodyTicks);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("authority", authority);
        tag.putUUID("warrant", warrant);
        tag.putUUID("operation", operation);
        tag.putUUID("realm", realm);
        // caseId is written under the key "case", which load() reads back.
        tag.putUUID("case", caseId);
        tag.putString("authorityName", authorityName);
        tag.putString("basis", basis);
        tag.putLong("custodyTicks", custodyTicks);
        tag.putBoolean("seizureAllowed", seizureAllowed);
        return tag;
    }

    public static @Nullable ExternalWarrant load(@Nullable CompoundTag tag) {
        // All four UUID keys must be present, or the whole tag is rejected. The string, long and
        // boolean fields fall back to the getters' defaults when missing.
        if (tag == null || tag.isEmpty() || !tag.hasUUID("warrant") || !tag.hasUUID("operation")
                || !tag.hasUUID("realm") || !tag.hasUUID("case")) {
            return null;
        }
        try {
            return new ExternalWarrant(tag.getString("authority"), tag.getUUID("warrant"),
                    tag.getUUID("operation"), tag.getUUID("realm"), tag.getUUID("case"),
                    tag.getString("authorityName"), tag.getString("basis"), tag.getLong("custodyTicks"),
                    tag.getBoolean("seizureAllowed"));
        } catch (RuntimeException malformed) {
            return null;
        }
    }
}
