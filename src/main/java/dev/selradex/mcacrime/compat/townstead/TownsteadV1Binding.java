/*
 * Describes every Townstead v1 method the adapter may call as a Member row, binds those rows
 * reflectively against a class loader, and then negotiates the bound set against the live API
 * instance. resolveAgainst loads each owner, parameter and return type by name under the v1
 * package, finds a public method whose return type and staticness match exactly, and stores a
 * handle adapted to an erased shape, keyed by the Member object. The result is an
 * immutable-fielded Resolution in ABSENT, MALFORMED or BOUND status. Only a BOUND one does work in
 * negotiate, which calls get(), checks the generation, obtains the group facades, and trims
 * capabilities by revision, by facade availability and by the REQUIRES prerequisites. Callers then
 * read handles through Resolution.handle, which returns an empty handle for anything unbound or
 * gated off.
 */
package dev.selradex.mcacrime.compat.townstead;

import dev.selradex.mcacrime.compat.TownsteadCapability;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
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
 * The Townstead v1 wire contract, as one literal manifest.
 *
 * <p>Everything this adapter will ever call or read is a row in {@link #MANIFEST} and nowhere else.
 * The manifest binds both the direct calls and the interface accessors; {@link #resolveAgainst} fails
 * closed on any core member it cannot bind, so a Townstead that drifts off the reviewed revision goes
 * silent rather than half-live.
 *
 * <p>This duplicates Townstead's signatures on purpose. MCA: Crime stays source- and binary-independent:
 * no Townstead type is shared, subclassed, or referenced at compile time.
 *
 * <p><b>Reviewed revision: {@value #SUPPORTED_GENERATION}.{@value #REVIEWED_REVISION}.</b> Members
 * introduced at a later minor {@link #since} bind as {@link MethodHandle#empty} until the measured
 * revision reaches them. A negotiated binding's {@link Resolution#has} treats a not-yet-gained member
 * as absent, so the organs behind it go quiet instead of calling an unbound handle.
 */
public final class TownsteadV1Binding {
    /**
     * Root package prefix, ending in a dot so names concatenate directly. V1 adds the api.v1
     * segment and is the base that type() prepends to every string type spec.
     */
    static final String PACKAGE = "com.aetherianartificer.townstead.";
    static final String V1 = PACKAGE + "api.v1.";

    /** The only generation the adapter speaks. A different run-time generation is reported as unsupported. */
    public static final int SUPPORTED_GENERATION = 1;
    /** Highest minor revision the manifest was reviewed against. */
    public static final int REVIEWED_REVISION = 2;

    // A later generation's entry point. Its presence is recorded on the resolution.
    private static final String NEXT_GENERATION_PROBE = PACKAGE + "api.v2.TownsteadApiV2";

    // ---- capability-grouped interfaces (names only; signatures below) ----

    private static final String API = "TownsteadApiV1";

    /**
     * Owner names are relative to V1. type() prepends V1 before loading, so VILLAGERS loads as
     * PACKAGE + "api.v1.VillagersApi"; the same holds for every interface name here and for API
     * itself.
     */
    private static final String VILLAGERS = "VillagersApi";

    private static final String VILLAGES = "VillagesApi";

    private static final String CALENDAR = "CalendarApi";

    private static final String SOCIAL = "SocialApi";

    private static final String EVENTS = "EventsApi";

    private static final String CHRONICLES = "ChroniclesApi";

    private static final String WORK = "WorkApi";

    private static final String SETTINGS = "SettingsApi";

    private static final String POLITICS = "PoliticsApi";

    /**
     * Prefix for model types, still relative to V1; VILLAGER_SNAPSHOT therefore resolves to
     * PACKAGE + "api.v1.model.VillagerSnapshot" when bound.
     */
    private static final String M = "model.";

    private static final String VILLAGER_SNAPSHOT = M + "VillagerSnapshot";

    private static final String NEEDS_SNAPSHOT = M + "NeedsSnapshot";

    private static final String NEED_LEVEL = M + "NeedLevel";

    private static final String SCHEDULE_SNAPSHOT = M + "ScheduleSnapshot";

    private static final String VILLAGER_RECORD = M + "VillagerRecord";

    private static final String VILLAGE_SNAPSHOT = M + "VillageSnapshot";

    private static final String VILLAGE_ID = M + "VillageId";

    private static final String BUILDING_SNAPSHOT = M + "BuildingSnapshot";

    private static final String SPIRIT_SNAPSHOT = M + "SpiritSnapshot";

    private static final String CALENDAR_SNAPSHOT = M + "CalendarSnapshot";

    private static final String ROOT_SNAPSHOT = M + "RootSnapshot";

    /**
     * The $ separator is the binary name of a nested class, which Class.forName requires;
     * Member.simple keeps it intact, so diagnostics show "RootSnapshot$LifeStageInfo".
     */
    private static final String LIFE_STAGE_INFO = ROOT_SNAPSHOT + "$LifeStageInfo";

    private static final String FACTION_SNAPSHOT = M + "FactionSnapshot";

    private static final String GOVERNANCE_SNAPSHOT = M + "GovernanceSnapshot";

    /**
     * Also a nested class, so the $ form is needed for loading just as with LIFE_STAGE_INFO.
     */
    private static final String OFFICE = GOVERNANCE_SNAPSHOT + "$Office";

    private static final String AUTHORITY_DECISION = M + "AuthorityDecision";

    private static final String WORKSITE_SNAPSHOT = M + "WorksiteSnapshot";

    /**
     * Sits under the event sub-package rather than model, so it carries its own prefix; it is only
     * used as a return spec for EV_SUBSCRIBE.
     */
    private static final String SUBSCRIPTION = "event.Subscription";

    // ---- the manifest primitive ----

    /**
     * One wire member. {@code since} is the minor revision that introduced it; negotiation gates the
     * member off when the measured revision is lower. {@code optional} members bind opportunistically
     * and never withhold a capability; a missing core member (one without a capability) fails the whole
     * resolve.
     */
    public static final class Member {
        /**
         * When true, bind rejects a non-static method and erasedType omits the leading receiver
         * slot; only API_GET is built with true.
         */
        private final boolean isStatic;

        /**
         * Owner type as a string relative to V1, loaded through the per-resolve type cache;
         * toString prints it raw, without shortening.
         */
        private final String owner;

        private final String name;

        /**
         * Return spec: either a Class for JDK or Minecraft types, or a String naming a Townstead
         * type relative to V1. The params array uses the same two forms.
         */
        private final Object ret;

        /**
         * Parameter specs in declaration order. getMethod matches exactly these classes, so a
         * reordered, widened or extra parameter on the Townstead side leaves the member unbound.
         */
        private final Object[] params;
        /** The capability this member belongs to; {@code null} = the API-entry core surface. */
        @Nullable
        private final TownsteadCapability capability;

        /**
         * Minor revision gate. Every row built by core, m or get starts at 1, and since(int)
         * replaces it.
         */
        private final int since;

        /**
         * Optional rows neither add to DECLARED_CAPABILITIES nor withhold a capability when
         * missing. resolveAgainst also leaves them out of the unresolved list.
         */
        private final boolean optional;

        private Member(boolean isStatic, String owner, String name, Object ret,
                       Object[] params, @Nullable TownsteadCapability capability, int since, boolean optional) {
            this.isStatic = isStatic;
            this.owner = owner;
            this.name = name;
            this.ret = ret;
            this.params = params;
            this.capability = capability;
            this.since = since;
            this.optional = optional;
        }

        /**
         * Returns a new Member instead of mutating this one, so every field stays final. In a
         * chain like since(2).optional(), only the last copy is stored in the static field and
         * MANIFEST, and that object is the key used in the handle map.
         */
        Member since(int revision) {
            return new Member(this.isStatic, this.owner, this.name, this.ret, this.params, this.capability, revision, this.optional);
        }

        /**
         * Keeps since as already set, so the order of since and optional in a chain does not
         * matter.
         */
        Member optional() {
            return new Member(this.isStatic, this.owner, this.name, this.ret, this.params, this.capability, this.since, true);
        }

        @Nullable
        public TownsteadCapability capability() {
            return this.capability;
        }

        public int since() {
            return this.since;
        }

        public boolean isOptional() {
            return this.optional;
        }

        public String owner() {
            return this.owner;
        }

        public Object returnSpec() {
            return this.ret;
        }

        /**
         * List.of copies the array into an unmodifiable list, so callers cannot alter the spec
         * array through it.
         */
        public List<Object> parameterSpecs() {
            return List.of(this.params);
        }

        public boolean isStatic() {
            return this.isStatic;
        }

        public String name() {
            return this.name;
        }

        @Override
        public String toString() {
            // Builds the compact signature used in unresolved diagnostics and in
            // membersByCapability. For example, VS_RECORD renders as
            // VillagersApi#record(MinecraftServer, UUID)Optional, and V_UUID as
            // model.VillagerSnapshot#uuid()UUID.
            StringBuilder out = new StringBuilder(this.owner).append('#').append(this.name).append('(');
            for (int i = 0; i < this.params.length; i++) {
                if (i > 0) {
                    out.append(", ");
                }
                out.append(simple(this.params[i]));
            }
            return out.append(')').append(simple(this.ret)).toString();
        }

        /**
         * Classes give their simple name. String specs are cut after the last dot, so
         * "model.NeedsSnapshot" becomes "NeedsSnapshot", while "model.RootSnapshot$LifeStageInfo"
         * keeps "RootSnapshot$LifeStageInfo".
         */
        private static String simple(Object type) {
            if (type instanceof Class<?> c) {
                return c.getSimpleName();
            }
            String s = String.valueOf(type);
            int dot = s.lastIndexOf('.');
            return dot < 0 ? s : s.substring(dot + 1);
        }

        /**
         * The shape every bound handle is adapted to. Primitives stay primitive, and every
         * reference type, including Townstead types, becomes Object, with a leading Object
         * receiver for instance members. For VS_RECORD that is (Object,Object,Object)Object; for
         * V_AGE_DAYS it is (Object)long; for API_GET it is ()Object. Empty handles built from the
         * same type therefore match bound ones exactly.
         */
        MethodType erasedType() {
            List<Class<?>> types = new ArrayList<>();
            if (!this.isStatic) {
                types.add(Object.class);
            }
            for (Object p : this.params) {
                types.add(erase(p));
            }
            return MethodType.methodType(erase(this.ret), types);
        }

        /**
         * A primitive Class spec survives. A non-primitive Class or any String spec erases to
         * Object.
         */
        private static Class<?> erase(Object type) {
            return type instanceof Class<?> c && c.isPrimitive() ? c : Object.class;
        }
    }

    /**
     * Core rows carry no capability. A missing one sets coreMissing in resolveAgainst, and the
     * whole resolution becomes MALFORMED instead of merely losing a capability.
     */
    private static Member core(String owner, String name, Object ret, Object... params) {
        return new Member(false, owner, name, ret, params, null, 1, false);
    }

    /**
     * A required instance call on a capability-group interface at revision 1.
     */
    private static Member m(TownsteadCapability capability, String owner, String name, Object ret, Object... params) {
        return new Member(false, owner, name, ret, params, capability, 1, false);
    }

    /**
     * A zero-argument instance accessor on a model type. It is the same as m with an empty
     * parameter array, so its erased type is (Object)ret.
     */
    private static Member get(TownsteadCapability capability, String record, String name, Object ret) {
        return new Member(false, record, name, ret, new Object[0], capability, 1, false);
    }

    /**
     * Short aliases keep manifest rows on one line. Static fields initialise in textual order, so
     * these aliases have to stay above the Member rows that use them.
     */
    private static final TownsteadCapability VILLAGER = TownsteadCapability.READ_VILLAGER;

    private static final TownsteadCapability PROFESSION = TownsteadCapability.READ_PROFESSION;

    private static final TownsteadCapability NEEDS = TownsteadCapability.READ_NEEDS;

    private static final TownsteadCapability SCHEDULE = TownsteadCapability.READ_SCHEDULE;

    private static final TownsteadCapability RECORDS = TownsteadCapability.VILLAGER_RECORDS;

    private static final TownsteadCapability IDENTITY = TownsteadCapability.VILLAGE_IDENTITY;

    private static final TownsteadCapability BUILDING = TownsteadCapability.READ_BUILDING;

    private static final TownsteadCapability ENUMERATION = TownsteadCapability.BUILDING_ENUMERATION;

    private static final TownsteadCapability SPIRIT = TownsteadCapability.READ_SPIRIT;

    private static final TownsteadCapability CAL = TownsteadCapability.READ_CALENDAR;

    private static final TownsteadCapability ROOT = TownsteadCapability.READ_ROOT;

    private static final TownsteadCapability REACTION = TownsteadCapability.DISPATCH_REACTION;

    private static final TownsteadCapability EVENT = TownsteadCapability.EVENT_SUBSCRIPTIONS;

    private static final TownsteadCapability CHRONICLE = TownsteadCapability.CHRONICLE_EMIT;

    private static final TownsteadCapability WORLD = TownsteadCapability.WORLD_SETTINGS;

    private static final TownsteadCapability POLITICAL = TownsteadCapability.POLITICAL_CONTEXT;

    private static final TownsteadCapability WORKSITES = TownsteadCapability.WORKSITE_READS;

    // ---- THE LITERAL WIRE-COUPLING SURFACE ----
    // The single place to amend when the reviewed revision moves. Everything below this line and above
    // MANIFEST is a signature MCA: Crime owns a copy of.

    // API entry (core).
    public static final Member API_GET = new Member(true, API, "get", API, new Object[0], null, 1, false);

    /**
     * Read off the live instance in negotiate and compared with SUPPORTED_GENERATION; any other
     * value yields UNSUPPORTED_GENERATION.
     */
    public static final Member API_VERSION = core(API, "getApiVersion", int.class);

    /**
     * The minor revision measured by negotiate. Afterwards it drives both capability gating and
     * has(Member) for rows with since above it.
     */
    public static final Member API_REVISION = core(API, "getApiRevision", int.class);

    /**
     * Only reported back on the Resolution. A null result becomes an empty string in the
     * Resolution constructor.
     */
    public static final Member API_MOD_VERSION = core(API, "getModVersion", String.class);

    // Capability-group accessors; each is invoked inside its own try during negotiation.
    public static final Member API_VILLAGERS = core(API, "villagers", VILLAGERS);

    public static final Member API_VILLAGES = core(API, "villages", VILLAGES);

    public static final Member API_CALENDAR = core(API, "calendar", CALENDAR);

    public static final Member API_SOCIAL = core(API, "social", SOCIAL);

    public static final Member API_EVENTS = core(API, "events", EVENTS);

    public static final Member API_CHRONICLES = core(API, "chronicles", CHRONICLES);

    public static final Member API_WORK = core(API, "work", WORK);

    /**
     * Unlike the other accessors, this one carries a capability, so a missing settings() withholds
     * WORLD instead of making the resolution MALFORMED. Its since of 2 keeps negotiate from
     * calling it on a revision-1 runtime.
     */
    public static final Member API_SETTINGS = m(WORLD, API, "settings", SETTINGS).since(2);

    /**
     * Same pattern as API_SETTINGS. A missing or revision-gated politics() removes only POLITICAL.
     */
    public static final Member API_POLITICS = m(POLITICAL, API, "politics", POLITICS).since(2);

    // VillagersApi: entity → live read; MinecraftServer + uuid → record.
    public static final Member VS_SNAPSHOT = m(VILLAGER, VILLAGERS, "snapshot", Optional.class, Entity.class);

    /**
     * Only the raw Optional class is compared against the declared return; the element type inside
     * it is not checked by bind. The same applies to every List, Map and Set spec in the manifest.
     */
    public static final Member VS_NEEDS = m(NEEDS, VILLAGERS, "needs", Optional.class, Entity.class);

    /**
     * Keyed by server and UUID instead of an Entity. Its erased type is
     * (Object,Object,Object)Object, so the caller passes the facade, the server and the UUID.
     */
    public static final Member VS_RECORD = m(RECORDS, VILLAGERS, "record", Optional.class, MinecraftServer.class, UUID.class);

    // VillagerSnapshot records.
    public static final Member V_UUID = get(VILLAGER, VILLAGER_SNAPSHOT, "uuid", UUID.class);

    /**
     * All VillagerSnapshot rows fail together if model.VillagerSnapshot cannot be loaded, because
     * bind returns null as soon as the owner type is missing.
     */
    public static final Member V_NAME = get(VILLAGER, VILLAGER_SNAPSHOT, "name", String.class);

    public static final Member V_ENTITY_TYPE = get(VILLAGER, VILLAGER_SNAPSHOT, "entityType", String.class);

    public static final Member V_PLAYER = get(VILLAGER, VILLAGER_SNAPSHOT, "player", boolean.class);

    /**
     * Declared as a raw Optional, so only the Optional class itself is verified here.
     */
    public static final Member V_HOME = get(VILLAGER, VILLAGER_SNAPSHOT, "homeVillage", Optional.class);

    public static final Member V_ROOT_ID = get(VILLAGER, VILLAGER_SNAPSHOT, "rootId", String.class);

    public static final Member V_PERSONALITY = get(VILLAGER, VILLAGER_SNAPSHOT, "personalityId", String.class);

    public static final Member V_LIFE_STAGE = get(VILLAGER, VILLAGER_SNAPSHOT, "lifeStage", String.class);

    /**
     * The primitive long survives erasure, so this handle's type is (Object)long and callers must
     * receive a long from invoke.
     */
    public static final Member V_AGE_DAYS = get(VILLAGER, VILLAGER_SNAPSHOT, "biologicalAgeDays", long.class);

    public static final Member V_AGE_YEARS = get(VILLAGER, VILLAGER_SNAPSHOT, "apparentAgeYears", int.class);

    public static final Member V_IMMORTAL = get(VILLAGER, VILLAGER_SNAPSHOT, "immortal", boolean.class);

    public static final Member V_AGELESS = get(VILLAGER, VILLAGER_SNAPSHOT, "ageless", boolean.class);

    public static final Member V_SENIOR = get(VILLAGER, VILLAGER_SNAPSHOT, "senior", boolean.class);

    /**
     * A float return, kept primitive by erasedType like the other primitive specs.
     */
    public static final Member V_FERTILITY = get(VILLAGER, VILLAGER_SNAPSHOT, "fertility", float.class);

    /**
     * Read from the same VillagerSnapshot as the VILLAGER rows. REQUIRES drops PROFESSION whenever
     * VILLAGER is gone, even if these rows bound.
     */
    public static final Member V_PROFESSION_ID = get(PROFESSION, VILLAGER_SNAPSHOT, "professionId", String.class);

    public static final Member V_PROFESSION_PATH = get(PROFESSION, VILLAGER_SNAPSHOT, "professionPathId", String.class);

    public static final Member V_PROFESSION_TIER = get(PROFESSION, VILLAGER_SNAPSHOT, "professionTier", int.class);

    public static final Member V_PROFESSION_XP = get(PROFESSION, VILLAGER_SNAPSHOT, "professionXp", int.class);

    /**
     * The return is a Townstead type, so bind loads model.NeedsSnapshot and requires the declared
     * return to be exactly that class. If it fails to load, this row and every N_ row stay
     * unbound, and NEEDS is withheld.
     */
    public static final Member V_NEEDS = get(NEEDS, VILLAGER_SNAPSHOT, "needs", NEEDS_SNAPSHOT);

    /**
     * If model.ScheduleSnapshot does not load, this row and all S_ rows miss, and SCHEDULE is
     * withheld at bind time.
     */
    public static final Member V_SCHEDULE = get(SCHEDULE, VILLAGER_SNAPSHOT, "schedule", SCHEDULE_SNAPSHOT);

    public static final Member N_HUNGER = get(NEEDS, NEEDS_SNAPSHOT, "hunger", int.class);

    public static final Member N_SATURATION = get(NEEDS, NEEDS_SNAPSHOT, "saturation", float.class);

    public static final Member N_HUNGER_EXHAUSTION = get(NEEDS, NEEDS_SNAPSHOT, "hungerExhaustion", float.class);

    public static final Member N_THIRST = get(NEEDS, NEEDS_SNAPSHOT, "thirst", int.class);

    public static final Member N_QUENCHED = get(NEEDS, NEEDS_SNAPSHOT, "quenched", int.class);

    public static final Member N_THIRST_EXHAUSTION = get(NEEDS, NEEDS_SNAPSHOT, "thirstExhaustion", float.class);

    public static final Member N_ENERGY = get(NEEDS, NEEDS_SNAPSHOT, "energy", int.class);

    public static final Member N_COLLAPSED = get(NEEDS, NEEDS_SNAPSHOT, "collapsed", boolean.class);

    public static final Member N_THIRST_SIMULATED = get(NEEDS, NEEDS_SNAPSHOT, "thirstSimulated", boolean.class);

    public static final Member N_BODY_TEMPERATURE = get(NEEDS, NEEDS_SNAPSHOT, "bodyTemperatureTenths", int.class);

    public static final Member N_AMBIENT_TEMPERATURE = get(NEEDS, NEEDS_SNAPSHOT, "ambientTemperatureTenths", int.class);

    /**
     * The raw Map return; the NeedLevel rows below bind against their own model class
     * independently of this accessor.
     */
    public static final Member N_LEVELS = get(NEEDS, NEEDS_SNAPSHOT, "levels", Map.class);

    /**
     * NeedLevel rows are tagged NEEDS, so a missing model.NeedLevel withholds NEEDS even when
     * NeedsSnapshot itself bound.
     */
    public static final Member L_ID = get(NEEDS, NEED_LEVEL, "needId", String.class);

    public static final Member L_VALUE = get(NEEDS, NEED_LEVEL, "value", int.class);

    public static final Member L_MIN = get(NEEDS, NEED_LEVEL, "min", int.class);

    public static final Member L_MAX = get(NEEDS, NEED_LEVEL, "max", int.class);

    public static final Member L_NEUTRAL = get(NEEDS, NEED_LEVEL, "neutral", int.class);

    public static final Member L_BAND = get(NEEDS, NEED_LEVEL, "band", String.class);

    public static final Member L_CRISIS = get(NEEDS, NEED_LEVEL, "crisis", boolean.class);

    public static final Member L_ENABLED = get(NEEDS, NEED_LEVEL, "enabled", boolean.class);

    /**
     * The schedule rows all share the SCHEDULE capability, so any single required miss among them
     * removes it.
     */
    public static final Member S_MODE = get(SCHEDULE, SCHEDULE_SNAPSHOT, "mode", String.class);

    public static final Member S_TEMPLATE_ID = get(SCHEDULE, SCHEDULE_SNAPSHOT, "templateId", String.class);

    public static final Member S_CUSTOM_SHIFTS = get(SCHEDULE, SCHEDULE_SNAPSHOT, "customShifts", boolean.class);

    public static final Member S_NON_DEFAULT_SHIFTS = get(SCHEDULE, SCHEDULE_SNAPSHOT, "nonDefaultCustomShifts", boolean.class);

    public static final Member S_TICK_HOUR = get(SCHEDULE, SCHEDULE_SNAPSHOT, "currentTickHour", int.class);

    public static final Member S_DISPLAY_HOUR = get(SCHEDULE, SCHEDULE_SNAPSHOT, "currentDisplayHour", int.class);

    public static final Member S_SHIFT_ORDINAL = get(SCHEDULE, SCHEDULE_SNAPSHOT, "currentShiftOrdinal", int.class);

    public static final Member S_CURRENT_ACTIVITY = get(SCHEDULE, SCHEDULE_SNAPSHOT, "currentActivity", String.class);

    public static final Member S_PLANNED_ACTIVITY = get(SCHEDULE, SCHEDULE_SNAPSHOT, "plannedActivity", String.class);

    public static final Member S_CURRENT_TEMPLATE = get(SCHEDULE, SCHEDULE_SNAPSHOT, "currentTemplateId", String.class);

    /**
     * Both list-returning schedule accessors are checked only against the raw List class.
     */
    public static final Member S_SHIFTS = get(SCHEDULE, SCHEDULE_SNAPSHOT, "shifts", List.class);

    public static final Member S_WEEKDAYS = get(SCHEDULE, SCHEDULE_SNAPSHOT, "weekDayTemplates", List.class);

    /**
     * Same accessor name as V_UUID but a different owner string, so it is a separate Member
     * object, a separate map key, and binds against a different class.
     */
    public static final Member R_UUID = get(RECORDS, VILLAGER_RECORD, "uuid", UUID.class);

    public static final Member R_NAME = get(RECORDS, VILLAGER_RECORD, "name", String.class);

    public static final Member R_VILLAGE = get(RECORDS, VILLAGER_RECORD, "village", Optional.class);

    public static final Member R_PROFESSION = get(RECORDS, VILLAGER_RECORD, "professionId", String.class);

    public static final Member R_TIER = get(RECORDS, VILLAGER_RECORD, "professionTier", int.class);

    public static final Member R_LEVELS = get(RECORDS, VILLAGER_RECORD, "levels", Map.class);

    public static final Member R_COLLAPSED = get(RECORDS, VILLAGER_RECORD, "collapsed", boolean.class);

    public static final Member R_LOADED = get(RECORDS, VILLAGER_RECORD, "loaded", boolean.class);

    /**
     * A long return, kept primitive in the handle type (Object)long.
     */
    public static final Member R_LAST_SEEN_TIME = get(RECORDS, VILLAGER_RECORD, "lastSeenGameTime", long.class);

    public static final Member R_LAST_SEEN_DAY = get(RECORDS, VILLAGER_RECORD, "lastSeenWorldDay", long.class);

    public static final Member R_ALIVE = get(RECORDS, VILLAGER_RECORD, "alive", boolean.class);

    // VillagesApi.
    public static final Member VG_VILLAGE = m(IDENTITY, VILLAGES, "village", Optional.class, ServerLevel.class, int.class);

    /**
     * Two parameters plus the receiver; ServerLevel and BlockPos are Class specs and need no
     * Townstead loading.
     */
    public static final Member VG_NEAREST = m(IDENTITY, VILLAGES, "nearest", Optional.class, ServerLevel.class, BlockPos.class);

    /**
     * Both since(2) and optional. On an older Townstead it misses silently and never withholds
     * IDENTITY, and on a negotiated revision below 2 has(VG_WITHIN) is false even if it bound.
     */
    public static final Member VG_WITHIN = m(IDENTITY, VILLAGES, "within", Optional.class, ServerLevel.class, BlockPos.class)
            .since(2).optional();

    /**
     * Takes an Entity directly, so the only Townstead type involved is the VillagesApi owner.
     */
    public static final Member VG_HOME = m(IDENTITY, VILLAGES, "homeOf", Optional.class, Entity.class);

    public static final Member VG_ALL = m(IDENTITY, VILLAGES, "all", List.class, ServerLevel.class);

    /**
     * Tagged ENUMERATION although it sits on VillagesApi. negotiate drops ENUMERATION when the
     * villages facade is missing, and REQUIRES also needs BUILDING and IDENTITY. The VILLAGE_ID
     * parameter is loaded as a Townstead class for the getMethod match and then erased to Object.
     */
    public static final Member VG_BUILDINGS = m(ENUMERATION, VILLAGES, "buildings", List.class, MinecraftServer.class, VILLAGE_ID);

    public static final Member VG_BUILDING_AT = m(BUILDING, VILLAGES, "buildingAt", Optional.class, ServerLevel.class, BlockPos.class);

    /**
     * SPIRIT is removed at bind time if either this call or any SP_ accessor fails to bind.
     */
    public static final Member VG_SPIRIT = m(SPIRIT, VILLAGES, "spirit", Optional.class, MinecraftServer.class, VILLAGE_ID);

    /**
     * VillageId accessors are IDENTITY rows, so a missing model.VillageId withholds IDENTITY, and
     * through REQUIRES also SPIRIT, POLITICAL and ENUMERATION.
     */
    public static final Member VI_DIMENSION = get(IDENTITY, VILLAGE_ID, "dimension", ResourceLocation.class);

    public static final Member VI_ID = get(IDENTITY, VILLAGE_ID, "villageId", int.class);

    /**
     * Returns a Townstead type, so this row also depends on model.VillageId loading, on top of
     * VillageSnapshot itself.
     */
    public static final Member VV_ID = get(IDENTITY, VILLAGE_SNAPSHOT, "id", VILLAGE_ID);

    public static final Member VV_NAME = get(IDENTITY, VILLAGE_SNAPSHOT, "name", String.class);

    public static final Member VV_CENTER = get(IDENTITY, VILLAGE_SNAPSHOT, "center", BlockPos.class);

    public static final Member VV_MIN = get(IDENTITY, VILLAGE_SNAPSHOT, "min", BlockPos.class);

    public static final Member VV_MAX = get(IDENTITY, VILLAGE_SNAPSHOT, "max", BlockPos.class);

    public static final Member VV_RESIDENTS = get(IDENTITY, VILLAGE_SNAPSHOT, "residentCount", int.class);

    public static final Member VV_LOADED_RESIDENTS = get(IDENTITY, VILLAGE_SNAPSHOT, "loadedResidentCount", int.class);

    public static final Member VV_BUILDING_COUNT = get(IDENTITY, VILLAGE_SNAPSHOT, "buildingCount", int.class);

    public static final Member VV_RANGE_MARGIN = get(IDENTITY, VILLAGE_SNAPSHOT, "rangeMargin", int.class);

    /**
     * A BUILDING row that depends on model.VillageId as well as model.BuildingSnapshot loading.
     */
    public static final Member B_VILLAGE = get(BUILDING, BUILDING_SNAPSHOT, "village", VILLAGE_ID);

    public static final Member B_ID = get(BUILDING, BUILDING_SNAPSHOT, "id", int.class);

    public static final Member B_TYPE = get(BUILDING, BUILDING_SNAPSHOT, "type", String.class);

    public static final Member B_FAMILY = get(BUILDING, BUILDING_SNAPSHOT, "family", String.class);

    public static final Member B_TIER = get(BUILDING, BUILDING_SNAPSHOT, "tier", int.class);

    public static final Member B_SIZE = get(BUILDING, BUILDING_SNAPSHOT, "size", int.class);

    public static final Member B_CENTER = get(BUILDING, BUILDING_SNAPSHOT, "center", BlockPos.class);

    public static final Member B_MIN = get(BUILDING, BUILDING_SNAPSHOT, "min", BlockPos.class);

    public static final Member B_MAX = get(BUILDING, BUILDING_SNAPSHOT, "max", BlockPos.class);

    public static final Member B_COMPLETE = get(BUILDING, BUILDING_SNAPSHOT, "complete", boolean.class);

    /**
     * A raw Map return; only the Map class is checked.
     */
    public static final Member SP_PER_SPIRIT = get(SPIRIT, SPIRIT_SNAPSHOT, "perSpirit", Map.class);

    public static final Member SP_TOTAL = get(SPIRIT, SPIRIT_SNAPSHOT, "total", int.class);

    public static final Member SP_CONTRIBUTING = get(SPIRIT, SPIRIT_SNAPSHOT, "contributingBuildings", int.class);

    public static final Member SP_CLASSIFICATION = get(SPIRIT, SPIRIT_SNAPSHOT, "classification", String.class);

    public static final Member SP_TIER = get(SPIRIT, SPIRIT_SNAPSHOT, "tierIndex", int.class);

    /**
     * Both spirit id accessors are declared as raw Optional.
     */
    public static final Member SP_PRIMARY = get(SPIRIT, SPIRIT_SNAPSHOT, "primarySpiritId", Optional.class);

    public static final Member SP_SECONDARY = get(SPIRIT, SPIRIT_SNAPSHOT, "secondarySpiritId", Optional.class);

    // CalendarApi (one call; everything else is a record read).
    public static final Member C_TODAY = m(CAL, CALENDAR, "today", CALENDAR_SNAPSHOT, MinecraftServer.class);

    /**
     * Every calendar snapshot accessor is required under CAL, so one miss removes the whole
     * capability.
     */
    public static final Member K_PROFILE_ID = get(CAL, CALENDAR_SNAPSHOT, "profileId", String.class);

    public static final Member K_WORLD_DAY = get(CAL, CALENDAR_SNAPSHOT, "worldDay", long.class);

    public static final Member K_EPOCH_OFFSET = get(CAL, CALENDAR_SNAPSHOT, "epochYearOffset", int.class);

    public static final Member K_TIME_MODE = get(CAL, CALENDAR_SNAPSHOT, "timeMode", String.class);

    public static final Member K_YEAR = get(CAL, CALENDAR_SNAPSHOT, "year", int.class);

    public static final Member K_MONTH = get(CAL, CALENDAR_SNAPSHOT, "month", int.class);

    public static final Member K_DAY = get(CAL, CALENDAR_SNAPSHOT, "day", int.class);

    public static final Member K_DAY_OF_YEAR = get(CAL, CALENDAR_SNAPSHOT, "dayOfYear", int.class);

    public static final Member K_DAY_OF_WEEK = get(CAL, CALENDAR_SNAPSHOT, "dayOfWeek", int.class);

    public static final Member K_SEASON = get(CAL, CALENDAR_SNAPSHOT, "season", String.class);

    // SocialApi.
    public static final Member SO_ROOT = m(ROOT, SOCIAL, "root", Optional.class, ResourceLocation.class);

    /**
     * RootSnapshot rows share ROOT with SO_ROOT; a missing model.RootSnapshot also fails every LS_
     * row, because their owner name builds on ROOT_SNAPSHOT.
     */
    public static final Member RT_ID = get(ROOT, ROOT_SNAPSHOT, "id", String.class);

    public static final Member RT_DISPLAY_NAME = get(ROOT, ROOT_SNAPSHOT, "displayName", String.class);

    public static final Member RT_SPECIES = get(ROOT, ROOT_SNAPSHOT, "species", String.class);

    public static final Member RT_EFFECTIVE_SPECIES = get(ROOT, ROOT_SNAPSHOT, "effectiveSpecies", String.class);

    /**
     * A raw List return; the LS_ rows below bind against the nested LifeStageInfo class
     * separately.
     */
    public static final Member RT_LIFE_STAGES = get(ROOT, ROOT_SNAPSHOT, "lifeStages", List.class);

    /**
     * The owner is the nested class loaded by its $ binary name.
     */
    public static final Member LS_ID = get(ROOT, LIFE_STAGE_INFO, "id", String.class);

    public static final Member LS_LABEL = get(ROOT, LIFE_STAGE_INFO, "label", String.class);

    public static final Member LS_DAYS = get(ROOT, LIFE_STAGE_INFO, "days", int.class);

    public static final Member LS_SCALE = get(ROOT, LIFE_STAGE_INFO, "scale", float.class);

    public static final Member LS_PRESENTS_AS = get(ROOT, LIFE_STAGE_INFO, "presentsAs", String.class);

    public static final Member LS_NARRATIVE_START = get(ROOT, LIFE_STAGE_INFO, "narrativeStart", float.class);

    public static final Member LS_NARRATIVE_END = get(ROOT, LIFE_STAGE_INFO, "narrativeEnd", float.class);

    /**
     * Four parameters plus the receiver, so its erased type is
     * (Object,Object,Object,Object,Object)int, with the int return kept primitive.
     */
    public static final Member SO_DISPATCH = m(REACTION, SOCIAL, "dispatchTaskTransition", int.class,
            ServerLevel.class, LivingEntity.class, ResourceLocation.class, String.class);

    /**
     * Optional, so a Townstead without it still advertises REACTION; callers must check
     * has(SO_REACTION_LOCKED), because the empty fallback returns false.
     */
    public static final Member SO_REACTION_LOCKED = m(REACTION, SOCIAL, "reactionLocked", boolean.class, LivingEntity.class).optional();

    // EventsApi.
    public static final Member EV_SUBSCRIBE = m(EVENT, EVENTS, "subscribe", SUBSCRIPTION, Class.class, Consumer.class);

    // ChroniclesApi.
    public static final Member CH_EMIT = m(CHRONICLE, CHRONICLES, "emit", OptionalLong.class, ServerLevel.class,
            LivingEntity.class, LivingEntity.class, String.class, float.class, Map.class);

    /**
     * Optional. When unbound, handle() gives an empty handle returning false, which is
     * indistinguishable from a real false unless has(CH_ARCHIVE) is checked first.
     */
    public static final Member CH_ARCHIVE = m(CHRONICLE, CHRONICLES, "archiveAvailable", boolean.class).optional();

    // SettingsApi (revision 2).
    public static final Member ST_SYSTEMS = m(WORLD, SETTINGS, "systems", List.class).since(2);

    /**
     * The String parameter is a Class spec, so the only Townstead type this row needs is
     * SettingsApi.
     */
    public static final Member ST_SYSTEM_ENABLED = m(WORLD, SETTINGS, "systemEnabled", boolean.class, String.class).since(2);

    // PoliticsApi (revision 2).
    public static final Member PO_SETTLEMENT_FACTION = m(POLITICAL, POLITICS, "faction", Optional.class,
            MinecraftServer.class, VILLAGE_ID).since(2);

    /**
     * All politics calls are since(2) and required, so on a negotiated revision 1 each one pulls
     * POLITICAL off the run-time set.
     */
    public static final Member PO_GOVERNANCE = m(POLITICAL, POLITICS, "governance", Optional.class,
            MinecraftServer.class, ResourceLocation.class).since(2);

    /**
     * Three parameters plus the receiver; all are Class specs.
     */
    public static final Member PO_LAND_HOLDER = m(POLITICAL, POLITICS, "landHolder", Optional.class,
            MinecraftServer.class, ResourceLocation.class, BlockPos.class).since(2);

    /**
     * A raw Optional return, like the other politics lookups.
     */
    public static final Member PO_SOVEREIGN = m(POLITICAL, POLITICS, "sovereign", Optional.class,
            MinecraftServer.class, ResourceLocation.class).since(2);

    /**
     * Returns a Townstead type, so model.AuthorityDecision must load for this row to bind, and the
     * AD_ rows depend on the same class.
     */
    public static final Member PO_MAY_ACT = m(POLITICAL, POLITICS, "mayAct", AUTHORITY_DECISION,
            MinecraftServer.class, UUID.class, ResourceLocation.class, ResourceLocation.class).since(2);

    /**
     * Model accessors for revision 2 are gated too. They are required and tagged POLITICAL, so any
     * one missing withholds POLITICAL at bind time.
     */
    public static final Member FA_ID = get(POLITICAL, FACTION_SNAPSHOT, "id", ResourceLocation.class).since(2);

    public static final Member FA_NAME = get(POLITICAL, FACTION_SNAPSHOT, "name", String.class).since(2);

    public static final Member FA_STATUS = get(POLITICAL, FACTION_SNAPSHOT, "status", String.class).since(2);

    /**
     * GovernanceSnapshot rows add model.GovernanceSnapshot to the classes POLITICAL needs.
     */
    public static final Member GO_FORM = get(POLITICAL, GOVERNANCE_SNAPSHOT, "form", ResourceLocation.class).since(2);

    public static final Member GO_HEAD = get(POLITICAL, GOVERNANCE_SNAPSHOT, "head", Optional.class).since(2);

    public static final Member GO_OFFICES = get(POLITICAL, GOVERNANCE_SNAPSHOT, "offices", List.class).since(2);

    public static final Member GO_PROVIDER = get(POLITICAL, GOVERNANCE_SNAPSHOT, "provider", Optional.class).since(2);

    /**
     * The owner is the nested Office class, so it loads by its $ binary name.
     */
    public static final Member OF_OFFICE = get(POLITICAL, OFFICE, "office", ResourceLocation.class).since(2);

    public static final Member OF_HOLDERS = get(POLITICAL, OFFICE, "holders", List.class).since(2);

    /**
     * Both AuthorityDecision accessors are required POLITICAL rows at revision 2.
     */
    public static final Member AD_ALLOWED = get(POLITICAL, AUTHORITY_DECISION, "allowed", boolean.class).since(2);

    public static final Member AD_REASON = get(POLITICAL, AUTHORITY_DECISION, "reason", ResourceLocation.class).since(2);

    // WorkApi.
    public static final Member WK_WORKSITE_AT = m(WORKSITES, WORK, "worksiteAt", Optional.class, ServerLevel.class, BlockPos.class);

    /**
     * Checked against the raw Set class only.
     */
    public static final Member WK_STORAGE_ROLES = m(WORKSITES, WORK, "storageRolesAt", Set.class, ServerLevel.class, BlockPos.class);

    /**
     * A long id, kept primitive, so the handle type is (Object)long.
     */
    public static final Member WS_ID = get(WORKSITES, WORKSITE_SNAPSHOT, "id", long.class);

    public static final Member WS_BINDING = get(WORKSITES, WORKSITE_SNAPSHOT, "binding", ResourceLocation.class);

    public static final Member WS_NAME = get(WORKSITES, WORKSITE_SNAPSHOT, "name", String.class);

    public static final Member WS_VILLAGE = get(WORKSITES, WORKSITE_SNAPSHOT, "village", Optional.class);

    /**
     * The last manifest row; every worksite row is required under WORKSITES.
     */
    public static final Member WS_ORDER_COUNT = get(WORKSITES, WORKSITE_SNAPSHOT, "orderCount", int.class);

    // ---- the manifest: the ONE list ----

    public static final List<Member> MANIFEST = List.of(
            // API entry + group accessors.
            API_GET, API_VERSION, API_REVISION, API_MOD_VERSION,
            API_VILLAGERS, API_VILLAGES, API_CALENDAR, API_SOCIAL, API_EVENTS, API_CHRONICLES, API_WORK,
            API_SETTINGS, API_POLITICS,
            // VillagersApi read-backs + snapshot records + needs.
            VS_SNAPSHOT, VS_NEEDS, VS_RECORD,
            V_UUID, V_NAME, V_ENTITY_TYPE, V_PLAYER, V_HOME, V_ROOT_ID, V_PERSONALITY,
            V_LIFE_STAGE, V_AGE_DAYS, V_AGE_YEARS, V_IMMORTAL, V_AGELESS, V_SENIOR, V_FERTILITY,
            V_PROFESSION_ID, V_PROFESSION_PATH, V_PROFESSION_TIER, V_PROFESSION_XP,
            V_NEEDS, V_SCHEDULE,
            N_HUNGER, N_SATURATION, N_HUNGER_EXHAUSTION, N_THIRST, N_QUENCHED, N_THIRST_EXHAUSTION,
            N_ENERGY, N_COLLAPSED, N_THIRST_SIMULATED, N_BODY_TEMPERATURE, N_AMBIENT_TEMPERATURE,
            N_LEVELS, L_ID, L_VALUE, L_MIN, L_MAX, L_NEUTRAL, L_BAND, L_CRISIS, L_ENABLED,
            S_MODE, S_TEMPLATE_ID, S_CUSTOM_SHIFTS, S_NON_DEFAULT_SHIFTS, S_TICK_HOUR, S_DISPLAY_HOUR,
            S_SHIFT_ORDINAL, S_CURRENT_ACTIVITY, S_PLANNED_ACTIVITY, S_CURRENT_TEMPLATE,
            S_SHIFTS, S_WEEKDAYS,
            // VillagerRecord.
            R_UUID, R_NAME, R_VILLAGE, R_PROFESSION, R_TIER, R_LEVELS, R_COLLAPSED, R_LOADED,
            R_LAST_SEEN_TIME, R_LAST_SEEN_DAY, R_ALIVE,
            // VillagesApi reads + VillageSnapshot + VillageId + BuildingSnapshot + SpiritSnapshot.
            VG_VILLAGE, VG_NEAREST, VG_WITHIN, VG_HOME, VG_ALL, VG_BUILDINGS, VG_BUILDING_AT, VG_SPIRIT,
            VI_DIMENSION, VI_ID,
            VV_ID, VV_NAME, VV_CENTER, VV_MIN, VV_MAX, VV_RESIDENTS, VV_LOADED_RESIDENTS,
            VV_BUILDING_COUNT, VV_RANGE_MARGIN,
            B_VILLAGE, B_ID, B_TYPE, B_FAMILY, B_TIER, B_SIZE, B_CENTER, B_MIN, B_MAX, B_COMPLETE,
            SP_PER_SPIRIT, SP_TOTAL, SP_CONTRIBUTING, SP_CLASSIFICATION, SP_TIER, SP_PRIMARY, SP_SECONDARY,
            // CalendarApi + snapshot read-backs.
            C_TODAY, K_PROFILE_ID, K_WORLD_DAY, K_EPOCH_OFFSET, K_TIME_MODE, K_YEAR, K_MONTH, K_DAY,
            K_DAY_OF_YEAR, K_DAY_OF_WEEK, K_SEASON,
            // SocialApi: root + life stages + the single task-transition emitter.
            SO_ROOT, RT_ID, RT_DISPLAY_NAME, RT_SPECIES, RT_EFFECTIVE_SPECIES, RT_LIFE_STAGES,
            LS_ID, LS_LABEL, LS_DAYS, LS_SCALE, LS_PRESENTS_AS, LS_NARRATIVE_START, LS_NARRATIVE_END,
            SO_DISPATCH, SO_REACTION_LOCKED, EV_SUBSCRIBE, CH_EMIT, CH_ARCHIVE,
            ST_SYSTEMS, ST_SYSTEM_ENABLED,
            PO_SETTLEMENT_FACTION, PO_GOVERNANCE, PO_LAND_HOLDER, PO_SOVEREIGN, PO_MAY_ACT,
            FA_ID, FA_NAME, FA_STATUS, GO_FORM, GO_HEAD, GO_OFFICES, GO_PROVIDER, OF_OFFICE, OF_HOLDERS,
            AD_ALLOWED, AD_REASON,
            WK_WORKSITE_AT, WK_STORAGE_ROLES, WS_ID, WS_BINDING, WS_NAME, WS_VILLAGE, WS_ORDER_COUNT);

    /** Internal capability prerequisites. A surface never advertises a capability whose prerequisite failed. */
    static final Map<TownsteadCapability, List<TownsteadCapability>> REQUIRES = Map.of(
            ENUMERATION, List.of(BUILDING, IDENTITY),
            SPIRIT, List.of(IDENTITY),
            POLITICAL, List.of(IDENTITY),
            PROFESSION, List.of(VILLAGER),
            SCHEDULE, List.of(VILLAGER));

    /** The capabilities backed by at least one non-optional manifest member. */
    public static final Set<TownsteadCapability> DECLARED_CAPABILITIES = declared();

    /**
     * Runs during static initialisation, after MANIFEST and REQUIRES, because fields initialise in
     * textual order. Core rows (null capability) and optional rows are skipped, so only
     * capabilities backed by a required row are declared.
     */
    private static Set<TownsteadCapability> declared() {
        EnumSet<TownsteadCapability> out = EnumSet.noneOf(TownsteadCapability.class);
        for (Member member : MANIFEST) {
            if (member.capability != null && !member.optional) {
                out.add(member.capability);
            }
        }
        // Wrapped unmodifiable; resolveAgainst copies it into a fresh EnumSet before subtracting.
        return Collections.unmodifiableSet(out);
    }

    // ------------------------------------------------------------------ resolution

    /** The binding's standing, as the integration surface speaks it. */
    public enum Status {
        /** No v1 entry point: the absence capability block. */
        ABSENT,
        /** The v1 entry point is self-consistent; nothing has been measured yet. */
        BOUND,
        /** {@code TownsteadApiV1.get()} returned at run time and the generation was accepted. */
        NEGOTIATED,
        /** The entry point is present, but a core member the adapter calls did not bind. */
        MALFORMED,
        /** Townstead reports a different generation at run time. */
        UNSUPPORTED_GENERATION,
        /** {@code get()} or one of the version reads threw, or {@code get()} returned nothing. */
        FAILED
    }

    /**
     * One binding-attempt result: the usable handles, the measured generation, and the capabilities
     * that survived both binding and run-time negotiation. Instances are immutable.
     */
    public static final class Resolution {
        private final Status status;

        private final String reason;

        /**
         * Member does not override equals or hashCode, so keys match by object identity.
         * resolveAgainst fills an IdentityHashMap, and failure states pass an empty Map.of.
         */
        private final Map<Member, MethodHandle> handles;

        /**
         * Holds toString signatures of required rows that missed; optional misses are never
         * listed.
         */
        private final List<String> unresolved;

        /**
         * Already trimmed by bind-time misses and REQUIRES; after negotiate, also by revision and
         * missing facades.
         */
        private final Set<TownsteadCapability> capabilities;

        private final int generation;

        private final int revision;

        private final String modVersion;

        private final boolean nextGenerationPresent;
        /**
         * Set only on the NEGOTIATED path; every other constructor call passes null.
         */
        @Nullable
        private final Object api;

        /**
         * Keyed by accessor Member and holding only accessors whose invoke returned non-null
         * without throwing. It is empty outside NEGOTIATED.
         */
        private final Map<Member, Object> facades;

        /**
         * Kept on ABSENT-from-resolve, MALFORMED, BOUND and later states; only absent(String)
         * passes null.
         */
        @Nullable
        private final ClassLoader loader;

        private Resolution(Status status, String reason, Map<Member, MethodHandle> handles,
                           List<String> unresolved, Set<TownsteadCapability> capabilities,
                           int generation, int revision, String modVersion, boolean nextGenerationPresent,
                           @Nullable Object api, Map<Member, Object> facades, @Nullable ClassLoader loader) {
            this.status = status;
            // Null reasons and mod versions become empty strings, so those accessors never return
            // null. negotiate can pass a null version when getModVersion() returns null.
            this.reason = reason == null ? "" : reason;
            this.handles = handles;
            // Copies the caller's list, so later changes to the ArrayList built in resolveAgainst
            // cannot show through.
            this.unresolved = List.copyOf(unresolved);
            this.capabilities = capabilities;
            this.generation = generation;
            this.revision = revision;
            this.modVersion = modVersion == null ? "" : modVersion;
            this.nextGenerationPresent = nextGenerationPresent;
            this.api = api;
            this.facades = facades;
            this.loader = loader;
        }

        /** The class loader this resolution was bound against; null for {@link #absent}. */
        @Nullable
        ClassLoader loader() {
            return this.loader;
        }

        public Status status() {
            return this.status;
        }

        /** Why the status is what it is — the operator line. */
        public String reason() {
            return this.reason;
        }

        /** The non-optional manifest members that did not bind. Diagnostic; core misses force {@link Status#MALFORMED}. */
        public List<String> unresolved() {
            return this.unresolved;
        }

        /** The bound, negotiated capability set. */
        public Set<TownsteadCapability> capabilities() {
            return this.capabilities;
        }

        public boolean has(TownsteadCapability capability) {
            return this.capabilities.contains(capability);
        }

        /**
         * A gated member, not just a capability: false when the member did not bind, or — on a negotiated
         * Resolution — when the run-time minor revision predates its {@link #since}. A {@link #handle} for
         * a gated-off member is inert, so callers consult this before calling.
         */
        public boolean has(Member member) {
            // Outside NEGOTIATED only binding matters, since revision is still 0 there. Example:
            // VG_WITHIN bound at revision 1 gives containsKey true, but 2 <= 1 is false, so the
            // result is false. MALFORMED and failed states have empty handle maps, so every member
            // reads as absent there.
            return this.handles.containsKey(member)
                    && (this.status != Status.NEGOTIATED || member.since <= this.revision);
        }

        /** The generation Townstead reported at run time; 0 when it was not measured. */
        public int generation() {
            return this.generation;
        }

        /** The minor revision Townstead reported at run time; 0 when it was not measured. */
        public int revision() {
            return this.revision;
        }

        /** Townstead's own version string. */
        public String modVersion() {
            return this.modVersion;
        }

        /** Whether the api.v2 entry point class is also present. */
        public boolean nextGenerationPresent() {
            return this.nextGenerationPresent;
        }

        /** Live {@code TownsteadApiV1} instance. Binding-owner private: organs call {@link #handle}. Null outside {@link Status#NEGOTIATED}. */
        @Nullable
        Object api() {
            return this.api;
        }

        /** A capability group's facade instance (null when it was not obtained). Binding-owner private. */
        @Nullable
        Object facade(Member accessor) {
            // Returns null when the accessor never answered, including on every non-negotiated
            // resolution.
            return this.facades.get(accessor);
        }

        /**
         * The handle for {@code member}, or an inert {@link MethodHandles#empty} if that member did not
         * bind or is gated off by the negotiated revision (see {@link #has(Member)}).
         */
        public MethodHandle handle(Member member) {
            // Example: on a revision-1 negotiation, handle(ST_SYSTEMS) returns MethodHandles.empty
            // of type (Object)Object, which returns null when invoked. A member returning boolean
            // or int would yield false or 0 instead.
            MethodHandle handle = this.has(member) ? this.handles.get(member) : null;
            return handle != null ? handle : MethodHandles.empty(member.erasedType());
        }

        /**
         * Run-time negotiation: call {@code TownsteadApiV1.get()} through the bound handle, verify the
         * generation is the one we speak, and intersect the declared capability set with the revision and
         * the interface accessors that actually answer.
         */
        public Resolution negotiate() {
            // Only a BOUND resolution is negotiated. A second call on a NEGOTIATED result returns
            // it unchanged, so get() is not invoked again.
            if (this.status != Status.BOUND) {
                return this;
            }
            Object live;
            int liveGeneration;
            int liveRevision;
            String version;
            try {
                // API_GET is static with no parameters, so invoke takes no receiver. The core rows
                // are present in the map here, because any missing one would have produced
                // MALFORMED instead of BOUND.
                live = this.handles.get(API_GET).invoke();
                if (live == null) {
                    return failed("TownsteadApiV1.get() returned nothing");
                }
                // The int casts match the primitive returns kept by erasedType. The String return
                // was erased to Object, hence the explicit String cast.
                liveGeneration = (int) this.handles.get(API_VERSION).invoke(live);
                liveRevision = (int) this.handles.get(API_REVISION).invoke(live);
                version = (String) this.handles.get(API_MOD_VERSION).invoke(live);
            } catch (Throwable t) {
                // Report the exception class and message; the provider never crashes the host.
                return failed("TownsteadApiV1.get() threw " + t.getClass().getSimpleName()
                        + (t.getMessage() == null ? "" : ": " + t.getMessage()));
            }
            // A mismatch drops all handles, facades and capabilities but still records the
            // measured generation, revision and version, so diagnostics can show what Townstead
            // reported.
            if (liveGeneration != SUPPORTED_GENERATION) {
                return new Resolution(Status.UNSUPPORTED_GENERATION,
                        "Townstead reports API generation " + liveGeneration
                                + "; this MCA: Crime speaks generation " + SUPPORTED_GENERATION
                                + " only, so the v1 adapter is off",
                        Map.of(), this.unresolved, Set.of(), liveGeneration, liveRevision, version,
                        this.nextGenerationPresent, null, Map.of(), this.loader);
            }
            // Keyed by the accessor Member objects, matching how facade(Member) looks them up.
            Map<Member, Object> liveFacades = new IdentityHashMap<>();
            // Each accessor is tried on its own, so one throwing group does not hide the others.
            // The since check keeps settings() and politics() from being called on a revision-1
            // runtime even when their handles bound, and a null facade is treated like a throw.
            for (Member accessor : List.of(API_VILLAGERS, API_VILLAGES, API_CALENDAR, API_SOCIAL,
                    API_EVENTS, API_CHRONICLES, API_WORK, API_SETTINGS, API_POLITICS)) {
                if (this.handles.containsKey(accessor) && accessor.since <= liveRevision) {
                    try {
                        Object facade = this.handles.get(accessor).invoke(live);
                        if (facade != null) {
                            liveFacades.put(accessor, facade);
                        }
                    } catch (Throwable ignored) {
                        // A group that throws stays unwired; its capability drops below.
                    }
                }
            }
            // The run-time minor gate: a member whose `since` exceeds the negotiated revision did not ship
            // yet, so its capability is off the run-time set even when it bound.
            EnumSet<TownsteadCapability> gated = EnumSet.noneOf(TownsteadCapability.class);
            // Example: live revision 1 with everything bound. ST_SYSTEMS has since 2 and is
            // required, so WORLD is removed; POLITICAL goes likewise through the PO_ rows.
            // VG_WITHIN is optional and leaves IDENTITY alone.
            gated.addAll(this.capabilities);
            for (Member member : MANIFEST) {
                if (member.capability != null && !member.optional && member.since > liveRevision) {
                    gated.remove(member.capability);
                }
            }
            // A capability whose group facade could not be obtained is dropped.
            removeWithoutFacade(gated, liveFacades, API_VILLAGERS,
                    VILLAGER, NEEDS, RECORDS, PROFESSION, SCHEDULE);
            removeWithoutFacade(gated, liveFacades, API_VILLAGES,
                    IDENTITY, BUILDING, ENUMERATION, SPIRIT);
            removeWithoutFacade(gated, liveFacades, API_CALENDAR, CAL);
            // ROOT and REACTION both come from the social facade, so one missing facade removes
            // both.
            removeWithoutFacade(gated, liveFacades, API_SOCIAL, ROOT, REACTION);
            removeWithoutFacade(gated, liveFacades, API_EVENTS, EVENT);
            removeWithoutFacade(gated, liveFacades, API_CHRONICLES, CHRONICLE);
            removeWithoutFacade(gated, liveFacades, API_WORK, WORKSITES);
            removeWithoutFacade(gated, liveFacades, API_SETTINGS, WORLD);
            removeWithoutFacade(gated, liveFacades, API_POLITICS, POLITICAL);
            // Prerequisites must be applied after every facade removal above. For example, a
            // missing VillagesApi removes IDENTITY, BUILDING, ENUMERATION and SPIRIT above, and
            // only this call then also drops POLITICAL, which needs IDENTITY.
            applyRequirements(gated);
            // Example: revision 1 gives "API revision 1 predates the reviewed revision 2; members
            // added since are unbound". Revision 2 or higher gives an empty note.
            String note = liveRevision < REVIEWED_REVISION
                    ? "API revision " + liveRevision + " predates the reviewed revision "
                            + REVIEWED_REVISION + "; members added since are unbound"
                    : "";
            // The bind-time handle map is reused as-is. Newer members are gated per call in
            // has(Member), not by removing map entries.
            return new Resolution(Status.NEGOTIATED, note, this.handles, this.unresolved,
                    java.util.Collections.unmodifiableSet(gated), liveGeneration, liveRevision, version,
                    this.nextGenerationPresent, live, liveFacades, this.loader);
        }

        /**
         * Measured values reset to zero and empty. The bind-time unresolved list, the
         * next-generation flag and the loader are kept.
         */
        private Resolution failed(String why) {
            return new Resolution(Status.FAILED, why, Map.of(), this.unresolved, Set.of(), 0, 0, "",
                    this.nextGenerationPresent, null, Map.of(), this.loader);
        }

        /**
         * Removes the listed capabilities only when the accessor has no facade entry; capabilities
         * already gone are unaffected.
         */
        private static void removeWithoutFacade(Set<TownsteadCapability> gated,
                                                Map<Member, Object> facades, Member accessor,
                                                TownsteadCapability... capabilities) {
            if (!facades.containsKey(accessor)) {
                for (TownsteadCapability capability : capabilities) {
                    gated.remove(capability);
                }
            }
        }
    }

    /** The absence block as an immutable binding result — the capability block, not an error log. */
    public static Resolution absent(String why) {
        // The loader is null here, unlike the ABSENT result built inside resolveAgainst, which
        // keeps the loader it probed.
        return new Resolution(Status.ABSENT, why, Map.of(), List.of(), Set.of(), 0, 0, "", false,
                null, Map.of(), null);
    }

    /**
     * Binds the manifest against whatever Townstead classes {@code loader} can see. Member-by-member:
     * a core miss returns {@link Status#MALFORMED} with nothing bound (the adapter stays silent); any
     * other non-optional miss is recorded and its capability withheld; an optional miss is silent.
     * No {@code get()} is called here — binding learns only that the contract exists;
     * {@link Resolution#negotiate} measures the world.
     */
    public static Resolution resolveAgainst(ClassLoader loader) {
        // The v2 probe runs first so both the ABSENT reason and every later result can report it.
        // loadOrNull uses initialize=false, so probing runs no Townstead static initialiser.
        boolean nextGeneration = loadOrNull(loader, NEXT_GENERATION_PROBE) != null;
        if (loadOrNull(loader, V1 + API) == null) {
            return new Resolution(Status.ABSENT,
                    nextGeneration
                            ? "this Townstead has no api.v1 entry point, but has a later generation (api.v2) this MCA: Crime does not speak"
                            : "this Townstead predates the v1 API",
                    Map.of(), List.of(), Set.of(), 0, 0, "", nextGeneration, null, Map.of(), loader);
        }
        // Per-call state: the handle map, the diagnostic list, and a name-to-class cache shared by
        // every bind call. computeIfAbsent stores nothing for a null result, so a type that fails
        // to load is tried again by each row that names it.
        Map<Member, MethodHandle> handles = new IdentityHashMap<>();
        List<String> unresolved = new ArrayList<>();
        Map<String, Class<?>> types = new HashMap<>();
        // This class's own lookup; bind unreflects through it after trying setAccessible on the
        // method.
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        boolean coreMissing = false;
        for (Member member : MANIFEST) {
            MethodHandle handle = null;
            try {
                // bind can throw, for example NoSuchMethodException from getMethod or an access
                // error from unreflect. Any throw is folded into the null case below.
                handle = bind(lookup, loader, types, member);
            } catch (Throwable ignored) {
                // A member that fails to bind lands in the same bucket as one whose owner did not resolve.
            }
            if (handle == null) {
                // A missing core member is fatal, but the loop still continues, so unresolved
                // lists every required miss rather than just the first.
                if (member.capability == null) {
                    coreMissing = true;
                }
                if (!member.optional) {
                    unresolved.add(member.toString());
                }
                continue;
            }
            handles.put(member, handle);
        }
        // Nothing bound is kept, so a MALFORMED resolution hands out only empty handles and
        // advertises no capability.
        if (coreMissing) {
            return new Resolution(Status.MALFORMED,
                    "the v1 entry point is present but a core member did not bind: " + unresolved,
                    Map.of(), unresolved, Set.of(), 0, 0, "", nextGeneration, null, Map.of(), loader);
        }
        // Starts from everything the manifest declares and subtracts. Example: if
        // model.SpiritSnapshot fails to load, every SP_ row misses and SPIRIT is removed; no
        // REQUIRES rule depends on SPIRIT, so the rest stay.
        EnumSet<TownsteadCapability> bound = EnumSet.noneOf(TownsteadCapability.class);
        bound.addAll(DECLARED_CAPABILITIES);
        // A non-optional member that did not bind drops the capability it backs.
        for (Member member : MANIFEST) {
            if (member.capability != null && !member.optional && !handles.containsKey(member)) {
                bound.remove(member.capability);
            }
        }
        // Runs after all miss-based removals, so a capability whose own rows bound still drops
        // when a prerequisite was removed, e.g. ENUMERATION when BUILDING missed.
        applyRequirements(bound);
        // Generation and revision stay 0 until negotiate. has(Member) ignores since while BOUND,
        // so a bound revision-2 member reads as present before negotiation.
        return new Resolution(Status.BOUND, "", handles, unresolved,
                java.util.Collections.unmodifiableSet(bound), 0, 0, "", nextGeneration, null, Map.of(), loader);
    }

    /**
     * Repeats until a full pass removes nothing, so removals cascade whatever the iteration order
     * of Map.of. Example: BUILDING absent removes ENUMERATION and sets changed; the second pass
     * removes nothing and the loop ends. It mutates only the passed set, never REQUIRES.
     */
    private static void applyRequirements(Set<TownsteadCapability> capabilities) {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Map.Entry<TownsteadCapability, List<TownsteadCapability>> rule : REQUIRES.entrySet()) {
                if (capabilities.contains(rule.getKey()) && !capabilities.containsAll(rule.getValue())) {
                    capabilities.remove(rule.getKey());
                    changed = true;
                }
            }
        }
    }

    /**
     * Returns null when any named type fails to load, or when the found method's return class or
     * staticness differs. getMethod throws when no public method matches the exact parameter
     * classes, and resolveAgainst treats that throw like null.
     */
    @Nullable
    private static MethodHandle bind(MethodHandles.Lookup lookup, ClassLoader loader,
                                     Map<String, Class<?>> types, Member member) throws Throwable {
        Class<?> owner = type(loader, types, member.owner);
        if (owner == null) {
            return null;
        }
        Class<?>[] parameters = new Class<?>[member.params.length];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = type(loader, types, member.params[i]);
            if (parameters[i] == null) {
                return null;
            }
        }
        // The return spec is resolved too, so it can be compared by identity with the method's
        // declared return class.
        Class<?> expectedReturn = type(loader, types, member.ret);
        if (expectedReturn == null) {
            return null;
        }
        // getMethod also finds public methods inherited from superinterfaces or superclasses,
        // matching parameter classes exactly with no widening.
        Method method = owner.getMethod(member.name, parameters);
        // Exact declared return (no covariance slack) and exact staticness. Anything else is drift, and
        // the member stays unbound.
        if (method.getReturnType() != expectedReturn
                || Modifier.isStatic(method.getModifiers()) != member.isStatic) {
            return null;
        }
        try {
            // Failures are ignored here. If access is really denied, unreflect throws below and
            // the member counts as unbound.
            method.setAccessible(true);
        } catch (Throwable ignored) {
        }
        // Adapts the exact Townstead signature to erasedType. Reference arguments become Object
        // and are cast back at call time, so passing an object of the wrong type fails when
        // invoked, not here.
        return lookup.unreflect(method).asType(member.erasedType());
    }

    @Nullable
    private static Class<?> type(ClassLoader loader, Map<String, Class<?>> cache, Object spec) {
        // Class specs bypass loading and the cache entirely.
        if (spec instanceof Class<?> c) {
            return c;
        }
        String relative = String.valueOf(spec);
        // String specs are always loaded relative to V1, using the per-resolve cache for ones that
        // succeeded.
        return cache.computeIfAbsent(relative, name -> loadOrNull(loader, V1 + name));
    }

    @Nullable
    static Class<?> loadOrNull(ClassLoader loader, String name) {
        try {
            return Class.forName(name, false, loader);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The capability → manifest-member mapping, for tests and diagnostics.
     */
    public static Map<TownsteadCapability, List<String>> membersByCapability() {
        // Core rows are left out and optional rows are included, unlike DECLARED_CAPABILITIES.
        // Each list keeps MANIFEST order, and the EnumMap iterates capabilities in enum order.
        Map<TownsteadCapability, List<String>> out = new EnumMap<>(TownsteadCapability.class);
        for (Member member : MANIFEST) {
            if (member.capability != null) {
                out.computeIfAbsent(member.capability, ignored -> new ArrayList<>()).add(member.toString());
            }
        }
        return out;
    }

    /**
     * Only static members and nested types are used; no instance is ever created.
     */
    private TownsteadV1Binding() {
    }
}
