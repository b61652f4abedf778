/*
 * Townstead's calendar for today: the profile and time mode, the world day, and the date it maps to
 * with its weekday and season.
 */
package dev.selradex.mcacrime.compat;

/** Today's date on Townstead's calendar. */
public record TownsteadCalendarView(
        String profileId,
        long worldDay,
        int epochYearOffset,
        String timeMode,
        int year,
        int month,
        int day,
        int dayOfYear,
        int dayOfWeek,
        String season
) {
}
