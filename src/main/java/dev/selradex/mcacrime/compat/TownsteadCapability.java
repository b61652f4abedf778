/*
 * The Townstead features the integration can bind, each on its own: the v1 API's read, dispatch,
 * event, chronicle, settings, politics and worksite surfaces, and the two internal hooks read
 * outside that API.
 */
package dev.selradex.mcacrime.compat;

import java.util.Locale;

/** One Townstead feature the integration may bind. */
public enum TownsteadCapability {
    READ_VILLAGER,
    READ_PROFESSION,
    READ_NEEDS,
    READ_SCHEDULE,
    VILLAGER_RECORDS,
    VILLAGE_IDENTITY,
    READ_BUILDING,
    BUILDING_ENUMERATION,
    READ_SPIRIT,
    READ_CALENDAR,
    READ_ROOT,
    DISPATCH_REACTION,
    EVENT_SUBSCRIPTIONS,
    CHRONICLE_EMIT,
    WORLD_SETTINGS,
    POLITICAL_CONTEXT,
    WORKSITE_READS,
    PROP_DETECTION,
    CONSUMABLE_SELECTION;

    /** The lower-case name, as diagnostics print it. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
