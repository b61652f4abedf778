/*
 * Reads a live Townstead integration through MethodHandles held by one Resolution and turns its
 * untyped snapshots into this mod's view records, each wrapped in a TownsteadQueryResult. Most
 * queries follow the same order: check the capability (or, for a few, the member), turn null input
 * into an unavailable answer, require the server thread, call a facade, then shape the result. The
 * facades are fixed at construction, and member reads go through call and the typed readers. Those
 * readers turn an unresolved member, a null receiver or a thrown error into null, "", 0, 0L, 0.0F
 * or false. Optional answers are unwrapped by optional, so an empty answer becomes an unavailable
 * result rather than a failure.
 */
package dev.selradex.mcacrime.compat.townstead;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.compat.TownsteadBuildingView;
import dev.selradex.mcacrime.compat.TownsteadCalendarView;
import dev.selradex.mcacrime.compat.TownsteadCapability;
import dev.selradex.mcacrime.compat.TownsteadNeedReading;
import dev.selradex.mcacrime.compat.TownsteadNeedsView;
import dev.selradex.mcacrime.compat.TownsteadPoliticalView;
import dev.selradex.mcacrime.compat.TownsteadQueryResult;
import dev.selradex.mcacrime.compat.TownsteadResidentView;
import dev.selradex.mcacrime.compat.TownsteadScheduleView;
import dev.selradex.mcacrime.compat.TownsteadSpiritView;
import dev.selradex.mcacrime.compat.TownsteadVillageView;
import dev.selradex.mcacrime.compat.TownsteadVillagerView;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * One live binding's callable surfaces: the resolved services (held as opaque
 * Objects, so this class carries no compile type of the integration) and the
 * accessors read through them by MethodHandle.
 */
final class TownsteadV1Handles {

    /**
     * The one Resolution that every capability check, member check and MethodHandle lookup in this
     * class goes through; it is set once and never replaced.
     */
    private final TownsteadV1Binding.Resolution resolved;

    /**
     * Receiver for the VS_ member calls; when null, call returns null for them, so villager, needs
     * and resident reads end as unavailable answers.
     */
    @Nullable
    private final Object villagers;
    /**
     * Receiver for every VG_ call, shared by the village, building, spirit and politics queries,
     * which all fetch a village snapshot through it first.
     */
    @Nullable
    private final Object villages;
    /**
     * Receiver for C_TODAY; a null facade makes calendar report no calendar rather than fail.
     */
    @Nullable
    private final Object calendar;
    /**
     * Receiver for the SO_ calls; dispatchReaction invokes its handle on this directly instead of
     * through call.
     */
    @Nullable
    private final Object social;
    /**
     * Receiver for EV_SUBSCRIBE; subscribe checks it for null explicitly before loading any event
     * class.
     */
    @Nullable
    private final Object events;
    /**
     * Receiver for CH_EMIT, invoked directly so that errors become failed results.
     */
    @Nullable
    private final Object chronicles;
    /**
     * Receiver for the WK_ worksite reads.
     */
    @Nullable
    private final Object work;
    /**
     * Receiver for the ST_ settings reads.
     */
    @Nullable
    private final Object settings;
    /**
     * Receiver for the PO_ faction, governance and authority calls.
     */
    @Nullable
    private final Object politics;

    /**
     * Each facade is looked up once by its API key; any that resolve to null stay null for the
     * life of this object, and every query against them falls back through the null-receiver check
     * in call and the typed readers.
     */
    TownsteadV1Handles(TownsteadV1Binding.Resolution resolution) {
        this.resolved = resolution;
        this.villagers = resolution.facade(TownsteadV1Binding.API_VILLAGERS);
        this.villages = resolution.facade(TownsteadV1Binding.API_VILLAGES);
        this.calendar = resolution.facade(TownsteadV1Binding.API_CALENDAR);
        this.social = resolution.facade(TownsteadV1Binding.API_SOCIAL);
        this.events = resolution.facade(TownsteadV1Binding.API_EVENTS);
        this.chronicles = resolution.facade(TownsteadV1Binding.API_CHRONICLES);
        this.work = resolution.facade(TownsteadV1Binding.API_WORK);
        this.settings = resolution.facade(TownsteadV1Binding.API_SETTINGS);
        this.politics = resolution.facade(TownsteadV1Binding.API_POLITICS);
    }

    // ------------------------------------------------------------------
    // What this binding can answer.
    // ------------------------------------------------------------------

    TownsteadV1Binding.Resolution resolution() {
        return resolved;
    }

    /**
     * Delegates to the resolution; the same check gates the queries below before any handle is
     * invoked.
     */
    boolean has(TownsteadCapability capability) {
        return resolved.has(capability);
    }

    // ------------------------------------------------------------------
    // Villagers.
    // ------------------------------------------------------------------

    TownsteadQueryResult<TownsteadVillagerView> villager(@Nullable Entity entity) {
        // The capability is checked first, so a binding without it reports missing even for a null
        // entity; null input comes next, and the thread check runs before any handle is invoked.
        if (!resolved.has(TownsteadCapability.READ_VILLAGER)) {
            return TownsteadQueryResult.missing(TownsteadCapability.READ_VILLAGER);
        }
        if (entity == null) {
            return TownsteadQueryResult.unavailable("no entity");
        }
        // The server comes from the entity's m_20194_; a null server also counts as off-thread.
        if (!onServerThread(entity.m_20194_())) {
            return offThread();
        }
        // The snapshot member returns an Optional; optional unwraps it, so an empty Optional and a
        // non-Optional result both land in the null branch below.
        Object state = optional(call(TownsteadV1Binding.VS_SNAPSHOT, villagers, entity));
        if (state == null) {
            return TownsteadQueryResult.unavailable("Townstead has no state for this entity");
        }
        // No view can be built without an id, so a missing or non-UUID value fails the whole query
        // instead of defaulting.
        Object uuid = call(TownsteadV1Binding.V_UUID, state);
        if (!(uuid instanceof UUID id)) {
            return TownsteadQueryResult.failed("Townstead returned an unreadable villager uuid");
        }
        // Player-backed states never have needs read: they, and bindings without READ_NEEDS, get
        // the untracked view; otherwise V_NEEDS feeds needsOf, which also maps a null needs object
        // to untracked.
        boolean player = bool(TownsteadV1Binding.V_PLAYER, state);
        // Untracked reads stay explicit, never zeros.
        TownsteadNeedsView needs = player || !resolved.has(TownsteadCapability.READ_NEEDS)
                ? TownsteadNeedsView.untracked() : needsOf(call(TownsteadV1Binding.V_NEEDS, state));
        // Without READ_SCHEDULE the schedule is unknown(); with it, a null V_SCHEDULE result also
        // becomes unknown() inside scheduleOf.
        TownsteadScheduleView schedule = resolved.has(TownsteadCapability.READ_SCHEDULE)
                ? scheduleOf(call(TownsteadV1Binding.V_SCHEDULE, state)) : TownsteadScheduleView.unknown();
        // Profession fields are only read when the profession capability is present.
        boolean professionExposed = resolved.has(TownsteadCapability.READ_PROFESSION);
        // Every remaining field goes through the typed readers, so an unresolved member gives an
        // empty string, 0 or false instead of failing the query; the home village becomes a
        // community key only under VILLAGE_IDENTITY with a ResourceLocation dimension.
        return TownsteadQueryResult.available(new TownsteadVillagerView(
                id,
                str(TownsteadV1Binding.V_NAME, state),
                str(TownsteadV1Binding.V_ENTITY_TYPE, state),
                str(TownsteadV1Binding.V_ROOT_ID, state),
                str(TownsteadV1Binding.V_LIFE_STAGE, state),
                lng(TownsteadV1Binding.V_AGE_DAYS, state),
                integer(TownsteadV1Binding.V_AGE_YEARS, state),
                bool(TownsteadV1Binding.V_IMMORTAL, state),
                bool(TownsteadV1Binding.V_AGELESS, state),
                bool(TownsteadV1Binding.V_SENIOR, state),
                str(TownsteadV1Binding.V_PERSONALITY, state),
                professionExposed ? str(TownsteadV1Binding.V_PROFESSION_ID, state) : "",
                professionExposed ? integer(TownsteadV1Binding.V_PROFESSION_TIER, state) : 0,
                professionExposed ? integer(TownsteadV1Binding.V_PROFESSION_XP, state) : 0,
                flt(TownsteadV1Binding.V_FERTILITY, state),
                schedule,
                needs,
                professionExposed ? str(TownsteadV1Binding.V_PROFESSION_PATH, state) : "",
                player,
                community(optional(call(TownsteadV1Binding.V_HOME, state)))));
    }

    /**
     * Reads the needs object directly through VS_NEEDS rather than through a villager snapshot, so
     * it does not need READ_VILLAGER and does not apply the player exclusion that villager uses.
     */
    TownsteadQueryResult<TownsteadNeedsView> needs(@Nullable Entity entity) {
        if (!resolved.has(TownsteadCapability.READ_NEEDS)) {
            return TownsteadQueryResult.missing(TownsteadCapability.READ_NEEDS);
        }
        if (entity == null) {
            return TownsteadQueryResult.unavailable("no entity");
        }
        if (!onServerThread(entity.m_20194_())) {
            return offThread();
        }
        Object state = optional(call(TownsteadV1Binding.VS_NEEDS, villagers, entity));
        if (state == null) {
            return TownsteadQueryResult.unavailable("Townstead has no needs for this entity");
        }
        return TownsteadQueryResult.available(needsOf(state));
    }

    TownsteadQueryResult<TownsteadScheduleView> schedule(@Nullable Entity entity) {
        if (!resolved.has(TownsteadCapability.READ_SCHEDULE)) {
            return TownsteadQueryResult.missing(TownsteadCapability.READ_SCHEDULE);
        }
        // Delegates to villager, so every other check and failure comes from there, and map
        // projects the schedule out of an available villager view; a binding with READ_SCHEDULE
        // but no READ_VILLAGER is stopped by the capability check in villager.
        return villager(entity).map(TownsteadVillagerView::schedule);
    }

    /**
     * Looks a resident up by server and UUID instead of by a live entity; the loaded, alive and
     * last-seen fields all come from the stored record.
     */
    TownsteadQueryResult<TownsteadResidentView> resident(@Nullable MinecraftServer server, @Nullable UUID id) {
        if (!resolved.has(TownsteadCapability.VILLAGER_RECORDS)) {
            return TownsteadQueryResult.missing(TownsteadCapability.VILLAGER_RECORDS);
        }
        if (server == null || id == null) {
            return TownsteadQueryResult.unavailable("no resident");
        }
        if (!onServerThread(server)) {
            return offThread();
        }
        Object record = optional(call(TownsteadV1Binding.VS_RECORD, villagers, server, id));
        if (record == null) {
            return TownsteadQueryResult.unavailable("Townstead has never recorded this resident");
        }
        // The view's id is the caller's id, not one read back from the record; the record's need
        // levels go through the same levelsOf shaping as live needs.
        return TownsteadQueryResult.available(new TownsteadResidentView(
                id,
                str(TownsteadV1Binding.R_NAME, record),
                community(optional(call(TownsteadV1Binding.R_VILLAGE, record))),
                str(TownsteadV1Binding.R_PROFESSION, record),
                integer(TownsteadV1Binding.R_TIER, record),
                levelsOf(call(TownsteadV1Binding.R_LEVELS, record)),
                bool(TownsteadV1Binding.R_COLLAPSED, record),
                bool(TownsteadV1Binding.R_LOADED, record),
                lng(TownsteadV1Binding.R_LAST_SEEN_TIME, record),
                lng(TownsteadV1Binding.R_LAST_SEEN_DAY, record),
                bool(TownsteadV1Binding.R_ALIVE, record)));
    }

    // ----- shared shaping ---------------------------------------------------

    TownsteadNeedsView needsOf(@Nullable Object state) {
        // A null needs object yields untracked instead of a zero-filled view, so callers can tell
        // missing data from real zeros.
        if (state == null) {
            return TownsteadNeedsView.untracked();
        }
        Map<String, TownsteadNeedReading> levels = levelsOf(call(TownsteadV1Binding.N_LEVELS, state));
        // The flat energy view stays comparable to MCA's 0–20 whether it comes
        // from the energy track or the mirrored baseline.
        int energy = integer(TownsteadV1Binding.N_ENERGY, state);
        // The energy entry is looked up under the key townstead:energy in the map that levelsOf
        // builds; when present, it wins over N_ENERGY.
        TownsteadNeedReading energyLevel = levels.get("townstead:energy");
        // Fatigue is the distance below the top. A level with value 70 and max 100 gives 30;
        // without that level, N_ENERGY 14 gives 20 - 14 = 6, and a reading above 20 clamps to 0
        // instead of going negative.
        int fatigue = energyLevel != null
                ? Math.max(0, energyLevel.max() - energyLevel.value())
                : Math.max(0, 20 - energy);
        // The leading true marks the view as tracked; the two literal false arguments are the same
        // for every view built here, whatever the state reports.
        return new TownsteadNeedsView(
                true,
                integer(TownsteadV1Binding.N_HUNGER, state),
                flt(TownsteadV1Binding.N_SATURATION, state),
                flt(TownsteadV1Binding.N_HUNGER_EXHAUSTION, state),
                integer(TownsteadV1Binding.N_THIRST, state),
                integer(TownsteadV1Binding.N_QUENCHED, state),
                flt(TownsteadV1Binding.N_THIRST_EXHAUSTION, state),
                fatigue,
                bool(TownsteadV1Binding.N_COLLAPSED, state),
                false,
                levels,
                bool(TownsteadV1Binding.N_THIRST_SIMULATED, state),
                integer(TownsteadV1Binding.N_BODY_TEMPERATURE, state),
                integer(TownsteadV1Binding.N_AMBIENT_TEMPERATURE, state),
                false);
    }

    /**
     * Accepts any Map and uses its keys only as an id fallback; a non-Map, including null, yields
     * an empty immutable map.
     */
    private Map<String, TownsteadNeedReading> levelsOf(@Nullable Object value) {
        if (!(value instanceof Map<?, ?> map)) {
            return Map.of();
        }
        List<TownsteadNeedReading> readings = new ArrayList<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object reading = entry.getValue();
            // Null readings are skipped instead of becoming all-zero entries.
            if (reading == null) {
                continue;
            }
            // A reading without a readable L_ID takes its map key when that key is a String: key
            // townstead:energy with an empty L_ID yields a reading with that id. Otherwise the id
            // stays empty.
            String id = str(TownsteadV1Binding.L_ID, reading);
            if (id.isEmpty() && entry.getKey() instanceof String key) {
                id = key;
            }
            readings.add(new TownsteadNeedReading(
                    id,
                    integer(TownsteadV1Binding.L_VALUE, reading),
                    integer(TownsteadV1Binding.L_MIN, reading),
                    integer(TownsteadV1Binding.L_MAX, reading),
                    integer(TownsteadV1Binding.L_NEUTRAL, reading),
                    str(TownsteadV1Binding.L_BAND, reading),
                    bool(TownsteadV1Binding.L_CRISIS, reading),
                    bool(TownsteadV1Binding.L_ENABLED, reading)));
        }
        // Final keying, and the handling of any duplicate ids, is left to
        // TownsteadNeedsView.levelsOf.
        return TownsteadNeedsView.levelsOf(readings);
    }

    /**
     * A null snapshot yields unknown(); otherwise the leading true marks a known schedule,
     * S_SHIFTS keeps only Integer elements, and S_WEEKDAYS keeps only String elements, with nulls
     * dropped by list.
     */
    private TownsteadScheduleView scheduleOf(@Nullable Object snapshot) {
        if (snapshot == null) {
            return TownsteadScheduleView.unknown();
        }
        return new TownsteadScheduleView(
                true,
                str(TownsteadV1Binding.S_MODE, snapshot),
                str(TownsteadV1Binding.S_TEMPLATE_ID, snapshot),
                bool(TownsteadV1Binding.S_CUSTOM_SHIFTS, snapshot),
                bool(TownsteadV1Binding.S_NON_DEFAULT_SHIFTS, snapshot),
                integer(TownsteadV1Binding.S_TICK_HOUR, snapshot),
                integer(TownsteadV1Binding.S_DISPLAY_HOUR, snapshot),
                integer(TownsteadV1Binding.S_SHIFT_ORDINAL, snapshot),
                str(TownsteadV1Binding.S_CURRENT_ACTIVITY, snapshot),
                str(TownsteadV1Binding.S_PLANNED_ACTIVITY, snapshot),
                str(TownsteadV1Binding.S_CURRENT_TEMPLATE, snapshot),
                ints(call(TownsteadV1Binding.S_SHIFTS, snapshot)),
                strings(call(TownsteadV1Binding.S_WEEKDAYS, snapshot)));
    }

    // ------------------------------------------------------------------
    // Villages.
    // ------------------------------------------------------------------

    TownsteadQueryResult<TownsteadVillageView> village(@Nullable ServerLevel level, int villageId) {
        // Negative ids are reported as no village before any call, so only ids 0 and up reach
        // VG_VILLAGE.
        if (!resolved.has(TownsteadCapability.VILLAGE_IDENTITY)) {
            return TownsteadQueryResult.missing(TownsteadCapability.VILLAGE_IDENTITY);
        }
        if (level == null || villageId < 0) {
            return TownsteadQueryResult.unavailable("no village");
        }
        // The thread check uses the server from the level's m_7654_, as in the other level-based
        // queries.
        if (!onServerThread(level.m_7654_())) {
            return offThread();
        }
        Object snapshot = optional(call(TownsteadV1Binding.VG_VILLAGE, villages, level, villageId));
        // The match argument id tags the view with how it was found; within, nearest and home pass
        // their own tags, and villagesIn reuses id.
        return snapshot == null
                ? TownsteadQueryResult.unavailable("MCA has no village " + villageId + " here")
                : TownsteadQueryResult.available(villageOf(snapshot, "id"));
    }

    /** The settlement whose town range contains the position. */
    TownsteadQueryResult<TownsteadVillageView> within(@Nullable ServerLevel level, @Nullable BlockPos pos) {
        if (!resolved.has(TownsteadCapability.VILLAGE_IDENTITY)) {
            return TownsteadQueryResult.missing(TownsteadCapability.VILLAGE_IDENTITY);
        }
        // Here resolved.has is asked about the VG_WITHIN member itself, because a binding can hold
        // VILLAGE_IDENTITY without having resolved that member.
        if (!resolved.has(TownsteadV1Binding.VG_WITHIN)) {
            // Without the town-range query this degrades to an unavailable answer,
            // never to one faked from a nearest-centre lookup.
            return TownsteadQueryResult.unavailable("this Townstead's API revision has no town-range query");
        }
        if (level == null || pos == null) {
            return TownsteadQueryResult.unavailable("no position");
        }
        if (!onServerThread(level.m_7654_())) {
            return offThread();
        }
        Object snapshot = optional(call(TownsteadV1Binding.VG_WITHIN, villages, level, pos));
        return snapshot == null
                ? TownsteadQueryResult.unavailable("no settlement's town range contains this position")
                : TownsteadQueryResult.available(villageOf(snapshot, "within"));
    }

    /**
     * Unlike within, this relies only on VILLAGE_IDENTITY; if VG_NEAREST is unresolved, call
     * returns null and the answer is the no-settlement-nearby result.
     */
    TownsteadQueryResult<TownsteadVillageView> nearest(@Nullable ServerLevel level, @Nullable BlockPos pos) {
        if (!resolved.has(TownsteadCapability.VILLAGE_IDENTITY)) {
            return TownsteadQueryResult.missing(TownsteadCapability.VILLAGE_IDENTITY);
        }
        if (level == null || pos == null) {
            return TownsteadQueryResult.unavailable("no position");
        }
        if (!onServerThread(level.m_7654_())) {
            return offThread();
        }
        Object snapshot = optional(call(TownsteadV1Binding.VG_NEAREST, villages, level, pos));
        return snapshot == null
                ? TownsteadQueryResult.unavailable("no settlement near this position")
                : TownsteadQueryResult.available(villageOf(snapshot, "nearest"));
    }

    TownsteadQueryResult<TownsteadVillageView> home(@Nullable Entity entity) {
        if (!resolved.has(TownsteadCapability.VILLAGE_IDENTITY)) {
            return TownsteadQueryResult.missing(TownsteadCapability.VILLAGE_IDENTITY);
        }
        // The entity's level must be a ServerLevel; a null level or one of another type is
        // reported the same way as a null entity.
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel here)) {
            return TownsteadQueryResult.unavailable("no entity");
        }
        if (!onServerThread(here.m_7654_())) {
            return offThread();
        }
        // VG_HOME yields a village identity, not a snapshot, so the identity's dimension and id
        // are read first and the full snapshot is fetched in a second call.
        Object home = optional(call(TownsteadV1Binding.VG_HOME, villages, entity));
        if (home == null) {
            return TownsteadQueryResult.unavailable("Townstead resolves no home for this entity");
        }
        // A home may live in another dimension than the querying entity.
        ResourceLocation dimension = ref(TownsteadV1Binding.VI_DIMENSION, home) instanceof ResourceLocation d ? d : null;
        // With VI_ID unresolved, the id reads as 0, and that is the id that gets looked up.
        int id = integer(TownsteadV1Binding.VI_ID, home);
        // The dimension is matched against the server's levels by levelOf; an unreadable dimension
        // and an unmatched one both end in the not-loaded answer.
        ServerLevel level = dimension == null ? null : levelOf(here.m_7654_(), dimension);
        if (level == null) {
            return TownsteadQueryResult.unavailable("the home village's dimension is not loaded");
        }
        Object snapshot = optional(call(TownsteadV1Binding.VG_VILLAGE, villages, level, id));
        return snapshot == null
                ? TownsteadQueryResult.unavailable("MCA has no village " + id)
                : TownsteadQueryResult.available(villageOf(snapshot, "home"));
    }

    /**
     * An empty or non-List VG_ALL result gives an available empty list, not an unavailable one;
     * null elements are dropped by list before shaping.
     */
    TownsteadQueryResult<List<TownsteadVillageView>> villagesIn(@Nullable ServerLevel level) {
        if (!resolved.has(TownsteadCapability.VILLAGE_IDENTITY)) {
            return TownsteadQueryResult.missing(TownsteadCapability.VILLAGE_IDENTITY);
        }
        if (level == null) {
            return TownsteadQueryResult.unavailable("no level");
        }
        if (!onServerThread(level.m_7654_())) {
            return offThread();
        }
        List<TownsteadVillageView> out = new ArrayList<>();
        for (Object snapshot : list(call(TownsteadV1Binding.VG_ALL, villages, level))) {
            out.add(villageOf(snapshot, "id"));
        }
        // List.copyOf returns an unmodifiable list, so callers cannot change the shaped result.
        return TownsteadQueryResult.available(List.copyOf(out));
    }

    /**
     * Shapes a village snapshot into its dimension, id, name, centre, bounding box and counts,
     * plus the caller's match tag.
     */
    private TownsteadVillageView villageOf(Object snapshot, String match) {
        Object id = ref(TownsteadV1Binding.VV_ID, snapshot);
        // When the identity's dimension cannot be read as a ResourceLocation, the view falls back
        // to minecraft:overworld instead of failing.
        ResourceLocation dimension = ref(TownsteadV1Binding.VI_DIMENSION, id) instanceof ResourceLocation d
                ? d : new ResourceLocation("minecraft", "overworld");
        // Unreadable positions fall back to BlockPos.f_121853_ through pos, so shaping never stops
        // on a missing corner.
        BlockPos center = pos(ref(TownsteadV1Binding.VV_CENTER, snapshot));
        BlockPos min = pos(ref(TownsteadV1Binding.VV_MIN, snapshot));
        BlockPos max = pos(ref(TownsteadV1Binding.VV_MAX, snapshot));
        // Each axis takes the smaller corner value as its minimum and the larger as its maximum,
        // so swapped corners still give a valid box: a min corner with m_123341_ 10 and a max
        // corner with -5 yield -5 to 10 on that axis.
        return new TownsteadVillageView(
                dimension,
                integer(TownsteadV1Binding.VI_ID, id),
                str(TownsteadV1Binding.VV_NAME, snapshot),
                center.m_123341_(),
                center.m_123342_(),
                center.m_123343_(),
                Math.min(min.m_123341_(), max.m_123341_()),
                Math.min(min.m_123342_(), max.m_123342_()),
                Math.min(min.m_123343_(), max.m_123343_()),
                Math.max(min.m_123341_(), max.m_123341_()),
                Math.max(min.m_123342_(), max.m_123342_()),
                Math.max(min.m_123343_(), max.m_123343_()),
                integer(TownsteadV1Binding.VV_RESIDENTS, snapshot),
                integer(TownsteadV1Binding.VV_LOADED_RESIDENTS, snapshot),
                integer(TownsteadV1Binding.VV_BUILDING_COUNT, snapshot),
                integer(TownsteadV1Binding.VV_RANGE_MARGIN, snapshot),
                match);
    }

    // ------------------------------------------------------------------
    // Buildings.
    // ------------------------------------------------------------------

    TownsteadQueryResult<TownsteadBuildingView> buildingAt(@Nullable ServerLevel level, @Nullable BlockPos pos) {
        if (!resolved.has(TownsteadCapability.READ_BUILDING)) {
            return TownsteadQueryResult.missing(TownsteadCapability.READ_BUILDING);
        }
        if (level == null || pos == null) {
            return TownsteadQueryResult.unavailable("no position");
        }
        if (!onServerThread(level.m_7654_())) {
            return offThread();
        }
        Object snapshot = optional(call(TownsteadV1Binding.VG_BUILDING_AT, villages, level, pos));
        return snapshot == null
                ? TownsteadQueryResult.unavailable("no registered building at this position")
                : TownsteadQueryResult.available(buildingOf(snapshot));
    }

    /**
     * Every building of one village. Valid-but-empty succeeds; a village that
     * lists buildings but enumerates to nothing is a failed result rather than
     * "no buildings here".
     */
    TownsteadQueryResult<List<TownsteadBuildingView>> buildingsOf(
            @Nullable ServerLevel level, int villageId) {
        // The checks run in the usual order; only the capability differs from buildingAt, because
        // listing buildings is a separate capability.
        if (!resolved.has(TownsteadCapability.BUILDING_ENUMERATION)) {
            return TownsteadQueryResult.missing(TownsteadCapability.BUILDING_ENUMERATION);
        }
        if (level == null || villageId < 0) {
            return TownsteadQueryResult.unavailable("no village");
        }
        // The server is kept because it serves both the thread check and the VG_BUILDINGS call,
        // which takes the server and not the level.
        MinecraftServer server = level.m_7654_();
        if (!onServerThread(server)) {
            return offThread();
        }
        // The village is fetched first to learn both its expected building count and the id object
        // that VG_BUILDINGS takes.
        Object village = optional(call(TownsteadV1Binding.VG_VILLAGE, villages, level, villageId));
        if (village == null) {
            return TownsteadQueryResult.unavailable("MCA has no village " + villageId + " in this level");
        }
        int expected = integer(TownsteadV1Binding.VV_BUILDING_COUNT, village);
        Object id = ref(TownsteadV1Binding.VV_ID, village);
        List<Object> raw = list(call(TownsteadV1Binding.VG_BUILDINGS, villages, server, id));
        // An expected count of 3 with an empty list fails, and 0 with an empty list is an
        // available empty list; a non-empty list shorter than expected is still accepted as it is.
        if (raw.isEmpty() && expected > 0) {
            return TownsteadQueryResult.failed("village " + villageId + " lists " + expected
                    + " building(s) but Townstead's enumeration returned none");
        }
        List<TownsteadBuildingView> out = new ArrayList<>(raw.size());
        for (Object snapshot : raw) {
            out.add(buildingOf(snapshot));
        }
        return TownsteadQueryResult.available(List.copyOf(out));
    }

    /**
     * The village id is read off the B_VILLAGE identity through VI_ID, so an unreadable identity
     * gives 0.
     */
    private TownsteadBuildingView buildingOf(Object snapshot) {
        Object village = ref(TownsteadV1Binding.B_VILLAGE, snapshot);
        BlockPos center = pos(ref(TownsteadV1Binding.B_CENTER, snapshot));
        BlockPos min = pos(ref(TownsteadV1Binding.B_MIN, snapshot));
        BlockPos max = pos(ref(TownsteadV1Binding.B_MAX, snapshot));
        String type = str(TownsteadV1Binding.B_TYPE, snapshot);
        // The box is normalized per axis as in villageOf; an empty string, -1 and the tag v1 sit
        // in fixed positions, whatever the snapshot holds.
        return new TownsteadBuildingView(
                integer(TownsteadV1Binding.B_ID, snapshot),
                integer(TownsteadV1Binding.VI_ID, village),
                type,
                integer(TownsteadV1Binding.B_SIZE, snapshot),
                center.m_123341_(),
                center.m_123342_(),
                center.m_123343_(),
                Math.min(min.m_123341_(), max.m_123341_()),
                Math.min(min.m_123342_(), max.m_123342_()),
                Math.min(min.m_123343_(), max.m_123343_()),
                Math.max(min.m_123341_(), max.m_123341_()),
                Math.max(min.m_123342_(), max.m_123342_()),
                Math.max(min.m_123343_(), max.m_123343_()),
                "",
                -1,
                str(TownsteadV1Binding.B_FAMILY, snapshot),
                integer(TownsteadV1Binding.B_TIER, snapshot),
                bool(TownsteadV1Binding.B_COMPLETE, snapshot),
                "v1");
    }

    // ------------------------------------------------------------------
    // Community spirit.
    // ------------------------------------------------------------------

    TownsteadQueryResult<TownsteadSpiritView> spirit(@Nullable ServerLevel level, int villageId) {
        if (!resolved.has(TownsteadCapability.READ_SPIRIT)) {
            return TownsteadQueryResult.missing(TownsteadCapability.READ_SPIRIT);
        }
        // Only a null level is rejected up front; the village id is passed to VG_VILLAGE as given,
        // with no check for negative values.
        if (level == null) {
            return TownsteadQueryResult.unavailable("no level");
        }
        if (!onServerThread(level.m_7654_())) {
            return offThread();
        }
        // The two absences are reported differently: a missing village is unavailable, while a
        // known village with no spirit snapshot is a failed result.
        Object village = optional(call(TownsteadV1Binding.VG_VILLAGE, villages, level, villageId));
        if (village == null) {
            return TownsteadQueryResult.unavailable("MCA has no village " + villageId + " in this level");
        }
        Object snapshot = optional(call(TownsteadV1Binding.VG_SPIRIT, villages, level.m_7654_(),
                ref(TownsteadV1Binding.VV_ID, village)));
        if (snapshot == null) {
            return TownsteadQueryResult.failed("Townstead returned no spirit for village " + villageId);
        }
        // Per-spirit totals keep only String keys with Number values; primary and secondary become
        // null when the Optional is empty or does not hold a string.
        return TownsteadQueryResult.available(new TownsteadSpiritView(
                villageId,
                intMap(call(TownsteadV1Binding.SP_PER_SPIRIT, snapshot)),
                integer(TownsteadV1Binding.SP_TOTAL, snapshot),
                integer(TownsteadV1Binding.SP_CONTRIBUTING, snapshot),
                integer(TownsteadV1Binding.SP_TIER, snapshot),
                str(TownsteadV1Binding.SP_CLASSIFICATION, snapshot),
                optionalString(call(TownsteadV1Binding.SP_PRIMARY, snapshot)),
                optionalString(call(TownsteadV1Binding.SP_SECONDARY, snapshot))));
    }

    // ------------------------------------------------------------------
    // Calendar.
    // ------------------------------------------------------------------

    TownsteadQueryResult<TownsteadCalendarView> calendar(@Nullable MinecraftServer server) {
        if (!resolved.has(TownsteadCapability.READ_CALENDAR)) {
            return TownsteadQueryResult.missing(TownsteadCapability.READ_CALENDAR);
        }
        if (server == null) {
            return TownsteadQueryResult.unavailable("no server");
        }
        if (!onServerThread(server)) {
            return offThread();
        }
        // C_TODAY is used as returned, without Optional unwrapping, so only a null result counts
        // as having no calendar.
        Object today = call(TownsteadV1Binding.C_TODAY, calendar, server);
        if (today == null) {
            return TownsteadQueryResult.unavailable("Townstead has no calendar for this server");
        }
        // The world day is read as a long and the date parts as ints; any unresolved part reads as
        // 0 or an empty string.
        return TownsteadQueryResult.available(new TownsteadCalendarView(
                str(TownsteadV1Binding.K_PROFILE_ID, today),
                lng(TownsteadV1Binding.K_WORLD_DAY, today),
                integer(TownsteadV1Binding.K_EPOCH_OFFSET, today),
                str(TownsteadV1Binding.K_TIME_MODE, today),
                integer(TownsteadV1Binding.K_YEAR, today),
                integer(TownsteadV1Binding.K_MONTH, today),
                integer(TownsteadV1Binding.K_DAY, today),
                integer(TownsteadV1Binding.K_DAY_OF_YEAR, today),
                integer(TownsteadV1Binding.K_DAY_OF_WEEK, today),
                str(TownsteadV1Binding.K_SEASON, today)));
    }

    // ------------------------------------------------------------------
    // Social flow: life stages and reaction dispatch.
    // ------------------------------------------------------------------

    /** One life stage's shape as read from a root. */
    record StageShape(String id, String label, int days, float scale,
                      String presentsAs, float narrativeStart, float narrativeEnd) {}

    /** One life stage's shape, read live from the root each call. */
    @Nullable
    StageShape stage(String rootId, String stageId) {
        // Every miss returns null instead of a result type: no READ_ROOT, a root id that m_135820_
        // returns null for, an empty stage id, an unknown root, or no stage with that id.
        if (!resolved.has(TownsteadCapability.READ_ROOT)) {
            return null;
        }
        ResourceLocation root = ResourceLocation.m_135820_(rootId);
        if (root == null || stageId.isEmpty()) {
            return null;
        }
        // The root definition comes back as an Optional and is unwrapped; a binding without
        // SO_ROOT falls into the null return.
        Object definition = optional(call(TownsteadV1Binding.SO_ROOT, social, root));
        if (definition == null) {
            return null;
        }
        // Stages are scanned in the order the root lists them, and the first id match is returned.
        for (Object stage : list(call(TownsteadV1Binding.RT_LIFE_STAGES, definition))) {
            if (stageId.equals(str(TownsteadV1Binding.LS_ID, stage))) {
                return new StageShape(
                        str(TownsteadV1Binding.LS_ID, stage),
                        str(TownsteadV1Binding.LS_LABEL, stage),
                        integer(TownsteadV1Binding.LS_DAYS, stage),
                        flt(TownsteadV1Binding.LS_SCALE, stage),
                        str(TownsteadV1Binding.LS_PRESENTS_AS, stage),
                        flt(TownsteadV1Binding.LS_NARRATIVE_START, stage),
                        flt(TownsteadV1Binding.LS_NARRATIVE_END, stage));
            }
        }
        return null;
    }

    TownsteadQueryResult<Integer> dispatchReaction(
            @Nullable ServerLevel level, @Nullable LivingEntity actor,
            @Nullable ResourceLocation reaction, String phaseSuffix) {
        if (!resolved.has(TownsteadCapability.DISPATCH_REACTION)) {
            return TownsteadQueryResult.missing(TownsteadCapability.DISPATCH_REACTION);
        }
        if (level == null || actor == null || reaction == null) {
            return TownsteadQueryResult.unavailable("no target");
        }
        if (!onServerThread(level.m_7654_())) {
            return offThread();
        }
        // The handle is invoked directly instead of through call, so an error becomes a failed
        // result naming the exception class instead of silently turning into null; the (int) cast
        // fixes the return type at the call site.
        try {
            MethodHandle method = resolved.handle(TownsteadV1Binding.SO_DISPATCH);
            // A null phase suffix is passed on as an empty string.
            int played = (int) method.invoke(social, level, actor, reaction,
                    phaseSuffix == null ? "" : phaseSuffix);
            return TownsteadQueryResult.available(played);
        } catch (Throwable t) {
            return TownsteadQueryResult.failed(
                    "reaction dispatch threw " + t.getClass().getSimpleName());
        }
    }

    /**
     * This is gated on the SO_REACTION_LOCKED member, not on a capability, so an unresolved member
     * gives unavailable instead of missing.
     */
    TownsteadQueryResult<Boolean> reactionLocked(@Nullable LivingEntity villager) {
        if (!resolved.has(TownsteadV1Binding.SO_REACTION_LOCKED)) {
            return TownsteadQueryResult.unavailable(
                    "this Townstead does not report reaction locks");
        }
        // A null villager and an off-thread call share the no-villager answer here, not the usual
        // off-thread message.
        if (villager == null || !onServerThread(villager.m_20194_())) {
            return TownsteadQueryResult.unavailable("no villager");
        }
        // bool passes the villager as its single argument; a throw or an unresolved member reads
        // as false.
        return TownsteadQueryResult.available(
                bool(TownsteadV1Binding.SO_REACTION_LOCKED, social, villager));
    }

    // ------------------------------------------------------------------
    // World settings.
    // ------------------------------------------------------------------

    TownsteadQueryResult<List<String>> systems() {
        // Settings reads make no thread check, unlike the world queries above.
        if (!resolved.has(TownsteadCapability.WORLD_SETTINGS)) {
            return TownsteadQueryResult.missing(TownsteadCapability.WORLD_SETTINGS);
        }
        return TownsteadQueryResult.available(strings(call(TownsteadV1Binding.ST_SYSTEMS, settings)));
    }

    TownsteadQueryResult<Boolean> systemEnabled(@Nullable String system) {
        if (!resolved.has(TownsteadCapability.WORLD_SETTINGS)) {
            return TownsteadQueryResult.missing(TownsteadCapability.WORLD_SETTINGS);
        }
        if (system == null || system.isBlank()) {
            return TownsteadQueryResult.unavailable("no system named");
        }
        // Unknown names are not extrapolated.
        if (!strings(call(TownsteadV1Binding.ST_SYSTEMS, settings)).contains(system)) {
            return TownsteadQueryResult.unavailable("Townstead does not advertise a system called " + system);
        }
        // The system list is fetched again on every call, and only a name found in it reaches
        // ST_SYSTEM_ENABLED, with the name as the argument.
        return TownsteadQueryResult.available(bool(TownsteadV1Binding.ST_SYSTEM_ENABLED, settings, system));
    }

    // ------------------------------------------------------------------
    // Chronicles.
    // ------------------------------------------------------------------

    TownsteadQueryResult<OptionalLong> emitChronicle(
            @Nullable ServerLevel level, @Nullable LivingEntity subject,
            @Nullable LivingEntity object, @Nullable String verb, float magnitude,
            @Nullable Map<String, String> params) {
        // Only the level, the subject and a non-blank verb are required; the object may be null
        // and is passed through as it is.
        if (!resolved.has(TownsteadCapability.CHRONICLE_EMIT)) {
            return TownsteadQueryResult.missing(TownsteadCapability.CHRONICLE_EMIT);
        }
        if (level == null || subject == null || verb == null || verb.isBlank()) {
            return TownsteadQueryResult.unavailable("nothing to record");
        }
        if (!onServerThread(level.m_7654_())) {
            return offThread();
        }
        // params is copied with Map.copyOf inside the try, so a map holding a null key or value
        // throws NullPointerException there and the call ends as a failed result naming it; a null
        // params becomes an empty map.
        try {
            MethodHandle method = resolved.handle(TownsteadV1Binding.CH_EMIT);
            Object result = method.invoke(chronicles, level, subject, object, verb, magnitude,
                    params == null ? Map.<String, String>of() : Map.copyOf(params));
            // Any return that is not an OptionalLong, including null, becomes an empty
            // OptionalLong inside an available result.
            return TownsteadQueryResult.available(
                    result instanceof OptionalLong id ? id : OptionalLong.empty());
        } catch (Throwable t) {
            return TownsteadQueryResult.failed(
                    "chronicle emit threw " + t.getClass().getSimpleName());
        }
    }

    // ------------------------------------------------------------------
    // Politics: factions, governance and one authority question.
    // ------------------------------------------------------------------

    TownsteadQueryResult<TownsteadPoliticalView> settlementPolitics(
            @Nullable ServerLevel level, int villageId) {
        if (!resolved.has(TownsteadCapability.POLITICAL_CONTEXT)) {
            return TownsteadQueryResult.missing(TownsteadCapability.POLITICAL_CONTEXT);
        }
        if (level == null) {
            return TownsteadQueryResult.unavailable("no level");
        }
        MinecraftServer server = level.m_7654_();
        if (!onServerThread(server)) {
            return offThread();
        }
        // The faction lookup takes the village's id object, so the village must resolve first; a
        // missing village is unavailable.
        Object village = optional(call(TownsteadV1Binding.VG_VILLAGE, villages, level, villageId));
        if (village == null) {
            return TownsteadQueryResult.unavailable("MCA has no village " + villageId + " in this level");
        }
        Object faction = optional(call(TownsteadV1Binding.PO_SETTLEMENT_FACTION, politics, server,
                ref(TownsteadV1Binding.VV_ID, village)));
        if (faction == null) {
            return TownsteadQueryResult.unavailable("no faction holds this settlement");
        }
        // A faction without a ResourceLocation id is a failure rather than an absence, because the
        // view is keyed by that id.
        ResourceLocation factionId = ref(TownsteadV1Binding.FA_ID, faction) instanceof ResourceLocation f ? f : null;
        if (factionId == null) {
            return TownsteadQueryResult.failed("Townstead returned a faction with no id");
        }
        // Governance is optional: when absent, form, head and provider stay null, offices stays
        // empty, and the view is still returned.
        Object governance = optional(call(TownsteadV1Binding.PO_GOVERNANCE, politics, server, factionId));
        ResourceLocation form = null;
        UUID head = null;
        String provider = null;
        Map<ResourceLocation, List<UUID>> offices = new LinkedHashMap<>();
        if (governance != null) {
            form = ref(TownsteadV1Binding.GO_FORM, governance) instanceof ResourceLocation f ? f : null;
            head = optional(call(TownsteadV1Binding.GO_HEAD, governance)) instanceof UUID h ? h : null;
            provider = optionalString(call(TownsteadV1Binding.GO_PROVIDER, governance));
            // Offices without a ResourceLocation id are skipped, and holders keep only UUID
            // entries in their listed order; a repeated office id replaces the earlier holders but
            // keeps its first position in the LinkedHashMap.
            for (Object office : list(call(TownsteadV1Binding.GO_OFFICES, governance))) {
                ResourceLocation officeId = ref(TownsteadV1Binding.OF_OFFICE, office) instanceof ResourceLocation o ? o : null;
                if (officeId == null) {
                    continue;
                }
                List<UUID> holders = new ArrayList<>();
                for (Object holder : list(call(TownsteadV1Binding.OF_HOLDERS, office))) {
                    if (holder instanceof UUID uuid) {
                        holders.add(uuid);
                    }
                }
                offices.put(officeId, List.copyOf(holders));
            }
        }
        // A blank provider becomes an empty Optional, as does a null one.
        return TownsteadQueryResult.available(new TownsteadPoliticalView(
                factionId,
                str(TownsteadV1Binding.FA_NAME, faction),
                str(TownsteadV1Binding.FA_STATUS, faction),
                Optional.ofNullable(form),
                Optional.ofNullable(head),
                offices,
                Optional.ofNullable(provider).filter(value -> !value.isBlank())));
    }

    TownsteadQueryResult<Boolean> mayAct(
            @Nullable MinecraftServer server, @Nullable UUID actor,
            @Nullable ResourceLocation faction, @Nullable ResourceLocation capability) {
        if (!resolved.has(TownsteadCapability.POLITICAL_CONTEXT)) {
            return TownsteadQueryResult.missing(TownsteadCapability.POLITICAL_CONTEXT);
        }
        // All four inputs must be present; the question is asked about an actor UUID, so only the
        // server needs a thread check.
        if (server == null || actor == null || faction == null || capability == null) {
            return TownsteadQueryResult.unavailable("incomplete authority question");
        }
        if (!onServerThread(server)) {
            return offThread();
        }
        // A null decision is a failure; a decision whose AD_ALLOWED cannot be read counts as not
        // allowed, because bool defaults to false.
        Object decision = call(TownsteadV1Binding.PO_MAY_ACT, politics, server, actor, faction, capability);
        if (decision == null) {
            return TownsteadQueryResult.failed("Townstead returned no authority decision");
        }
        return TownsteadQueryResult.available(bool(TownsteadV1Binding.AD_ALLOWED, decision));
    }

    // ------------------------------------------------------------------
    // Worksites: read-only physical storage and worksite state.
    // ------------------------------------------------------------------

    /** The container roles a position serves, as reported by Townstead. */
    TownsteadQueryResult<Set<String>> storageRolesAt(
            @Nullable ServerLevel level, @Nullable BlockPos pos) {
        if (!resolved.has(TownsteadCapability.WORKSITE_READS)) {
            return TownsteadQueryResult.missing(TownsteadCapability.WORKSITE_READS);
        }
        // A null input and an off-thread call share the no-position answer.
        if (level == null || pos == null || !onServerThread(level.m_7654_())) {
            return TownsteadQueryResult.unavailable("no position");
        }
        // A non-Set result, including the null from an unresolved member or a throw, is reported
        // as an available empty set and not as unavailable.
        Object raw = call(TownsteadV1Binding.WK_STORAGE_ROLES, work, level, pos);
        if (!(raw instanceof Set<?> roles)) {
            return TownsteadQueryResult.available(Set.of());
        }
        Set<String> out = new LinkedHashSet<>();
        for (Object role : roles) {
            if (role instanceof String s) {
                out.add(s);
            }
        }
        // Set.copyOf gives an unmodifiable set whose iteration order is unspecified, so the order
        // of the LinkedHashSet is not kept.
        return TownsteadQueryResult.available(Set.copyOf(out));
    }

    /**
     * A short, human label for whatever worksite is anchored at the position,
     * or unavailable when none is.
     */
    TownsteadQueryResult<String> worksiteAt(@Nullable ServerLevel level, @Nullable BlockPos pos) {
        if (!resolved.has(TownsteadCapability.WORKSITE_READS)) {
            return TownsteadQueryResult.missing(TownsteadCapability.WORKSITE_READS);
        }
        // As in storageRolesAt, off-thread calls are folded into the no-position answer.
        if (level == null || pos == null || !onServerThread(level.m_7654_())) {
            return TownsteadQueryResult.unavailable("no position");
        }
        Object worksite = optional(call(TownsteadV1Binding.WK_WORKSITE_AT, work, level, pos));
        if (worksite == null) {
            return TownsteadQueryResult.unavailable("no worksite is anchored here");
        }
        // The label appends the binding's string form in parentheses: name Mill with a binding
        // that prints as north gives Mill (north); a null binding gives just Mill, and an
        // unreadable name gives an empty prefix.
        Object binding = ref(TownsteadV1Binding.WS_BINDING, worksite);
        return TownsteadQueryResult.available(
                str(TownsteadV1Binding.WS_NAME, worksite)
                        + (binding == null ? "" : " (" + binding + ")"));
    }

    // ------------------------------------------------------------------
    // Events.
    // ------------------------------------------------------------------

    /**
     * Register a subscriber. Returns the subscription when it is an
     * {@link AutoCloseable}; null when the event type cannot be loaded or the
     * subscription fails.
     */
    @Nullable
    AutoCloseable subscribe(String eventRelative, Consumer<Object> listener) {
        // The events facade is checked explicitly, along with the capability, before any class
        // loading.
        if (!resolved.has(TownsteadCapability.EVENT_SUBSCRIPTIONS) || events == null) {
            return null;
        }
        // The resolution's class loader is preferred; without one, this class's own loader is
        // used.
        ClassLoader loader = resolved.loader() != null
                ? resolved.loader() : TownsteadV1Handles.class.getClassLoader();
        // The caller supplies only the part of the class name after the fixed v1 API package
        // prefix; a class that cannot be loaded ends the call with null.
        Class<?> eventType =
                TownsteadV1Binding.loadOrNull(loader, "com.aetherianartificer.townstead.api.v1." + eventRelative);
        if (eventType == null) {
            return null;
        }
        try {
            MethodHandle method = resolved.handle(TownsteadV1Binding.EV_SUBSCRIBE);
            // The listener is passed as given; a return that is not AutoCloseable, or any throw,
            // yields null, which leaves the caller nothing to close.
            Object subscription = method.invoke(events, eventType, listener);
            return subscription instanceof AutoCloseable closeable ? closeable : null;
        } catch (Throwable t) {
            return null;
        }
    }

    // ------------------------------------------------------------------
    // Reflective invocation helpers.
    // ------------------------------------------------------------------

    private static boolean onServerThread(@Nullable MinecraftServer server) {
        // A null server counts as off-thread; otherwise the answer is whatever m_18695_ reports
        // for that server.
        return server != null && server.m_18695_();
    }

    private static <T> TownsteadQueryResult<T> offThread() {
        return TownsteadQueryResult.unavailable("Townstead's API is server-thread only");
    }

    @Nullable
    private static ServerLevel levelOf(@Nullable MinecraftServer server, ResourceLocation dimension) {
        // Scans the levels from m_129785_ in order, comparing m_46472_().m_135782_() of each with
        // the wanted dimension; the first match wins, and no match or a null server gives null.
        if (server == null) {
            return null;
        }
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46472_().m_135782_().equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    @Nullable
    private Object call(TownsteadV1Binding.Member member, @Nullable Object instance, Object... args) {
        // The central reflective path: a null receiver, an unresolved member, a throw, or more
        // than four arguments all yield null, so callers treat null as no answer.
        if (instance == null || !resolved.has(member)) {
            return null;
        }
        try {
            MethodHandle method = resolved.handle(member);
            // MethodHandle.invoke needs a fixed arity at each call site, so the arguments are
            // spread by count; the widest use here is the four arguments in mayAct.
            return switch (args.length) {
                case 0 -> method.invoke(instance);
                case 1 -> method.invoke(instance, args[0]);
                case 2 -> method.invoke(instance, args[0], args[1]);
                case 3 -> method.invoke(instance, args[0], args[1], args[2]);
                case 4 -> method.invoke(instance, args[0], args[1], args[2], args[3]);
                default -> null;
            };
        } catch (Throwable t) {
            return null;
        }
    }

    /** A direct no-argument accessor read. */
    @Nullable
    Object read(TownsteadV1Binding.Member member, @Nullable Object instance) {
        // The same zero-argument path as ref, but visible to the rest of the package.
        return call(member, instance);
    }

    @Nullable
    private Object ref(TownsteadV1Binding.Member member, @Nullable Object instance) {
        return call(member, instance);
    }

    private String str(TownsteadV1Binding.Member member, @Nullable Object instance) {
        Object value = call(member, instance);
        // Any non-String value, including null, reads as an empty string.
        return value instanceof String s ? s : "";
    }

    /**
     * Invokes the handle directly with an (int) cast at the call site instead of through call; a
     * return type that cannot convert to int throws, and the catch turns that into 0, as happens
     * for a null receiver or an unresolved member.
     */
    private int integer(TownsteadV1Binding.Member member, @Nullable Object instance) {
        if (instance == null || !resolved.has(member)) {
            return 0;
        }
        try {
            return (int) resolved.handle(member).invoke(instance);
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Works the same way with a long cast; a handle returning int widens to long, and anything
     * that cannot convert reads as 0L.
     */
    private long lng(TownsteadV1Binding.Member member, @Nullable Object instance) {
        if (instance == null || !resolved.has(member)) {
            return 0L;
        }
        try {
            return (long) resolved.handle(member).invoke(instance);
        } catch (Throwable t) {
            return 0L;
        }
    }

    /**
     * Works the same way with a float cast; an unreadable value reads as 0.0F.
     */
    private float flt(TownsteadV1Binding.Member member, @Nullable Object instance) {
        if (instance == null || !resolved.has(member)) {
            return 0.0F;
        }
        try {
            return (float) resolved.handle(member).invoke(instance);
        } catch (Throwable t) {
            return 0.0F;
        }
    }

    /**
     * At most one extra argument is forwarded; any beyond the first are ignored.
     */
    private boolean bool(TownsteadV1Binding.Member member, @Nullable Object instance, Object... args) {
        if (instance == null || !resolved.has(member)) {
            return false;
        }
        try {
            MethodHandle method = resolved.handle(member);
            return args.length == 0
                    ? (boolean) method.invoke(instance)
                    : (boolean) method.invoke(instance, args[0]);
        } catch (Throwable t) {
            return false;
        }
    }

    @Nullable
    private static Object optional(@Nullable Object value) {
        // Only an Optional is unwrapped; any other value, including null or a plain result, maps
        // to null, so the members read through this must return Optional.
        return value instanceof Optional<?> optional ? optional.orElse(null) : null;
    }

    @Nullable
    private static String optionalString(@Nullable Object value) {
        // Yields a string only when the Optional holds a String; an empty Optional or another type
        // gives null.
        Object inner = optional(value);
        return inner instanceof String s ? s : null;
    }

    private Optional<CrimeCommunityKey> community(@Nullable Object villageId) {
        // Needs VILLAGE_IDENTITY and a ResourceLocation dimension; the key is built from that
        // dimension and VI_ID, which reads as 0 when it cannot be read.
        if (villageId == null || !resolved.has(TownsteadCapability.VILLAGE_IDENTITY)) {
            return Optional.empty();
        }
        Object dimension = ref(TownsteadV1Binding.VI_DIMENSION, villageId);
        return dimension instanceof ResourceLocation d
                ? CrimeCommunityKey.of(d, integer(TownsteadV1Binding.VI_ID, villageId))
                : Optional.empty();
    }

    private static BlockPos pos(@Nullable Object value) {
        // Any non-BlockPos value, including null, falls back to BlockPos.f_121853_.
        return value instanceof BlockPos p ? p : BlockPos.f_121853_;
    }

    /**
     * Returns a mutable copy with null elements removed; anything other than a List gives an
     * immutable empty list.
     */
    private static List<Object> list(@Nullable Object value) {
        if (!(value instanceof List<?> raw)) {
            return List.of();
        }
        List<Object> out = new ArrayList<>(raw.size());
        for (Object element : raw) {
            if (element != null) {
                out.add(element);
            }
        }
        return out;
    }

    /**
     * Keeps only String elements, in order, in an unmodifiable list.
     */
    private static List<String> strings(@Nullable Object value) {
        List<String> out = new ArrayList<>();
        for (Object element : list(value)) {
            if (element instanceof String s) {
                out.add(s);
            }
        }
        return List.copyOf(out);
    }

    /**
     * Keeps only Integer elements, so other numeric types are dropped rather than converted.
     */
    private static List<Integer> ints(@Nullable Object value) {
        List<Integer> out = new ArrayList<>();
        for (Object element : list(value)) {
            if (element instanceof Integer i) {
                out.add(i);
            }
        }
        return List.copyOf(out);
    }

    /**
     * Keys must be Strings and values Numbers; intValue truncates, so 2.9 becomes 2 and a long
     * outside the int range wraps. The copy is unmodifiable and its iteration order is
     * unspecified.
     */
    private static Map<String, Integer> intMap(@Nullable Object value) {
        if (!(value instanceof Map<?, ?> map)) {
            return Map.of();
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() instanceof String key && entry.getValue() instanceof Number number) {
                out.put(key, number.intValue());
            }
        }
        return Map.copyOf(out);
    }
}
