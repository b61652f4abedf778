package dev.selradex.mcacrime.compat.capitals;

import dev.selradex.mcacrime.compat.CapitalsBridge;
import dev.selradex.mcacrime.compat.CapitalsCapability;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The MCA Capitals surface Crime binds to, and the only place its class and method
 * names are written down.
 *
 * <p>Every member is looked up by name and arity on the installed jar and handed out
 * as an erased {@link MethodHandle}, so nothing here links against Capitals directly.
 * A member that cannot be found, or is ambiguous, stays unresolved, and every
 * capability it speaks for is dropped.
 */
public final class CapitalsBinding {

    // ---------------------------------------------------------------- constants

    /** Fully-qualified package prefix every binding below sits under. {@link #PROBE_CLASS} decides whether any of it exists. */
    static final String PACKAGE = "com.majesttyx.mcacapitals.";

    /** The class, relative to {@link #PACKAGE}, whose presence means Capitals is installed at all. */
    static final String PROBE_CLASS =
            "capital.CapitalManager";

    /** Owner classes, relative to {@link #PACKAGE}. */
    private static final String O_MANAGER = "capital.CapitalManager";
    private static final String O_RECORD = "capital.CapitalRecord";
    private static final String O_AUTHORITY = "capital.CapitalPlayerAuthorityResolver";
    /**
     * A nested class, so Class.forName needs its binary name with '$'.
     */
    private static final String O_RESOLVED = O_AUTHORITY + "$ResolvedAuthority";
    private static final String O_TITLES = "player.PlayerCapitalTitleService";

    /**
     * The Chronicle's two owners: {@code CapitalChronicleService} appends the entry and
     * {@code data.CapitalDataAccess} raises the dirty flag afterwards.
     */
    private static final String O_CHRONICLE = "capital.CapitalChronicleService";
    private static final String O_DATA = "data.CapitalDataAccess";

    /** Whether a player holds a warrant against a specific capital. */
    private static final String O_WARRANTS = "data.CapitalPlayerWarrantDataAccess";

    /** Whether a {@link Member} is an instance method, called on a receiver, or a static one. */
    private enum Kind { VIRTUAL, STATIC }

    /**
     * One entry in the contract. Carries the capability it speaks for, so a missing
     * member takes that capability down with it.
     */
    public static final class Member {
        private final Kind kind;
        private final String ownerRelative;
        private final String name;
        private final Class<?> returnType;
        private final int arity;
        private final CapitalsCapability capability;

        private Member(Kind kind, String ownerRelative, String name, Class<?> returnType, int arity,
                       CapitalsCapability capability) {
            this.kind = kind;
            this.ownerRelative = ownerRelative;
            this.name = name;
            this.returnType = returnType;
            this.arity = arity;
            this.capability = capability;
        }

        public CapitalsCapability capability() { return capability; }
        public String ownerRelative() { return ownerRelative; }
        public String memberName() { return name; }
        public int arity() { return arity; }
        public boolean isStatic() { return kind == Kind.STATIC; }

        @Override
        public String toString() {
            // This is the text listed as unresolved and used as the bridge's log key, e.g.
            // capital.CapitalManager#getCapitalByVillageId/2.
            return ownerRelative + "#" + name + "/" + arity;
        }

        /**
         * The member as an erased handle type: {@code Object receiver, Object... args}
         * for a virtual call, {@code Object... args} for a static one, with the declared
         * return type kept.
         */
        MethodType erasedType() {
            // A virtual member gains one leading slot for the receiver. For example,
            // REC_IS_ROYAL_GUARD (virtual, arity 1) becomes (Object, Object)boolean, and
            // CAPITAL_BY_VILLAGE (static, arity 2) becomes (Object, Object)Object.
            int params = kind == Kind.VIRTUAL ? arity + 1 : arity;
            return MethodType.methodType(returnType, Collections.nCopies(params, Object.class));
        }
    }

    private static Member statik(String owner, String name, Class<?> ret, int arity,
                                 CapitalsCapability capability) {
        return new Member(Kind.STATIC, owner, name, ret, arity, capability);
    }

    private static Member virtual(String owner, String name, Class<?> ret, int arity,
                                  CapitalsCapability capability) {
        return new Member(Kind.VIRTUAL, owner, name, ret, arity, capability);
    }

    // ------------------------------------------------------------ the surface

    private static final CapitalsCapability REGISTRY = CapitalsCapability.REGISTRY;
    /**
     * Short aliases, used only to keep the member table readable.
     */
    private static final CapitalsCapability AUTHORITY = CapitalsCapability.AUTHORITY;
    private static final CapitalsCapability TITLES = CapitalsCapability.TITLES;
    private static final CapitalsCapability COURT = CapitalsCapability.COURT;
    private static final CapitalsCapability CHRONICLE = CapitalsCapability.CHRONICLE;
    private static final CapitalsCapability PLAYER_WARRANTS = CapitalsCapability.PLAYER_WARRANTS;

    /** {@code getCapitalByVillageId(level, villageId)}. */
    public static final Member CAPITAL_BY_VILLAGE =
            statik(O_MANAGER, "getCapitalByVillageId", Object.class, 2, REGISTRY);
    /** {@code getAllCapitalRecords()}. Crime uses it to answer "is any capital present at all?" without needing a village in hand. */
    public static final Member ALL_CAPITALS =
            statik(O_MANAGER, "getAllCapitalRecords", Object.class, 0, REGISTRY);

    /** {@code getCapitalId()}, the capital's keying identity. */
    public static final Member REC_CAPITAL_ID =
            virtual(O_RECORD, "getCapitalId", Object.class, 0, REGISTRY);
    public static final Member REC_VILLAGE_ID =
            virtual(O_RECORD, "getVillageId", Object.class, 0, REGISTRY);
    public static final Member REC_DIMENSION =
            virtual(O_RECORD, "getVillageDimensionId", Object.class, 0, REGISTRY);
    /** {@code getState()}, read by the enum constant's name only. */
    public static final Member REC_STATE =
            virtual(O_RECORD, "getState", Object.class, 0, REGISTRY);

    /** {@code isPlayerSovereign()} / {@code getPlayerSovereignId()}. */
    public static final Member REC_IS_PLAYER_SOVEREIGN =
            virtual(O_RECORD, "isPlayerSovereign", boolean.class, 0, AUTHORITY);
    public static final Member REC_PLAYER_SOVEREIGN_ID =
            virtual(O_RECORD, "getPlayerSovereignId", Object.class, 0, AUTHORITY);

    /** {@code resolve(level, record, player)}. */
    public static final Member RESOLVE_AUTHORITY =
            statik(O_AUTHORITY, "resolve", Object.class, 3, AUTHORITY);
    /** {@code rank()} on the {@code ResolvedAuthority} it returns. */
    public static final Member AUTHORITY_RANK =
            virtual(O_RESOLVED, "rank", Object.class, 0, AUTHORITY);

    /**
     * {@code getGrantedTitle(level, record, player)}, {@code getMarriageTitle(...)},
     * {@code getDowagerBaseTitle(...)} — the same argument shape as {@code resolve}.
     */
    public static final Member GRANTED_TITLE =
            statik(O_TITLES, "getGrantedTitle", Object.class, 3, TITLES);
    public static final Member MARRIAGE_TITLE =
            statik(O_TITLES, "getMarriageTitle", Object.class, 3, TITLES);
    public static final Member DOWAGER_TITLE =
            statik(O_TITLES, "getDowagerBaseTitle", Object.class, 3, TITLES);

    /** The record's court officer accessors: hand, commander, master of laws and herald. */
    public static final Member REC_HAND =
            virtual(O_RECORD, "getHand", Object.class, 0, COURT);
    public static final Member REC_COMMANDER =
            virtual(O_RECORD, "getCommander", Object.class, 0, COURT);
    public static final Member REC_MASTER_OF_LAWS =
            virtual(O_RECORD, "getMasterOfLaws", Object.class, 0, COURT);
    public static final Member REC_HERALD =
            virtual(O_RECORD, "getHerald", Object.class, 0, COURT);

    /** {@code isRoyalGuard(villager)} on the record. */
    public static final Member REC_IS_ROYAL_GUARD =
            virtual(O_RECORD, "isRoyalGuard", boolean.class, 1, COURT);

    /** {@code addEntry(level, record, entry)}. */
    public static final Member CHRONICLE_ENTRY =
            statik(O_CHRONICLE, "addEntry", void.class, 3, CHRONICLE);
    /** {@code addEntryWithoutHerald(record, entry)}. */
    public static final Member CHRONICLE_ENTRY_QUIET =
            statik(O_CHRONICLE, "addEntryWithoutHerald", void.class, 2, CHRONICLE);
    /** {@code markDirty(level)} — the mod's own dirty flag, so a new entry gets saved. */
    public static final Member MARK_DIRTY =
            statik(O_DATA, "markDirty", void.class, 1, CHRONICLE);

    /** {@code hasWarrant(level, player, capitalId)}. */
    public static final Member HAS_PLAYER_WARRANT =
            statik(O_WARRANTS, "hasWarrant", boolean.class, 3, PLAYER_WARRANTS);

    /** Every member, in one place. */
    public static final List<Member> MANIFEST = List.of(
            CAPITAL_BY_VILLAGE, ALL_CAPITALS,
            REC_CAPITAL_ID, REC_VILLAGE_ID, REC_DIMENSION, REC_STATE,
            REC_IS_PLAYER_SOVEREIGN, REC_PLAYER_SOVEREIGN_ID,
            RESOLVE_AUTHORITY, AUTHORITY_RANK,
            GRANTED_TITLE, MARRIAGE_TITLE, DOWAGER_TITLE,
            REC_HAND, REC_COMMANDER, REC_MASTER_OF_LAWS, REC_HERALD, REC_IS_ROYAL_GUARD,
            CHRONICLE_ENTRY, CHRONICLE_ENTRY_QUIET, MARK_DIRTY, HAS_PLAYER_WARRANT);

    /** Every capability the surface can speak for, each declared by at least one member above. */
    public static final Set<CapitalsCapability> DECLARED_CAPABILITIES = declared();

    /**
     * Runs during static initialization, so declaration order matters. Every Member constant must
     * sit above MANIFEST, because List.of throws on an element that is still null. MANIFEST must
     * sit above DECLARED_CAPABILITIES, or this loop reads a null list.
     */
    private static Set<CapitalsCapability> declared() {
        // The EnumSet collapses several members per capability into one entry each.
        EnumSet<CapitalsCapability> declared = EnumSet.noneOf(CapitalsCapability.class);
        for (Member member : MANIFEST) {
            declared.add(member.capability);
        }
        return Collections.unmodifiableSet(declared);
    }

    // ----------------------------------------------------------- resolution

    /**
     * The result of binding — which members resolved, and which capabilities that
     * leaves standing.
     */
    public static final class Resolution {
        private final CapitalsBridge.State state;
        private final Set<CapitalsCapability> capabilities;
        private final Map<Member, MethodHandle> resolved;
        private final List<String> unresolved;

        private Resolution(CapitalsBridge.State state, Set<CapitalsCapability> capabilities,
                           Map<Member, MethodHandle> resolved, List<String> unresolved) {
            this.state = state;
            this.capabilities = capabilities;
            this.resolved = resolved;
            // unresolved is copied, so later changes to the caller's list do not show here.
            this.unresolved = List.copyOf(unresolved);
        }

        public CapitalsBridge.State state() { return state; }
        public Set<CapitalsCapability> capabilities() { return capabilities; }
        public List<String> unresolved() { return unresolved; }

        /**
         * The bound handle for a member, or a handle of the right type that does
         * nothing and returns the type's default value.
         */
        public MethodHandle handle(Member member) {
            MethodHandle handle = resolved.get(member);
            return handle != null ? handle : MethodHandles.empty(member.erasedType());
        }

        public boolean has(Member member) {
            // Only this tells a bound member apart from the default handle that handle()
            // substitutes.
            return resolved.containsKey(member);
        }

        public boolean has(CapitalsCapability capability) {
            return capabilities.contains(capability);
        }
    }

    /** What Capitals would mean if it weren't installed. */
    public static Resolution absent() {
        return new Resolution(CapitalsBridge.State.ABSENT, Set.of(), Map.of(), List.of());
    }

    /**
     * Binds the surface against a loader. The only input is the loader, so a loader
     * without Capitals on it gives a degraded result instead of an exception.
     */
    public static Resolution resolveAgainst(ClassLoader loader) {
        // This probe is what separates ABSENT (Capitals not on the loader) from DISABLED (Capitals
        // present but nothing usable bound).
        if (loadOrNull(loader, PACKAGE + PROBE_CLASS) == null) {
            return absent();
        }
        // Members are static singletons without their own equals, so identity is the key.
        Map<Member, MethodHandle> resolved = new IdentityHashMap<>();
        List<String> unresolved = new ArrayList<>();
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        // Each owner class is loaded and scanned once, not once per member.
        Map<String, Method[]> cache = new HashMap<>();
        for (Member member : MANIFEST) {
            MethodHandle handle = null;
            try {
                handle = bindMethod(lookup, methodsOf(loader, cache, member.ownerRelative), member);
            } catch (Throwable notNow) {
                // Deliberately silent: the member is listed as unresolved instead.
            }
            if (handle == null) {
                unresolved.add(member.toString());
                continue;
            }
            resolved.put(member, handle);
        }
        // A capability is bound only when EVERY member that speaks for it is present.
        EnumSet<CapitalsCapability> bound = EnumSet.copyOf(DECLARED_CAPABILITIES);
        for (Member member : MANIFEST) {
            if (!resolved.containsKey(member)) {
                bound.remove(member.capability);
            }
        }
        // Without the registry there are no capitals for any other capability to be
        // about, so losing it empties the set outright.
        if (!bound.contains(REGISTRY)) {
            bound.clear();
        }
        // Example: if only CHRONICLE_ENTRY_QUIET is missing, CHRONICLE alone drops and five of the
        // six declared capabilities remain, so the state is PARTIAL. Losing any REGISTRY member
        // always gives DISABLED.
        CapitalsBridge.State state = bound.isEmpty() ? CapitalsBridge.State.DISABLED
                : bound.size() == DECLARED_CAPABILITIES.size() ? CapitalsBridge.State.FULL
                : CapitalsBridge.State.PARTIAL;
        return new Resolution(state, Collections.unmodifiableSet(bound), resolved, unresolved);
    }

    /** An owner's public methods on the installed jar, fetched once per owner; empty when the owner cannot be loaded or read. */
    private static Method[] methodsOf(ClassLoader loader, Map<String, Method[]> cache, String ownerRelative) {
        return cache.computeIfAbsent(ownerRelative, relative -> {
            Class<?> owner = loadOrNull(loader, PACKAGE + relative);
            if (owner == null) {
                // The empty array is cached too, so a missing owner is looked up only once per
                // resolve.
                return new Method[0]; // the member stays unresolved
            }
            try {
                // getMethods returns public methods only, inherited ones included, so a non-public
                // method never matches.
                return owner.getMethods();
            } catch (Throwable t) {
                // A layout that throws instead of merely missing resolves to nothing, so
                // the member stays unresolved.
                return new Method[0];
            }
        });
    }

    @Nullable
    private static Class<?> loadOrNull(ClassLoader loader, String name) {
        try {
            // initialize=false loads the class without running its static initializers, so probing
            // and scanning execute no Capitals code. Throwable is caught because a class with
            // missing dependencies fails with a LinkageError, not ClassNotFoundException.
            return Class.forName(name, false, loader);
        } catch (Throwable missing) {
            return null;
        }
    }

    /**
     * Finds the ONE method that is the member's, then hands it over as an erased
     * handle. Bridge and synthetic methods are skipped, since they can share the real
     * method's name. Two real candidates are refused outright rather than guessed
     * between.
     */
    @Nullable
    private static MethodHandle bindMethod(MethodHandles.Lookup lookup, Method[] candidates, Member member) {
        Method match = null;
        for (Method candidate : candidates) {
            if (candidate.isBridge() || candidate.isSynthetic()) {
                continue;
            }
            // Only name, parameter count and static-ness are compared. Parameter and return types
            // are left to asType below.
            if (!candidate.getName().equals(member.name)
                    || candidate.getParameterCount() != member.arity
                    || Modifier.isStatic(candidate.getModifiers()) != (member.kind == Kind.STATIC)) {
                continue;
            }
            // A second real match with the same name, arity and static-ness is an overload this
            // search cannot tell apart. The member is left unresolved rather than bound to
            // whichever came first.
            if (match != null) {
                return null;
            }
            match = candidate;
        }
        if (match == null) {
            return null;
        }
        try {
            // setAccessible can throw when module rules forbid it; that is caught below and leaves
            // the member unresolved.
            match.setAccessible(true);
            // asType adapts the real signature to the erased one. Object arguments are cast or
            // unboxed to the real parameter types when the handle is called. A real return type
            // that cannot convert to the declared one throws here, which leaves the member
            // unresolved.
            return lookup.unreflect(match).asType(member.erasedType());
        } catch (Throwable notAccessible) {
            return null;
        }
    }

    private CapitalsBinding() {}
}
