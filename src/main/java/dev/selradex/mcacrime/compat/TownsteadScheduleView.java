/*
 * One Townstead villager's schedule as read: the mode and template, whether custom shifts are set,
 * the current hour, shift and activity, and the week's templates. unknown() stands for a villager
 * whose schedule could not be read.
 */
package dev.selradex.mcacrime.compat;

import java.util.List;

/** A villager's daily schedule. */
public record TownsteadScheduleView(
        boolean known,
        String mode,
        String templateId,
        boolean customShifts,
        boolean nonDefaultCustomShifts,
        int currentTickHour,
        int currentDisplayHour,
        int currentShiftOrdinal,
        String currentActivity,
        String plannedActivity,
        String currentTemplateId,
        List<Integer> shifts,
        List<String> weekDayTemplates
) {
    public TownsteadScheduleView {
        shifts = shifts == null ? List.of() : List.copyOf(shifts);
        weekDayTemplates = weekDayTemplates == null ? List.of() : List.copyOf(weekDayTemplates);
    }

    public static TownsteadScheduleView unknown() {
        return new TownsteadScheduleView(false, "", "", false, false, -1, -1, -1, "", "", "", List.of(), List.of());
    }
}
