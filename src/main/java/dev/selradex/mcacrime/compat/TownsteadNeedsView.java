/*
 * One villager's needs as Townstead reports them. A current Townstead gives scaled need levels by
 * id; an older one only the flat legacy values (hunger out of 100, thirst and fatigue out of 20).
 * The view is scaled when it carries levels, and each need applies when its level is enabled (on
 * the legacy scale hunger and fatigue always apply, thirst only when simulated).
 */
package dev.selradex.mcacrime.compat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A villager's needs: scaled need levels, or legacy flat values. */
public record TownsteadNeedsView(
        boolean tracked,
        int hunger,
        float saturation,
        float hungerExhaustion,
        int thirst,
        int quenched,
        float thirstExhaustion,
        int fatigue,
        boolean collapsed,
        /** Whether the villager is recovering from a collapse; not reported by the v1 API. */
        boolean recovering,
        Map<String, TownsteadNeedReading> levels,
        boolean thirstSimulated,
        int bodyTemperatureTenths,
        int ambientTemperatureTenths,
        /** Whether body temperature is simulated; not reported by the v1 API. */
        boolean temperatureSimulated
) {
    public TownsteadNeedsView {
        levels = levels == null ? Map.of() : levels;
    }

    /** No needs data at all. */
    public static TownsteadNeedsView untracked() {
        return new TownsteadNeedsView(false, 0, 0F, 0F, 0, 0, 0F, 0, false, false, Map.of(), false, 0, 0, false);
    }

    /** Readings keyed by need id, in the given order. */
    public static Map<String, TownsteadNeedReading> levelsOf(List<TownsteadNeedReading> readings) {
        Map<String, TownsteadNeedReading> out = new LinkedHashMap<>();
        for (TownsteadNeedReading reading : readings) {
            out.put(reading.id(), reading);
        }
        return Collections.unmodifiableMap(out);
    }

    /** Whether the view carries scaled need levels rather than legacy values. */
    public boolean scaled() {
        return !levels.isEmpty();
    }

    public Optional<TownsteadNeedReading> level(String needId) {
        return Optional.ofNullable(levels.get(needId));
    }

    public boolean hungerApplicable() {
        return applies(TownsteadNeedReading.HUNGER, true);
    }

    public boolean thirstApplicable() {
        return applies(TownsteadNeedReading.THIRST, thirstSimulated);
    }

    public boolean energyApplicable() {
        return applies(TownsteadNeedReading.ENERGY, true);
    }

    private boolean applies(String needId, boolean legacy) {
        return tracked && (scaled() ? level(needId).map(TownsteadNeedReading::applicable).orElse(false) : legacy);
    }
}
