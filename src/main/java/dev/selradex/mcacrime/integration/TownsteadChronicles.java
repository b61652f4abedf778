/*
 * Queues chronicle facts about crime consequences as persistent integration operations, then
 * delivers each one at most once through the Townstead bridge. enqueue checks routing, an existing
 * receipt and a queue cap before storing a payload tag under a name-based UUID built from family
 * and subject. deliver runs in two phases: first it sets a claimed flag on the stored payload and
 * notes the current save epoch in the in-memory CLAIMS map, and it emits only after the save epoch
 * has moved past that value. record turns each outcome into completion, a retry time or a discard,
 * and releaseUnemittedClaims clears stored claim flags whose in-memory claim would otherwise be
 * lost.
 */
package dev.selradex.mcacrime.integration;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.compat.TownsteadBridge;
import dev.selradex.mcacrime.compat.TownsteadCapability;
import dev.selradex.mcacrime.compat.TownsteadChronicleRouting;
import dev.selradex.mcacrime.compat.TownsteadDiagnostics;
import dev.selradex.mcacrime.compat.TownsteadQueryResult;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Records consequences into Townstead's persistent history; it sends no message to the people involved. */
public final class TownsteadChronicles {

    /** Stable trigger ids. */
    public static final String KEY_RESTITUTION = "mcacrime:restitution_completed";
    public static final String KEY_CIVIC_SERVICE = "mcacrime:civic_service_completed";
    public static final String KEY_CUSTODY_CARE = "mcacrime:custody_care";
    public static final String KEY_DEED = "mcacrime:deed";

    /** Three in-game days; a fact older than that is dropped, never delivered late. */
    public static final long TTL_TICKS = 72_000L;
    /**
     * Cap on pending chronicle operations, checked at enqueue; once 256 are pending, a new fact is
     * refused and no older one is evicted.
     */
    public static final int MAX_PENDING = 256;

    /**
     * Prefix hashed into every operation id, so these ids differ from ids hashed from the same
     * subject under another prefix.
     */
    private static final String NAMESPACE = "mcacrime:townstead-chronicle:";
    private static final String P_FAMILY = "family";
    private static final String P_TRIGGER = "trigger";
    private static final String P_ACTOR = "actor";
    private static final String P_OTHER = "other";
    private static final String P_MAGNITUDE = "magnitude";
    private static final String P_PARAMS = "params";
    /**
     * Set on the stored payload once a claim is taken; deliver passes it to step as claimedOnDisk.
     */
    private static final String P_CLAIMED = "claimed";

    /**
     * Maps an operation id to the save epoch seen when its claim was taken. It lives only in
     * memory, so after a restart a stored claimed flag has no entry here, and step answers DROP.
     */
    private static final Map<UUID, Long> CLAIMS = new ConcurrentHashMap<>();

    private TownsteadChronicles() {}

    /** Whether this family should be recorded now; a convenience that mirrors the enqueue-time decision. */
    public static boolean publishes(@Nullable MinecraftServer server, TownsteadChronicleRouting.Family family) {
        return server != null && family != null
                && TownsteadChronicleRouting.crimePublishes(family, TownsteadDiagnostics.chronicleFacts(server));
    }

    /**
     * Enqueues one fact when Townstead will accept a chronicle entry, at most once.
     *
     * @param subjectKey the subject the operation id is derived from.
     * @return {@code false} when not accepted: missing arguments, publish-off, full, or already recorded.
     */
    public static boolean enqueue(@Nullable MinecraftServer server, TownsteadChronicleRouting.Family family,
                                  @Nullable UUID actor, @Nullable UUID other, String triggerKey,
                                  float magnitude, Map<String, String> params, Object subjectKey,
                                  @Nullable UUID caseId) {
        if (server == null || actor == null || subjectKey == null || triggerKey == null) return false;
        if (!TownsteadChronicleRouting.crimePublishes(family, TownsteadDiagnostics.chronicleFacts(server))) {
            return false;
        }
        UUID id = operationIdFor(family, subjectKey);
        CrimeWorldData data = CrimeWorldData.get(server);
        // A receipt means this family and subject pair was already delivered, so enqueueing the
        // same fact again is refused.
        if (data.hasOneShotReceipt(id)) return false;
        if (data.pendingOperations(IntegrationTargets.TOWNSTEAD_CHRONICLE).size() >= MAX_PENDING) {
            McaCrime.LOGGER.debug("MCA: Crime — the chronicle queue is full; not recording {} for {}",
                    triggerKey, subjectKey);
            return false;
        }

        CompoundTag payload = new CompoundTag();
        payload.putString(P_FAMILY, family.name());
        payload.putString(P_TRIGGER, triggerKey);
        payload.putUUID(P_ACTOR, actor);
        if (other != null) payload.putUUID(P_OTHER, other);
        payload.putFloat(P_MAGNITUDE, magnitude);
        CompoundTag tags = new CompoundTag();
        // Entries with a null key or value are skipped; params itself must not be null.
        params.forEach((k, v) -> {
            if (k != null && v != null) tags.putString(k, v);
        });
        payload.put(P_PARAMS, tags);

        // The overworld game time is the clock deliver also uses for the TTL check.
        long now = server.overworld().getGameTime();
        return data.enqueueOperation(CrimeIntegrationOperation.create(id,
                IntegrationTargets.TOWNSTEAD_CHRONICLE, actor, caseId,
                IntegrationTargets.ACTION_EMIT, payload, now));
    }

    public static UUID operationIdFor(TownsteadChronicleRouting.Family family, Object subjectKey) {
        // The same family and subject text always give the same id, so the subject's toString must
        // stay stable across restarts for receipts to match.
        return UUID.nameUUIDFromBytes((NAMESPACE + family.name() + ":" + subjectKey)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The ordering promise: records after the world save that follows a claim, so a save failure leaves
     * nothing behind and the record can never precede its claim.
     */
    public enum Step { DROP, WAIT, CLAIM, WAIT_DURABLE, EMIT }

    /**
     * Order matters: expiry and receipt are tested before readiness, so a stale fact is dropped
     * even when its actor is absent. Example: claimedAtEpoch 4 with saveEpoch 4 gives
     * WAIT_DURABLE; after a save moves the epoch to 5, the same inputs give EMIT.
     */
    public static Step step(boolean claimedOnDisk, @Nullable Long claimedAtEpoch, long saveEpoch,
                            boolean expired, boolean received, boolean ready) {
        // A claim that survived a crash is never re-recorded: no memory of it having been written.
        if (claimedOnDisk && claimedAtEpoch == null) return Step.DROP;
        if (expired || received) return Step.DROP;
        if (!ready) return Step.WAIT;
        if (claimedAtEpoch == null) return Step.CLAIM;
        return saveEpoch > claimedAtEpoch ? Step.EMIT : Step.WAIT_DURABLE;
    }

    // ---------------------------- executor ----------------------------

    /** Success means handled once — a Townstead-side refusal is not retried. */
    static DeliveryOutcome deliver(MinecraftServer server, CrimeWorldData data,
                                   CrimeIntegrationOperation op) {
        long now = server.overworld().getGameTime();
        CompoundTag p = op.payload();
        UUID id = op.operationId();
        // Null means no claim was taken in this session.
        Long claimedAt = CLAIMS.get(id);

        LivingEntity actor = p.hasUUID(P_ACTOR) ? loaded(server, p.getUUID(P_ACTOR)) : null;
        // EMIT is reached only when this holds, which is what makes the ServerLevel cast below
        // sound.
        boolean ready = TownsteadBridge.has(TownsteadCapability.CHRONICLE_EMIT)
                && actor != null && actor.level() instanceof ServerLevel;

        switch (step(p.getBoolean(P_CLAIMED), claimedAt, data.saveEpoch(),
                now - op.createdGameTime() > TTL_TICKS, data.hasOneShotReceipt(id), ready)) {
            case DROP:
                return DeliveryOutcome.INVALID;
            case WAIT:
                return DeliveryOutcome.UNAVAILABLE;
            case CLAIM: {
                // Changes a copy so the caller's snapshot stays untouched; the stored flag becomes
                // claimedOnDisk on later calls.
                CompoundTag claimed = p.copy();
                claimed.putBoolean(P_CLAIMED, true);
                data.updateOperation(op.withPayload(claimed));
                // The epoch is noted after the flag is stored, so emission waits for a save that
                // includes the flag.
                CLAIMS.put(id, data.saveEpoch());
                return DeliveryOutcome.AWAITING_LINK;
            }
            case WAIT_DURABLE:
                return DeliveryOutcome.AWAITING_LINK;
            default:
                break;
        }

        ServerLevel level = (ServerLevel) actor.level();
        // Receipt recorded before the call: a crash after this line can at worst lose the chronicle
        // entry, never write it twice.
        data.recordOneShotReceipt(id);
        // The receipt now guards against a second emit, so the in-memory claim is no longer
        // needed.
        CLAIMS.remove(id);

        // An unloaded or dead other party becomes null, and the fact is still emitted without it.
        LivingEntity other = p.hasUUID(P_OTHER) ? loaded(server, p.getUUID(P_OTHER)) : null;
        Map<String, String> params = new LinkedHashMap<>();
        CompoundTag tags = p.getCompound(P_PARAMS);
        // A LinkedHashMap keeps the stored tag's key order when the params are passed on.
        for (String k : tags.getAllKeys()) params.put(k, tags.getString(k));

        TownsteadQueryResult<OptionalLong> result =
                TownsteadBridge.emitChronicle(level, actor, other, p.getString(P_TRIGGER),
                        p.getFloat(P_MAGNITUDE), params);
        // The id is consumed either way, so a refusal never stalls the facts queued behind it.
        if (!result.isAvailable()) {
            McaCrime.LOGGER.debug("MCA: Crime — Townstead did not record {} ({}); it will not be retried.",
                    p.getString(P_TRIGGER), result.describe());
        }
        // Returned even when Townstead refused, so record completes the operation.
        return DeliveryOutcome.SUCCESS;
    }

    /** The caller holds the operation value from the current snapshot; the store may have moved on. */
    static void record(CrimeWorldData data, CrimeIntegrationOperation op, DeliveryOutcome outcome, long now) {
        // Uses the latest stored value so that changes made during deliver, such as the claimed
        // flag, are not overwritten by the stale snapshot.
        CrimeIntegrationOperation current = stored(data, op);
        switch (outcome) {
            case SUCCESS -> data.updateOperation(current.complete());
            // A claimed operation is polled again after 20 ticks until a save raises the epoch.
            case AWAITING_LINK -> data.updateOperation(
                    current.withAttempt(now + 20L, "awaiting a durable claim"));
            case UNAVAILABLE -> data.updateOperation(current.withAttempt(
                    DeliveryPolicy.nextAttemptTime(Math.min(current.attempts(), 6), now, 200L, 6_000L),
                    "actor or capability absent"));
            // INVALID and any other outcome remove both the in-memory claim and the stored
            // operation.
            default -> {
                CLAIMS.remove(op.operationId());
                data.discardOperation(op.operationId());
            }
        }
    }

    private static CrimeIntegrationOperation stored(CrimeWorldData data, CrimeIntegrationOperation op) {
        for (CrimeIntegrationOperation candidate : data.pendingOperations(IntegrationTargets.TOWNSTEAD_CHRONICLE)) {
            if (candidate.operationId().equals(op.operationId())) return candidate;
        }
        // Falls back to the caller's value when the operation is no longer pending.
        return op;
    }

    /**
     * Clears the stored claim flag of every claim taken in memory but not yet emitted, then forgets
     * all in-memory claims.
     */
    public static void releaseUnemittedClaims(@Nullable MinecraftServer server) {
        // Without a server, only the in-memory claims can be forgotten.
        if (server == null) {
            CLAIMS.clear();
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        for (CrimeIntegrationOperation op : data.pendingOperations(IntegrationTargets.TOWNSTEAD_CHRONICLE)) {
            // Only flags backed by an in-memory claim are cleared, so those operations can be
            // claimed afresh instead of dropped. A flag with no entry is left for step to drop.
            if (CLAIMS.containsKey(op.operationId()) && op.payload().getBoolean(P_CLAIMED)) {
                CompoundTag released = op.payload().copy();
                released.remove(P_CLAIMED);
                data.updateOperation(op.withPayload(released));
            }
        }
        CLAIMS.clear();
    }

    @Nullable
    private static LivingEntity loaded(MinecraftServer server, UUID id) {
        // Online players are checked first, then every level; a found entity that is not living,
        // or is dead, is skipped and the search continues.
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) return player;
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof LivingEntity living && living.isAlive()) return living;
        }
        return null;
    }
}
