package dev.selradex.mcacrime.compat;

/**
 * Where a Townstead capability was obtained from, with a display label.
 */
public enum TownsteadCapabilitySource {
    /**
     * Labels are display text and differ from name(); compare the constants, not the labels.
     */
    V1_API("v1 api"),
    LEGACY_API("legacy api"),
    INTERNAL("internal adapter"),
    MIXIN("mixin"),
    CRIME("MCA: Crime"),
    NONE("none");

    private final String label;

    TownsteadCapabilitySource(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
