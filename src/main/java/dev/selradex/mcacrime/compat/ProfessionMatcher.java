/*
 * Decides whether a profession id names an expected profession by comparing lowercased text in one
 * of three modes. The two-argument form takes the mode from config and falls back to NORMALIZED
 * when the config is not loaded yet.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.McaCrimeConfig;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Robust matching for MCA profession values, which may arrive as namespaced or bare ids
 * depending on the MCA version.
 */
public final class ProfessionMatcher {

    private ProfessionMatcher() {}

    /** Matches using the configured matching mode. */
    public static boolean matches(ResourceLocation profession, String expected) {
        return matches(profession, expected, mode());
    }

    public static boolean matches(ResourceLocation profession,
                                  String expected,
                                  McaCrimeConfig.ProfessionMatchingMode mode) {
        // Any null, or an empty expected string, never matches in any mode.
        if (profession == null || expected == null || expected.isEmpty() || mode == null) {
            return false;
        }
        String path = profession.getPath().toLowerCase(Locale.ROOT);
        String want = expected.toLowerCase(Locale.ROOT);
        return switch (mode) {
            // The full id must end with a colon followed by the expected text, whatever the
            // namespace; for example "mca:guard" matches "guard".
            case STRICT -> profession.toString().toLowerCase(Locale.ROOT).endsWith(":" + want);
            case NORMALIZED -> path.equals(want);
            // Substring match on the path only; for example "guard" matches a path of
            // "head_guard".
            case LOOSE -> path.contains(want);
        };
    }

    private static McaCrimeConfig.ProfessionMatchingMode mode() {
        try {
            return McaCrimeConfig.COMMON.professionMatchingMode.get();
        } catch (IllegalStateException notLoaded) {
            return McaCrimeConfig.ProfessionMatchingMode.NORMALIZED;
        }
    }
}
