package dev.selradex.mcacrime.decree;

import dev.selradex.mcacrime.McaCrimeConfig;

/**
 * Snapshot of the decree config block, falling back to {@link #OFF} when the
 * config is not loaded. Fines count only when enabled and positive ({@link #payable}).
 */
public record DecreeSettings(
        boolean integrationEnabled,
        boolean decreesEnabled,
        long durationTicks,
        long cooldownTicks,
        int maxOpenPerCapital,
        long sentenceTicks,
        long fineAmount,
        boolean finesEnabled,
        boolean chronicle,
        boolean chronicleHerald,
        boolean readPlayerWarrants) {
    /**
     * Both switches are false, so on() is false and guardFine() is 0. The other values are the
     * defaults reported while the config is unloaded.
     */
    public static final DecreeSettings OFF = new DecreeSettings(false, false, 72000L, 24000L, 8, 6000L, 0L, false, false, false, false);

    public static DecreeSettings fromConfig() {
        try {
            McaCrimeConfig.Common c = McaCrimeConfig.COMMON;
            // integrationEnabled is taken from capitalsEnabled. The order of arguments must match
            // the record components.
            return new DecreeSettings(
                    c.capitalsEnabled.get(),
                    c.decreesEnabled.get(),
                    c.decreesDurationTicks.get(),
                    c.decreesCooldownTicks.get(),
                    c.decreesMaxOpenPerCapital.get(),
                    c.decreesSentenceTicks.get(),
                    c.decreesFineAmount.get(),
                    c.enableFines.get(),
                    c.decreesChronicle.get(),
                    c.decreesChronicleHerald.get(),
                    c.capitalsReadPlayerWarrants.get());
        } catch (Throwable notLoaded) { // config spec not constructed yet
            // Any failure reading the config, not only an unloaded spec, yields OFF.
            return OFF;
        }
    }

    /**
     * Issuing needs both switches on.
     */
    public boolean on() {
        return integrationEnabled && decreesEnabled;
    }

    /** Whether fines are enabled and the fine is positive. */
    public boolean payable() {
        return finesEnabled && fineAmount > 0;
    }

    /** The guard's fine: the fine when decrees are on and it is payable, else 0. */
    public long guardFine() {
        // Returns 0 when decrees are off even if fines are payable.
        return on() && payable() ? fineAmount : 0L;
    }
}
