package dev.selradex.mcacrime.facility;

import net.minecraft.server.MinecraftServer;

/**
 * Where {@code JAIL}-destined sentences are held. This is site policy, saved with the world.
 *
 * <p>The stored policy is the desired behaviour for new arrests; the effective behaviour is
 * computed by {@link PermanentJails#policy}.
 */
public enum JailProvisioning {

    /** Temporary holds only. */
    LEGACY_TEMPORARY,
    /** Imprison permanently when cells exist; fall back to a temporary hold otherwise. The default. */
    PREFER_PERMANENT,
    /** Never fall back to a temporary hold. */
    PERMANENT_ONLY;

    /** The effective behaviour for a server, see {@link PermanentJails#policy}. */
    public static JailProvisioning effective(MinecraftServer server) {
        return PermanentJails.policy(server);
    }

    /** Parse a stored name; unknown or missing data degrades to the legacy behaviour. */
    public static JailProvisioning parse(String raw) {
        if (raw != null) {
            for (JailProvisioning value : values()) {
                // Matching ignores case and surrounding whitespace, so " prefer_permanent "
                // parses.
                if (value.name().equalsIgnoreCase(raw.trim())) {
                    return value;
                }
            }
        }
        // Null or unmatched input falls to LEGACY_TEMPORARY, not to the PREFER_PERMANENT default.
        return LEGACY_TEMPORARY;
    }
}
