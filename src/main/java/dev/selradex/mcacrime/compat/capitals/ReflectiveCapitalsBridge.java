package dev.selradex.mcacrime.compat.capitals;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.compat.CapitalCourtView;
import dev.selradex.mcacrime.compat.CapitalStanding;
import dev.selradex.mcacrime.compat.CapitalView;
import dev.selradex.mcacrime.compat.CapitalsBridge;
import dev.selradex.mcacrime.compat.CapitalsCapability;
import dev.selradex.mcacrime.compat.CapitalsQueryResult;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModList;

/**
 * The live {@link CapitalsBridge.Ops}: {@link CapitalsBinding} bound against the MCA
 * Capitals classes visible to this mod's class loader, and the absent state when
 * there are none.
 *
 * <p>Every call goes through a reflectively bound handle. A call on an unbound member,
 * or one that throws, fails closed: the query reports a failure instead of an answer.
 */
public final class ReflectiveCapitalsBridge implements CapitalsBridge.Ops {

    private final CapitalsBinding.Resolution resolution;
    private final String version;
    /** Members whose failure has already been reported, so a misbehaving call cannot flood the log. */
    private final Set<String> reported = ConcurrentHashMap.newKeySet();

    public ReflectiveCapitalsBridge() {
        // Binding happens once, here, so state and capabilities never change for this instance.
        this(resolveQuietly(), versionOf());
    }

    /** Test seam: a fixed binding, so the call and fail-closed paths run against stubs with no Forge behind them. */
    ReflectiveCapitalsBridge(CapitalsBinding.Resolution resolution, String version) {
        this.resolution = resolution;
        // A null version is kept as empty text.
        this.version = version == null ? "" : version;
    }

    /** Binding against a broken Capitals falls out the same way binding against an absent one does — there is nothing to throw. */
    private static CapitalsBinding.Resolution resolveQuietly() {
        try {
            return CapitalsBinding.resolveAgainst(ReflectiveCapitalsBridge.class.getClassLoader());
        } catch (Throwable surprise) {
            return CapitalsBinding.absent();
        }
    }

    private static String versionOf() {
        try {
            // Empty when the mod is not listed or ModList cannot be read.
            return ModList.get().getModContainerById("mcacapitals")
                    .map(mod -> mod.getModInfo().getVersion().toString())
                    .orElse("");
        } catch (Throwable surprise) {
            return "";
        }
    }

    @Override
    public CapitalsBridge.State state() {
        return resolution.state();
    }

    @Override
    public Set<CapitalsCapability> capabilities() {
        return resolution.capabilities();
    }

    @Override
    public String detectedVersion() {
        return version;
    }

    @Override
    public List<String> unresolvedMembers() {
        return resolution.unresolved();
    }

    @Override
    public CapitalsQueryResult<CapitalView> capitalAt(ServerLevel level, int villageId) {
        if (!resolution.has(CapitalsCapability.REGISTRY)) {
            return CapitalsQueryResult.missing(CapitalsCapability.REGISTRY);
        }
        try {
            Object record = call(CapitalsBinding.CAPITAL_BY_VILLAGE, level, villageId);
            // No capital at the village is an answer, absent, not a failure.
            return record == null ? CapitalsQueryResult.absent() : CapitalsQueryResult.available(view(record));
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    @Override
    public CapitalsQueryResult<Boolean> anyCapitals() {
        if (!resolution.has(CapitalsCapability.REGISTRY)) {
            return CapitalsQueryResult.missing(CapitalsCapability.REGISTRY);
        }
        try {
            Object all = call(CapitalsBinding.ALL_CAPITALS);
            // An empty collection is a real answer of false. Anything but a collection, null
            // included, is a failure.
            return all instanceof Collection<?> records
                    ? CapitalsQueryResult.available(!records.isEmpty())
                    : CapitalsQueryResult.failed("getAllCapitalRecords returned no collection");
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    /** One capital's own reading, with the player sovereign left {@code null} when the authority surface is not bound. */
    private CapitalView view(Object record) throws CallFailed {
        Object id = call(CapitalsBinding.REC_CAPITAL_ID, record);
        Object village = call(CapitalsBinding.REC_VILLAGE_ID, record);
        // Both the capital id and the village id are required before there is anything to return.
        if (!(id instanceof UUID capitalId) || !(village instanceof Integer villageId)) {
            throw new CallFailed("capital record without an id or village");
        }
        Object dimension = call(CapitalsBinding.REC_DIMENSION, record);
        String state = enumName(call(CapitalsBinding.REC_STATE, record));
        UUID playerSovereign = null;
        // AUTHORITY is checked first because calling an unbound member throws, which would fail
        // the whole view instead of leaving the sovereign null.
        if (resolution.has(CapitalsCapability.AUTHORITY)
                && Boolean.TRUE.equals(call(CapitalsBinding.REC_IS_PLAYER_SOVEREIGN, record))) {
            playerSovereign = call(CapitalsBinding.REC_PLAYER_SOVEREIGN_ID, record) instanceof UUID holder
                    ? holder : null;
        }
        // A dimension that is not a String, or a state that is not an enum, falls back to empty
        // text.
        return new CapitalView(capitalId, villageId, dimension instanceof String dimensionId ? dimensionId : "",
                state == null ? "" : state, playerSovereign);
    }

    /**
     * The record for a village, re-found under the village id and checked against the
     * capital id the caller holds, so a call never lands on a different capital.
     */
    @Nullable
    private Object record(ServerLevel level, int villageId, UUID capitalId) throws CallFailed {
        Object record = call(CapitalsBinding.CAPITAL_BY_VILLAGE, level, villageId);
        if (record == null) {
            return null;
        }
        Object found = call(CapitalsBinding.REC_CAPITAL_ID, record);
        // A capital id that no longer matches gives null, which callers report as absent, the same
        // as no capital at this village. A null capitalId throws NullPointerException, which is
        // not caught as CallFailed.
        return capitalId.equals(found) ? record : null;
    }

    @Override
    public CapitalsQueryResult<CapitalStanding> standing(ServerLevel level, int villageId,
                                                         UUID capitalId, UUID player) {
        // The whole reading is all-or-nothing: one missing capability makes it MISSING.
        for (CapitalsCapability needed : CapitalsBridge.DECREE_CAPABILITIES) {
            if (!resolution.has(needed)) {
                return CapitalsQueryResult.missing(needed);
            }
        }
        try {
            Object record = record(level, villageId, capitalId);
            if (record == null) {
                return CapitalsQueryResult.absent();
            }
            Object authority = call(CapitalsBinding.RESOLVE_AUTHORITY, level, record, player);
            // A null resolver result and a non-enum rank are both reported as failed, not absent.
            String rank = authority == null ? null : enumName(call(CapitalsBinding.AUTHORITY_RANK, authority));
            if (rank == null) {
                return CapitalsQueryResult.failed("the authority resolver gave no rank");
            }
            // Title reads that are not enums come through as null, not as failures.
            return CapitalsQueryResult.available(new CapitalStanding(rank,
                    enumName(call(CapitalsBinding.GRANTED_TITLE, level, record, player)),
                    enumName(call(CapitalsBinding.MARRIAGE_TITLE, level, record, player)),
                    enumName(call(CapitalsBinding.DOWAGER_TITLE, level, record, player))));
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    @Override
    public CapitalsQueryResult<CapitalCourtView> court(ServerLevel level, int villageId, UUID capitalId) {
        if (!resolution.has(CapitalsCapability.COURT)) {
            return CapitalsQueryResult.missing(CapitalsCapability.COURT);
        }
        try {
            Object record = record(level, villageId, capitalId);
            if (record == null) {
                return CapitalsQueryResult.absent();
            }
            return CapitalsQueryResult.available(new CapitalCourtView(
                    uuid(call(CapitalsBinding.REC_HAND, record)),
                    uuid(call(CapitalsBinding.REC_COMMANDER, record)),
                    uuid(call(CapitalsBinding.REC_MASTER_OF_LAWS, record)),
                    uuid(call(CapitalsBinding.REC_HERALD, record))));
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    @Override
    public CapitalsQueryResult<Boolean> royalGuard(ServerLevel level, int villageId, UUID capitalId, UUID villager) {
        if (!resolution.has(CapitalsCapability.COURT)) {
            return CapitalsQueryResult.missing(CapitalsCapability.COURT);
        }
        try {
            Object record = record(level, villageId, capitalId);
            return record == null
                    ? CapitalsQueryResult.absent()
                    : CapitalsQueryResult.available(
                            Boolean.TRUE.equals(call(CapitalsBinding.REC_IS_ROYAL_GUARD, record, villager)));
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    @Override
    public CapitalsQueryResult<Boolean> chronicle(ServerLevel level, int villageId, UUID capitalId,
                                                  String entry, boolean herald) {
        if (!resolution.has(CapitalsCapability.CHRONICLE)) {
            return CapitalsQueryResult.missing(CapitalsCapability.CHRONICLE);
        }
        try {
            Object record = record(level, villageId, capitalId);
            if (record == null) {
                return CapitalsQueryResult.absent();
            }
            // The entry call must finish before MARK_DIRTY runs. If the entry call throws,
            // MARK_DIRTY is never reached. If MARK_DIRTY throws after the entry call returned, the
            // result is still failed.
            if (herald) {
                call(CapitalsBinding.CHRONICLE_ENTRY, level, record, entry);
            } else {
                call(CapitalsBinding.CHRONICLE_ENTRY_QUIET, record, entry);
            }
            // Raise Capitals' dirty flag so the new entry gets saved.
            call(CapitalsBinding.MARK_DIRTY, level);
            return CapitalsQueryResult.available(true);
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    @Override
    public CapitalsQueryResult<Boolean> playerWarrant(ServerLevel level, int villageId, UUID capitalId, UUID player) {
        if (!resolution.has(CapitalsCapability.PLAYER_WARRANTS)) {
            return CapitalsQueryResult.missing(CapitalsCapability.PLAYER_WARRANTS);
        }
        try {
            // The capital must still sit at this village before its warrants are asked.
            if (record(level, villageId, capitalId) == null) {
                return CapitalsQueryResult.absent();
            }
            return CapitalsQueryResult.available(
                    Boolean.TRUE.equals(call(CapitalsBinding.HAS_PLAYER_WARRANT, level, player, capitalId)));
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    /** Test seam: the capital shaping run against stub records, no {@code ServerLevel} anywhere near it. */
    CapitalsQueryResult<CapitalView> viewForTest(Object record) {
        try {
            return CapitalsQueryResult.available(view(record));
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    /**
     * Test seam: the authority resolver run against a stub record, with a {@code null}
     * level in place of a {@code ServerLevel}.
     */
    CapitalsQueryResult<String> rankForTest(Object record, UUID player) {
        try {
            Object authority = call(CapitalsBinding.RESOLVE_AUTHORITY, null, record, player);
            String rank = authority == null ? null : enumName(call(CapitalsBinding.AUTHORITY_RANK, authority));
            // Unlike standing, a missing rank here reads as absent rather than failed.
            return rank == null ? CapitalsQueryResult.absent() : CapitalsQueryResult.available(rank);
        } catch (CallFailed failure) {
            return CapitalsQueryResult.failed(failure.getMessage());
        }
    }

    /** A Capitals member that is not bound or that threw, named the way the diagnostics name it. */
    private static final class CallFailed extends Exception {
        CallFailed(String message) {
            // No suppression and no stack trace; this only carries a message up to the query
            // result.
            super(message, null, false, false);
        }
    }

    /**
     * The one place a Capitals member is actually invoked. The return is an
     * {@code Object} and may be {@code null}; {@code boolean} reads go through
     * {@code Boolean.TRUE.equals} instead of unboxing.
     */
    @Nullable
    private Object call(CapitalsBinding.Member member, Object... args) throws CallFailed {
        // Checking first keeps the do-nothing default handle from ever being invoked and passing
        // null or false off as Capitals' answer.
        if (!resolution.has(member)) {
            throw new CallFailed(member + " is not bound");
        }
        try {
            // invokeWithArguments boxes primitives such as villageId and needs exactly the erased
            // parameter count. A wrong count, an argument that fails its cast, or anything
            // Capitals throws all land in the catch below.
            return resolution.handle(member).invokeWithArguments(args);
        } catch (Throwable failure) {
            // add is true only for a member's first failure, so each member is logged at most once
            // per bridge instance. The concurrent set keeps that true when calls race.
            if (reported.add(member.toString())) {
                McaCrime.LOGGER.warn("MCA: Crime — MCA Capitals' {} threw {}; that answer is treated as "
                                + "unavailable, so a royal decree that needs it is refused or held.",
                        member, failure.getClass().getSimpleName(), failure);
            }
            String detail = failure.getMessage() == null ? "" : ": " + failure.getMessage();
            // The message part, ": " included, is cut to 160 characters. A 300-character message
            // keeps ": " and its first 158 characters.
            throw new CallFailed(member + ": " + failure.getClass().getSimpleName()
                    + (detail.length() > 160 ? detail.substring(0, 160) : detail));
        }
    }

    @Nullable
    private static UUID uuid(@Nullable Object value) {
        return value instanceof UUID id ? id : null;
    }

    /** Capitals' enums by NAME, never by binding them. */
    @Nullable
    private static String enumName(@Nullable Object value) {
        return value instanceof Enum<?> constant ? constant.name() : null;
    }
}
