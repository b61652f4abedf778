/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: the v1 API entry point (revision 2) and its capability groups. */
package com.aetherianartificer.townstead.api.v1;

public final class TownsteadApiV1 {
    private static final TownsteadApiV1 INSTANCE = new TownsteadApiV1();

    private final VillagersApi villagers = new VillagersApi();
    private final VillagesApi villages = new VillagesApi();
    private final CalendarApi calendar = new CalendarApi();
    private final SocialApi social = new SocialApi();
    private final EventsApi events = new EventsApi();
    private final ChroniclesApi chronicles = new ChroniclesApi();
    private final WorkApi work = new WorkApi();
    private final SettingsApi settings = new SettingsApi();

    private TownsteadApiV1() {}

    public static TownsteadApiV1 get() { return INSTANCE; }

    public int getApiVersion() { return 1; }
    public int getApiRevision() { return 2; }
    /**
     * This stub returns a fixed version string and fixed numbers, whatever Townstead build might
     * be installed.
     */
    public String getModVersion() { return "1.0.0"; }
    public VillagersApi villagers() { return villagers; }
    public VillagesApi villages() { return villages; }
    public CalendarApi calendar() { return calendar; }
    public SocialApi social() { return social; }
    public EventsApi events() { return events; }
    public ChroniclesApi chronicles() { return chronicles; }
    public WorkApi work() { return work; }
    public SettingsApi settings() { return settings; }
}
