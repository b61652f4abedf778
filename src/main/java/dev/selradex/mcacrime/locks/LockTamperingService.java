/*
 * Judges whether defeating a lock is a crime and, when it is, commits one incident per operation.
 * Native lockpick hooks turn a finished or abandoned session into an Act and pass it to observe.
 * observe first claims the act's operation id in a bounded shared set so repeated reports are
 * ignored, then resolves the community at the position and asks authorise. authorise gathers live
 * facts about keys, guard access, custody, jail and config into Facts, and the pure decide applies
 * a fixed order of exemptions. Only an UNAUTHORISED answer builds provenance and commits the
 * incident.
 */
package dev.selradex.mcacrime.locks;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.captivity.CustodyRegistry;
import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.detect.CrimeCommunityResolver;
import dev.selradex.mcacrime.guard.GuardAuthority;
import dev.selradex.mcacrime.incident.IncidentContext;
import dev.selradex.mcacrime.incident.IncidentService;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.lockpick.LockpickSession;
import dev.selradex.mcacrime.lockpick.LockpickTarget;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Decides whether defeating a lock without its key is a crime, and commits it when it is.
 *
 * <p>A restraint target never reaches {@link #observeNative}; only locks are judged here.</p>
 */
public final class LockTamperingService {

    /** How far along the act got. */
    public enum Stage {
        /** A pick gave up after making progress - the mechanism stood. */
        ATTEMPT,
        /** The lock was picked. */
        BYPASS,
        /** The lock was breached. */
        BREACH;

        /**
         * Lower-case enum name, used as the lock_stage provenance value; for example BREACH
         * becomes breach.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Why someone is allowed to be there - or that they are not. */
    public enum Authorization {
        /** The lock belongs to them. */
        OWNER,
        /** The act carries an access grant. */
        ACCESS_GRANT,
        /** They carry a key that opens the lock. */
        KEY_HOLDER,
        /** Guard authority lets them access the lock's position. */
        OFFICER_TASK,
        /** They are held in unlawful custody. */
        ESCAPING_CAPTIVE,
        /** They are jailed. */
        LAWFUL_PRISONER,
        /** The lock has no owner and the configuration does not make defeating it a crime. */
        NO_LEGAL_OWNER,
        /** The provider could not establish who owns the lock. */
        OWNERSHIP_UNKNOWN,
        /** The law is switched off, or the act could not be judged or was already judged. */
        DISABLED,
        /** None of the above. This one is a crime. */
        UNAUTHORISED;

        /** Only an unauthorised act is a crime. */
        public boolean criminal() {
            return this == UNAUTHORISED;
        }
    }

    /**
     * The act, as the caller describes it.
     *
     * <p>A value, not a lockpick session, so any provider can describe a lock-defeating act.</p>
     *
     * <p>{@code owner}, when present, is the lock's owner. Absent may mean the lock has no owner, or that
     * the caller could not work out who owns it; {@code ownershipKnown} is the difference.</p>
     */
    public record Act(
            UUID operationId,
            String provider,
            @Nullable UUID lockId,
            long bindingRevision,
            ResourceLocation dimension,
            BlockPos position,
            @Nullable UUID owner,
            boolean ownershipKnown,
            Stage stage,
            boolean communal,
            boolean accessGranted) {

        /**
         * Short form for callers that describe neither a communal lock nor an access grant; both
         * flags default to false.
         */
        public Act(UUID operationId, String provider, @Nullable UUID lockId, long bindingRevision,
                ResourceLocation dimension, BlockPos position, @Nullable UUID owner, boolean ownershipKnown, Stage stage) {
            this(operationId, provider, lockId, bindingRevision, dimension, position,
                    owner, ownershipKnown, stage, false, false);
        }
    }

    // --- Provenance ---

    /** How many judged operation keys are remembered before the oldest is forgotten. */
    private static final int MAX_REMEMBERED = 2048;
    /** Operation keys already judged, so no completion is read as a second event. */
    private static final Set<UUID> JUDGED = new LinkedHashSet<>();

    private LockTamperingService() {
    }

    /** The provenance key for a native lockpick session. */
    public static UUID operationId(LockpickSession session) {
        LockpickTarget target = session.lockTarget();
        // The key combines session id, actor and target lock id, and nameUUIDFromBytes is
        // deterministic, so every hook reporting the same session yields the same UUID and observe
        // judges it once.
        String key = "native-lockpick:" + session.id() + ":" + session.actor() + ":" + target.lockId();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /** A native pick by {@code actor} succeeded against lock {@code before}; restraint targets are not judged. */
    public static void onNativePickSucceeded(ServerPlayer actor, LockpickSession session,
            @Nullable LockRecord before, boolean breach) {
        // Without a lock record there is nothing to judge, and restraint targets are filtered here
        // so observe only ever sees locks.
        if (before == null || session.lockTarget().kind() == LockpickTarget.Kind.RESTRAINT) {
            return;
        }
        observeNative(actor, session, before, breach ? Stage.BREACH : Stage.BYPASS);
    }

    /** A pick gave up part-way through; if it made progress it is judged as an attempt. */
    public static void onNativePickAbandoned(ServerPlayer actor, LockpickSession session, @Nullable LockRecord lock) {
        // An abandoned pick with no progress is not reported at all, so merely starting a pick is
        // never an attempt.
        if (lock == null || !session.progressed() || session.lockTarget().kind() == LockpickTarget.Kind.RESTRAINT) {
            return;
        }
        observeNative(actor, session, lock, Stage.ATTEMPT);
    }

    private static void observeNative(ServerPlayer actor, LockpickSession session, LockRecord lock, Stage stage) {
        // A target without a block position cannot be placed in a community or an incident, so it
        // is dropped unjudged.
        BlockPos pos = session.lockTarget().position().orElse(null);
        if (pos == null) {
            return;
        }
        // Ownership is passed as known from the lock record, so decide treats a null owner as
        // unowned rather than unknown; communal and accessGranted are false through the short
        // constructor.
        observe(actor, new Act(operationId(session), "native", lock.lockId(), lock.bindingRevision(), session.dimension(), pos,
                lock.owner(), true, stage), lock);
    }

    // --- The single law ---

    /**
     * Judges one lock-defeating act.
     *
     * <p>Idempotent on {@link Act#operationId()}: an act is decided - and punished - once, whichever hook
     * saw it first.</p>
     */
    public static Authorization observe(ServerPlayer actor, Act act, @Nullable LockRecord nativeLock) {
        if (actor == null || act == null || !(actor.level() instanceof ServerLevel level)) {
            return Authorization.DISABLED;
        }
        // Check-and-claim runs under the set's monitor so two hooks racing on the same id cannot
        // both proceed. The id is claimed before any decision, so even a non-criminal outcome
        // consumes it and later reports get DISABLED.
        synchronized (JUDGED) {
            if (!JUDGED.add(act.operationId())) {
                return Authorization.DISABLED;
            }
            // LinkedHashSet iterates in insertion order, so the first element is the oldest;
            // removing one keeps the set at 2048 entries at most, and an evicted id could be
            // judged again.
            if (JUDGED.size() > MAX_REMEMBERED) {
                Iterator<UUID> oldest = JUDGED.iterator();
                oldest.next();
                oldest.remove();
            }
        }

        // A present community key means the position lies inside a jurisdiction, which decide uses
        // only for unowned locks.
        Optional<CrimeCommunityKey> jurisdiction = CrimeCommunityResolver.resolve(act.dimension(),
                McaHandles.villageAt(level, act.position()));
        Authorization answer = authorise(actor, act, nativeLock, jurisdiction.isPresent());
        if (!answer.criminal()) {
            // Only the unknown-owner case is logged, at debug level; every other non-criminal
            // answer returns silently.
            if (answer == Authorization.OWNERSHIP_UNKNOWN) {
                McaCrime.LOGGER.debug(
                        "MCA: Crime - lock tampering by {} at {} not attributed: {} could not say who owns the lock",
                        actor.getGameProfile().getName(), act.position(), act.provider());
            }
            return answer;
        }

        // Insertion-ordered, so the provenance keys keep a stable order. Lock id and binding
        // revision are recorded only together, and only when the act names a lock.
        Map<String, String> provenance = new LinkedHashMap<>();
        provenance.put("lock_stage", act.stage().id());
        provenance.put("lock_provider", act.provider());
        provenance.put("lock_operation", act.operationId().toString());
        if (act.lockId() != null) {
            provenance.put("lock_id", act.lockId().toString());
            provenance.put("lock_binding_revision", Long.toString(act.bindingRevision()));
        }

        if (act.owner() != null) {
            provenance.put("lock_owner", act.owner().toString());
        }

        // The long revision is narrowed to an int: for example -3 becomes 0 and 5,000,000,000
        // becomes Integer.MAX_VALUE.
        IncidentContext context = IncidentContext.at(act.dimension(), act.position())
                .withProperty(jurisdiction.orElse(null), act.lockId(),
                        (int) Math.min(Integer.MAX_VALUE, Math.max(0L, act.bindingRevision())));

        // The operation id is passed along with the incident, tying it to the same key used for
        // deduplication.
        IncidentService.commitPlayer(
                act.operationId(),
                actor,
                CrimeIds.LOCK_TAMPERING,
                null,
                level,
                null,
                "lock_tampering",
                provenance,
                null,
                null,
                null,
                context);
        return answer;
    }

    /** Gathers what the live server knows about the actor and decides whether the act is tampering. */
    static Authorization authorise(ServerPlayer actor, Act act, @Nullable LockRecord nativeLock, boolean inJurisdiction) {
        // Checked here as well as in decide, so a disabled law skips the live server lookups
        // entirely.
        if (!lawEnabled()) {
            return Authorization.DISABLED;
        }
        UUID id = actor.getUUID();
        // Without a server there is no custody registry to ask, so the actor counts as not held.
        Optional<CustodyRecord> custody = actor.getServer() == null
                ? Optional.empty()
                : CustodyRegistry.get(actor.getServer(), id);
        // lawEnabled is true because the disabled case has already returned. A key is only looked
        // for when a native lock record exists, so acts without one never get KEY_HOLDER here.
        // Only unlawful custody counts as escaping.
        Facts facts = new Facts(
                true,
                id,
                nativeLock != null && carriesKey(actor.getInventory(), nativeLock),
                GuardAuthority.mayAccessLock(actor, act.dimension(), act.position()),
                custody.isPresent() && !custody.get().isLawful(),
                JailService.isJailed(actor),
                inJurisdiction,
                wildernessIsCrime(),
                villageOwnsUnownedLocks());
        return decide(act, facts);
    }

    /** Everything {@link #authorise} reads from the live server, so the decision can be tested without it. */
    record Facts(
            boolean lawEnabled,
            UUID actor,
            boolean keyHolder,
            boolean officerTask,
            boolean escapingCaptive,
            boolean lawfulPrisoner,
            boolean inJurisdiction,
            boolean wildernessIsCrime,
            boolean villageOwnsUnownedLocks) {
    }

    /**
     * Exemptions are tried in a fixed order and the first match wins: an owner who is jailed is
     * OWNER, and a jailed key holder is KEY_HOLDER.
     */
    static Authorization decide(Act act, Facts facts) {
        if (!facts.lawEnabled()) {
            return Authorization.DISABLED;
        }
        if (act.owner() != null && act.owner().equals(facts.actor())) {
            return Authorization.OWNER;
        }
        if (act.accessGranted()) {
            return Authorization.ACCESS_GRANT;
        }
        if (facts.keyHolder()) {
            return Authorization.KEY_HOLDER;
        }
        if (facts.officerTask()) {
            return Authorization.OFFICER_TASK;
        }
        if (facts.escapingCaptive()) {
            return Authorization.ESCAPING_CAPTIVE;
        }
        if (facts.lawfulPrisoner()) {
            return Authorization.LAWFUL_PRISONER;
        }
        // An unknown owner is not proof that the lock is unowned, so it is never treated as unowned.
        if (!act.ownershipKnown()) {
            return Authorization.OWNERSHIP_UNKNOWN;
        }
        // A communal unowned lock is always criminal, inside or outside a jurisdiction and
        // regardless of both config switches.
        if (act.owner() == null && act.communal()) {
            return Authorization.UNAUTHORISED;
        }
        // An unowned lock in the wilderness is a crime only when the configuration says so.
        if (act.owner() == null && !facts.inJurisdiction()) {
            // Example: no owner, ownership known, not communal, outside any community, wilderness
            // switch off gives NO_LEGAL_OWNER; with the switch on it gives UNAUTHORISED.
            return facts.wildernessIsCrime() ? Authorization.UNAUTHORISED : Authorization.NO_LEGAL_OWNER;
        }
        // An unowned lock inside a community belongs to it when the configuration says so.
        if (act.owner() == null) {
            return facts.villageOwnsUnownedLocks() ? Authorization.UNAUTHORISED : Authorization.NO_LEGAL_OWNER;
        }
        // Everyone else's lock is everyone else's.
        return Authorization.UNAUTHORISED;
    }

    // --- What a key is ---

    /** Whether any key in the inventory, alone or on a key ring, opens the lock. */
    static boolean carriesKey(Inventory inventory, LockRecord lock) {
        // Scans every slot, trying both a single key binding and ring contents on each non-empty
        // stack.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            // Whether a binding counts is left to LockAccess.opens, for single keys and ring
            // entries alike.
            Optional<KeyBinding> single = KeyBinding.read(stack);
            if (single.isPresent() && LockAccess.opens(lock, single.get())) {
                return true;
            }
            // KeyRingBindings.read returns an empty list for stacks without ring contents, so
            // ordinary items add no iterations.
            for (KeyBinding onRing : KeyRingBindings.read(stack)) {
                if (LockAccess.opens(lock, onRing)) {
                    return true;
                }
            }
        }
        return false;
    }

    // --- Config ---

    private static boolean lawEnabled() {
        // If reading the value throws IllegalStateException, the law defaults to on.
        try {
            return McaCrimeConfig.COMMON.lockTamperingLaw.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    private static boolean wildernessIsCrime() {
        // The fallback is off, so unowned wilderness locks are not crimes unless the config says
        // so.
        try {
            return McaCrimeConfig.COMMON.wildernessTamperingIsCrime.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    private static boolean villageOwnsUnownedLocks() {
        // The fallback is on, so unowned locks inside a community are treated as its property.
        try {
            return McaCrimeConfig.COMMON.villageOwnsUnownedLocks.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    public static void clear() {
        // Forgets every judged id, so an operation judged before this would be judged and punished
        // again if reported afterwards.
        synchronized (JUDGED) {
            JUDGED.clear();
        }
    }
}
