/*
 * Runs royal decrees on the server: issuing, withdrawing, voiding, paying, binding to jail
 * sentences and the periodic sweep. Each write checks that the world ledger accepts writes and
 * asks DecreeRules for a refusal or a standing. It then stores the new Decree through
 * CrimeWorldData.putDecree, drops its cached standing, messages whoever is online, may release a
 * jail sentence, and posts a DecreeChangedEvent. Read paths get standing from live Capitals data
 * through evaluate, reusing a per-decree cache for 100 ticks. Two static maps, cached standings
 * and per-player announced decrees, are shared by every call and emptied by clearRuntime, or per
 * player on logout.
 */
package dev.selradex.mcacrime.decree;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.api.event.DecreeChangedEvent;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.api.model.DecreeView;
import dev.selradex.mcacrime.compat.CapitalStanding;
import dev.selradex.mcacrime.compat.CapitalView;
import dev.selradex.mcacrime.compat.CapitalsBridge;
import dev.selradex.mcacrime.compat.CapitalsCapability;
import dev.selradex.mcacrime.compat.CapitalsQueryResult;
import dev.selradex.mcacrime.detect.CrimeCommunityResolver;
import dev.selradex.mcacrime.economy.Currencies;
import dev.selradex.mcacrime.economy.FineService;
import dev.selradex.mcacrime.economy.TransactionReason;
import dev.selradex.mcacrime.economy.account.EconomicTransactionService;
import dev.selradex.mcacrime.economy.account.PurseAccess;
import dev.selradex.mcacrime.engine.CrimeState;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.jail.JailState;
import dev.selradex.mcacrime.jail.ReleaseReason;
import dev.selradex.mcacrime.jail.SentenceDisposition;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side orchestration for royal decrees.
 *
 * <p>This is the join between the pure {@link DecreeRules} core, the
 * {@link CrimeWorldData} ledger, {@link CapitalsBridge} and McA-Crime's own
 * subsystems — jail, fines, notices.
 *
 * <p>Releases go through {@link JailService} and fines through
 * {@link EconomicTransactionService}.
 */
@EventBusSubscriber(modid = "mcacrime")
public final class DecreeService {

    /** How long, in ticks, a derived standing is reused before it is re-evaluated. */
    private static final long STANDING_CACHE_TICKS = 100L;

    /**
     * Cache entry holding the decree revision it was computed for, the standing, and the game time
     * at which it goes stale; a hit needs a matching revision and a current time before until.
     */
    private record Cached(long revision, DecreeRules.Standing standing, long until) {}

    /**
     * Decree id to cached standing. This class calls forget after every successful store of a
     * decree, and a revision mismatch also makes any leftover entry unusable.
     */
    private static final Map<UUID, Cached> STANDINGS = new ConcurrentHashMap<>();
    /**
     * Player UUID to the ids of decrees already announced to that player. tickNotices uses it to
     * announce each in-force decree once per visit, and issue seeds it for the target, who was
     * told directly.
     */
    private static final Map<UUID, Set<UUID>> NOTICED = new ConcurrentHashMap<>();

    private DecreeService() {}

    /** Result of an issue/withdraw call; a transient record, not a throw. */
    public record Outcome(@Nullable Decree decree, @Nullable DecreeRefusal refusal) {
        /**
         * Success is decided only by the absence of a refusal; done always carries a decree and
         * refused never does.
         */
        public boolean ok() {
            return refusal == null;
        }

        static Outcome done(Decree decree) {
            return new Outcome(decree, null);
        }

        static Outcome refused(DecreeRefusal refusal) {
            return new Outcome(null, refusal);
        }
    }

    // --- jurisdiction -----------------------------------------------------

    public static Optional<CrimeCommunityKey> communityOf(@Nullable ServerPlayer player) {
        // A null player, or one whose level is not a ServerLevel, has no jurisdiction; otherwise
        // the resolver decides from the player and that level.
        if (player == null || !(player.level() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        return CrimeCommunityResolver.resolve(player, level);
    }

    @Nullable
    static ServerLevel levelOf(@Nullable MinecraftServer server, @Nullable CrimeCommunityKey community) {
        // Turns the community's dimension id into a loaded level; a null argument gives null, and
        // an unknown or unloaded dimension gives null.
        return community == null ? null : JailService.resolveLevel(server, community.dimension());
    }

    static long now(MinecraftServer server) {
        // Every decree timestamp uses overworld game time, so issuing, expiry and the cache window
        // share one clock whatever dimension the decree belongs to.
        return server.overworld().getGameTime();
    }

    static DecreeRules.Ledger ledger(CrimeWorldData data) {
        // Adapts the world data to the Ledger view DecreeRules reads; each method reads the live
        // data on call, so the rules see writes made earlier in the same tick.
        return new DecreeRules.Ledger() {
            @Override public Optional<Decree> openFor(UUID offender, CrimeCommunityKey community) {
                return data.openDecree(offender, community);
            }
            @Override public long lastEndedAt(UUID offender, CrimeCommunityKey community) {
                return data.lastDecreeEndedAt(offender, community);
            }
            @Override public int openIn(UUID capitalId) {
                return data.openDecreeCount(capitalId);
            }
            @Override public boolean full() {
                return data.decreeTableFull();
            }
        };
    }

    static CapitalsQueryResult<CapitalView> capitalFor(@Nullable ServerLevel level,
            @Nullable CrimeCommunityKey community) {
        // Without a level or a community the lookup stops at an unavailable result and Capitals is
        // never queried.
        return level == null || community == null
                ? CapitalsQueryResult.unavailable("no village")
                : CapitalsBridge.capitalAt(level, community.villageId());
    }

    /**
     * Can this player issue decrees in the given settlement?
     */
    public static boolean rules(@Nullable ServerPlayer player,
            @Nullable CrimeCommunityKey community) {
        // Both the registry and authority capabilities must be present before any authority check;
        // if either is missing, nobody can issue decrees.
        if (player == null || community == null
                || !CapitalsBridge.has(CapitalsCapability.REGISTRY)
                || !CapitalsBridge.has(CapitalsCapability.AUTHORITY)) {
            return false;
        }
        ServerLevel level = levelOf(player.getServer(), community);
        // Issuing is allowed only when authority returns an empty result for this player,
        // community and capital lookup.
        return DecreeRules.authority(capitalFor(level, community), community, player.getUUID()).isEmpty();
    }

    // --- issue / withdraw / void -----------------------------------------

    /**
     * Issue a decree against {@code target}.
     *
     * @param issuer the ruler acting — used for jurisdiction and rank
     * @param target who is named; must be online on this server
     */
    public static Outcome issue(ServerPlayer issuer, ServerPlayer target, DecreeReason reason,
            DecreeProvenance provenance) {
        MinecraftServer server = issuer == null ? null : issuer.getServer();
        // Any bad input is reported as TARGET_UNKNOWN, including a call off the server thread or a
        // null reason. The identity comparison rejects a target object that is no longer the
        // instance the player list holds for that UUID, as happens after a relog or respawn.
        if (server == null || !server.isSameThread()
                || target == null || reason == null
                || server.getPlayerList().getPlayer(target.getUUID()) != target) {
            return Outcome.refused(DecreeRefusal.TARGET_UNKNOWN);
        }

        DecreeSettings settings = DecreeSettings.fromConfig();
        CrimeWorldData data = CrimeWorldData.get(server);
        // The jurisdiction is the issuer's current settlement, not the target's; a null community
        // is passed on for decideIssue to judge.
        CrimeCommunityKey community = communityOf(issuer).orElse(null);
        ServerLevel level = levelOf(server, community);
        long now = now(server);

        CapitalsQueryResult<CapitalView> capital = capitalFor(level, community);
        // The target's standing in the capital is queried only when a capital was found at the
        // village; otherwise an unavailable result is passed to the rules.
        CapitalsQueryResult<CapitalStanding> standing = capital instanceof CapitalsQueryResult.Available<CapitalView> found
                ? CapitalsBridge.standing(
                        level, community.villageId(), found.value().capitalId(), target.getUUID())
                : CapitalsQueryResult.unavailable("no capital");

        // The mutation-gate result is negated, so the rules receive true when the ledger refuses
        // writes.
        Optional<DecreeRefusal> refusal = DecreeRules.decideIssue(
                new DecreeRules.IssueRequest(issuer.getUUID(), target.getUUID(), community, now),
                settings,
                !ServerMutationGate.allows(data),
                CapitalsBridge.decreesReady(),
                capital, standing, ledger(data));
        if (refusal.isPresent()) {
            return Outcome.refused(refusal.get());
        }

        // orThrow is reached only after decideIssue found no refusal. The decree records this
        // capital's id, which evaluate later compares with the capital found at the village.
        CapitalView view = capital.orThrow();
        Decree decree = Decree.issue(
                UUID.randomUUID(), target.getUUID(), target.getGameProfile().getName(),
                community, view.capitalId(),
                issuer.getUUID(), issuer.getGameProfile().getName(),
                reason, now, settings.durationTicks(), provenance);
        // A failed store is reported here as STORE_FULL, while withdraw reports the same failure
        // as READ_ONLY.
        if (!data.putDecree(decree)) {
            return Outcome.refused(DecreeRefusal.STORE_FULL);
        }
        // Drops any cached standing under this id, so the first lookup evaluates the new decree.
        forget(decree);

        CrimeDebug.crime("decree {} issued against {} in {} by {}",
                decree.id(), decree.offender(), community.asString(), decree.issuedBy());
        Component village = DecreeText.village(server, community);
        confirm(issuer, target, decree, village, settings, now);
        // Marks the decree as announced to the target, who just got the direct notice, so
        // tickNotices does not repeat it while they stand in this settlement.
        NOTICED.computeIfAbsent(target.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(decree.id());
        if (settings.chronicle()) {
            chronicle(level, decree, DecreeText.chronicleIssued(server, decree), settings.chronicleHerald());
        }
        // The event is posted only after the decree is stored and everyone is messaged, so
        // listeners see the stored state.
        post(decree, DecreeChangedEvent.Change.ISSUED);
        return Outcome.done(decree);
    }

    /**
     * The issuer sees the configured duration and the target the remaining time at now; the
     * payable form of the target's notice adds the configured fine amount.
     */
    private static void confirm(ServerPlayer issuer, ServerPlayer target, Decree decree,
            Component village, DecreeSettings settings, long now) {
        Component name = DecreeText.name(decree.offenderName());
        Component ruler = DecreeText.name(decree.issuedByName());
        Component reason = DecreeText.reason(decree.reason());
        String time = DecreeText.time(settings.durationTicks());
        issuer.sendSystemMessage(Component.translatable(
                "mcacrime.decree.issued", name, village, reason, time));
        target.sendSystemMessage(settings.payable()
                ? Component.translatable("mcacrime.decree.notice.issued",
                        ruler, village, reason, DecreeText.fine(settings.fineAmount()),
                        DecreeText.time(decree.remaining(now)))
                : Component.translatable("mcacrime.decree.notice.issued_unpayable",
                        ruler, village, reason, DecreeText.time(decree.remaining(now))));
    }

    // --- withdraw ---------------------------------------------------------

    public static Outcome withdraw(ServerPlayer actor, UUID offender, DecreeProvenance provenance) {
        MinecraftServer server = actor == null ? null : actor.getServer();
        // A null actor or offender, or a call off the server thread, is reported as NOT_FOUND.
        if (server == null || !server.isSameThread() || offender == null) {
            return Outcome.refused(DecreeRefusal.NOT_FOUND);
        }
        DecreeSettings settings = DecreeSettings.fromConfig();
        CrimeWorldData data = CrimeWorldData.get(server);
        CrimeCommunityKey community = communityOf(actor).orElse(null);
        // Looks up the offender's open decree in the actor's current settlement. decideWithdraw
        // receives it as found, null included, and decree is used below only after no refusal came
        // back.
        Decree decree = data.openDecree(offender, community).orElse(null);
        ServerLevel level = levelOf(server, community);
        CapitalsQueryResult<CapitalView> capital = capitalFor(level, community);

        Optional<DecreeRefusal> refusal = DecreeRules.decideWithdraw(
                decree, settings, !ServerMutationGate.allows(data),
                CapitalsBridge.has(CapitalsCapability.REGISTRY)
                        && CapitalsBridge.has(CapitalsCapability.AUTHORITY),
                community, capital, actor.getUUID());
        if (refusal.isPresent()) {
            return Outcome.refused(refusal.get());
        }

        // Closes the decree as WITHDRAWN now, recording the actor and a note built from the
        // provenance id; for example, provenance id "menu" gives the note "withdrawn:menu".
        Decree ended = decree.ended(DecreeState.WITHDRAWN, now(server), actor.getUUID(),
                "withdrawn:" + provenance.id());
        // If the store fails, the decree stays open and nothing is sent or posted.
        if (!data.putDecree(ended)) {
            return Outcome.refused(DecreeRefusal.READ_ONLY);
        }
        forget(ended);

        Component village = DecreeText.village(server, ended.community());
        actor.sendSystemMessage(Component.translatable(
                "mcacrime.decree.withdrawn", DecreeText.name(ended.offenderName()), village));
        tell(server, ended.offender(),
                Component.translatable("mcacrime.decree.notice.withdrawn", village));
        // Runs after the closed copy is stored, so that copy no longer counts as an open decree
        // backing the sentence. It is passed the pre-withdraw decree, whose sentenceId is what it
        // compares.
        liftIfSoleReason(server, decree);
        if (settings.chronicle()) {
            chronicle(level, ended,
                    DecreeText.chronicleWithdrawn(server, ended, actor.getGameProfile().getName()),
                    settings.chronicleHerald());
        }
        post(ended, DecreeChangedEvent.Change.WITHDRAWN);
        return Outcome.done(ended);
    }

    // --- void -------------------------------------------------------------

    /**
     * Void every open, non-external decree of {@code offender}, optionally only
     * those in a single jurisdiction ({@code null} means all). Returns the
     * number voided.
     */
    public static int voidDecrees(MinecraftServer server, UUID offender,
            @Nullable CrimeCommunityKey community, @Nullable UUID actor) {
        // Bad input or a call off the server thread voids nothing and reports 0.
        if (server == null || offender == null || !server.isSameThread()) {
            return 0;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        // When the ledger refuses writes, nothing is voided and the caller only sees 0, without
        // any message.
        if (!ServerMutationGate.allows(data)) {
            return 0;
        }

        int voided = 0;
        long now = now(server);
        // External and already-closed decrees are skipped, and a non-null community narrows the
        // pass to that jurisdiction. For example, open decrees in villages A and B with community
        // A voids only the one in A and returns 1.
        for (Decree d : data.decreesOf(offender)) {
            if (d.isExternal() || !d.open()) {
                continue;
            }
            if (community != null && !community.equals(d.community())) {
                continue;
            }
            // The actor may be null, and the note is always "operator".
            Decree ended = d.ended(DecreeState.VOID, now, actor, "operator");
            // Only a successful store is counted and followed by the notice, the release check and
            // the event; a failed store leaves that decree open with no message.
            if (data.putDecree(ended)) {
                voided++;
                forget(ended);
                tell(server, offender, Component.translatable(
                        "mcacrime.decree.notice.voided", DecreeText.village(server, ended.community())));
                liftIfSoleReason(server, d);
                post(ended, DecreeChangedEvent.Change.VOIDED);
            }
        }
        return voided;
    }

    /**
     * Releases the online offender from the sentence this decree was bound to,
     * unless a case or another open decree still backs that sentence.
     */
    private static void liftIfSoleReason(MinecraftServer server, Decree before) {
        // A decree never bound to a sentence has nothing to release.
        if (before.sentenceId() == null) {
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(before.offender());
        // Only an online offender's jail attachment can be checked, so an offline player keeps the
        // sentence.
        if (player == null) {
            return;
        }
        JailState jail = CrimeAttachments.get(player).getJail();
        // The player must currently be serving exactly the sentence this decree was bound to; a
        // different sentence, or none, is left alone.
        if (jail == null || !before.sentenceId().equals(jail.getSentenceId())) {
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        // A case still tied to the sentence keeps it running.
        if (!data.casesForSentence(player.getUUID(), jail.getSentenceId()).isEmpty()) {
            return;
        }
        // Any other open decree bound to the same sentence keeps it running. This is why callers
        // must store the closed decree first, or it would count here as still open.
        for (Decree other : data.decreesOf(player.getUUID())) {
            if (other.open() && before.sentenceId().equals(other.sentenceId())) {
                return;
            }
        }
        // The release is recorded with the ADMIN reason and the decree release message key.
        JailService.release(player, ReleaseReason.ADMIN, "mcacrime.decree.released");
    }

    // --- paying -----------------------------------------------------------

    /** Pay the open decree at the player's current settlement. */
    public static FineService.Payment payHere(ServerPlayer player) {
        // Finds the open decree at the player's current settlement; no server, no community match
        // or no decree all become a NOT_FOUND refusal message.
        CrimeCommunityKey community = communityOf(player).orElse(null);
        MinecraftServer server = player == null ? null : player.getServer();
        Decree decree = server == null ? null
                : CrimeWorldData.get(server).openDecree(player.getUUID(), community).orElse(null);
        if (decree == null) {
            return refusedPayment(player, DecreeRefusal.NOT_FOUND);
        }
        // Delegates to pay, which repeats every check using the decree id.
        return pay(player, decree.id());
    }

    /**
     * Pay the decree's fine and close it as fined.
     *
     * <p>If the decree was the only thing backing the player's current
     * sentence, that sentence is released as well.
     */
    public static FineService.Payment pay(ServerPlayer player, @Nullable UUID decreeId) {
        MinecraftServer server = player == null ? null : player.getServer();
        if (server == null || !server.isSameThread()) {
            // Checks run in a fixed order, and the first one that fails decides the refusal:
            // thread, write gate, decree ownership and openness, external, verification, then
            // whether fines are payable.
            return refusedPayment(player, DecreeRefusal.NOT_FOUND);
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (!ServerMutationGate.allows(data)) {
            return refusedPayment(player, DecreeRefusal.READ_ONLY);
        }
        Decree decree = data.decree(decreeId);
        // The decree must exist, be open and name this player, so no one can pay another player's
        // decree by its id.
        if (decree == null || !decree.open() || !decree.offender().equals(player.getUUID())) {
            return refusedPayment(player, DecreeRefusal.NOT_FOUND);
        }
        if (decree.isExternal()) {
            return refusedPayment(player, DecreeRefusal.NOT_PAYABLE);
        }

        DecreeSettings settings = DecreeSettings.fromConfig();
        long now = now(server);
        // Uses a fresh evaluation rather than the cache, so payment is judged against the current
        // Capitals state; a decree that is not enforced right now cannot be paid.
        DecreeRules.Standing standing = evaluate(server, decree, now);
        if (!standing.enforced()) {
            return refusedPayment(player, DecreeRefusal.NOT_VERIFIABLE);
        }
        if (!settings.payable()) {
            return refusedPayment(player, DecreeRefusal.NOT_PAYABLE);
        }

        long amount = settings.fineAmount();
        UUID transaction = UUID.randomUUID();
        // Charges the configured fine in the active currency through this player's purse; only a
        // transfer that reports delivered counts as paid.
        boolean charged = EconomicTransactionService.transfer(
                data, transaction, TransactionReason.FINE, Currencies.active().id().toString(),
                purse(player), amount, false, player.getUUID(), null, now
        ).delivered();

        // Heat is read once and reported as both the before and after value, since paying a decree
        // leaves heat unchanged here.
        long heat = CrimeState.getHeat(player);
        // On a failed charge the decree stays open, and the player is told the fine amount with
        // the CANNOT_PAY key.
        if (!charged) {
            player.sendSystemMessage(Component.translatable(
                    DecreeRefusal.CANNOT_PAY.messageKey(), DecreeText.fine(amount)));
            return new FineService.Payment(
                    false, null, List.of(), amount, heat, heat, DecreeRefusal.CANNOT_PAY.messageKey());
        }

        // Closes the decree as FINED, with the payer as resolver and the note "paid".
        Decree settled = decree.ended(DecreeState.FINED, now, player.getUUID(), "paid");
        data.putDecree(settled);
        forget(settled);
        player.sendSystemMessage(Component.translatable(
                "mcacrime.decree.paid", DecreeText.fine(amount), DecreeText.village(server, settled.community())));
        // Runs after the FINED copy is stored, so this decree no longer counts as an open backer
        // of the sentence.
        liftIfSoleReason(server, decree);
        post(settled, DecreeChangedEvent.Change.FINED);
        return new FineService.Payment(
                true, transaction, List.of(), amount, heat, heat, "mcacrime.decree.paid");
    }

    /**
     * Purse adapter over the active currency. available is the player's balance, and debit is all
     * or nothing: if tryCharge refuses a 50 charge, debit reports 0 rather than a partial amount.
     */
    private static PurseAccess purse(ServerPlayer player) {
        return new PurseAccess() {
            @Override public long available() {
                return Currencies.active().balance(player);
            }

            @Override public long debit(long amount, TransactionReason reason) {
                return Currencies.active().tryCharge(player, amount, reason) ? amount : 0L;
            }

            @Override public boolean credit(long amount, TransactionReason reason) {
                return Currencies.active().tryCredit(player, amount, reason);
            }
        };
    }

    private static FineService.Payment refusedPayment(@Nullable ServerPlayer player,
            DecreeRefusal refusal) {
        // A null player gets heat 0 and no message; otherwise the refusal key is sent to the
        // player and returned with zero amount and no transaction id.
        long heat = player == null ? 0L : CrimeState.getHeat(player);
        if (player != null) {
            player.sendSystemMessage(Component.translatable(refusal.messageKey()));
        }
        return new FineService.Payment(false, null, List.of(), 0L, heat, heat, refusal.messageKey());
    }

    // --- standing evaluation ---------------------------------------------

    /** Cached standing for a decree, re-derived once the cache window has passed. */
    public static DecreeRules.Standing standing(MinecraftServer server, Decree decree) {
        // A cache hit still checks expiry at now, so a decree that expires inside the window reads
        // EXPIRED at once. For example, a standing cached at tick 1000 (until 1100) for a decree
        // expiring at 1050 reads EXPIRED at 1060.
        long now = now(server);
        Cached cached = STANDINGS.get(decree.id());
        if (cached != null && cached.revision() == decree.revision() && now < cached.until()) {
            return decree.expired(now) ? DecreeRules.Standing.EXPIRED : cached.standing();
        }
        // On a miss, a revision change or a stale entry, the standing is evaluated again and
        // cached until now plus 100 ticks.
        DecreeRules.Standing fresh = evaluate(server, decree, now);
        STANDINGS.put(decree.id(), new Cached(decree.revision(), fresh, now + STANDING_CACHE_TICKS));
        return fresh;
    }

    /**
     * Derives a decree's current standing. External warrants are judged by
     * {@link ExternalWarrants}; all others against the live Capitals state.
     */
    static DecreeRules.Standing evaluate(MinecraftServer server, Decree decree, long now) {
        // External warrants ignore Capitals here; when ExternalWarrants is disabled they are
        // suspended rather than ended.
        if (decree.isExternal()) {
            return ExternalWarrants.enabled()
                    ? ExternalWarrants.standing(decree, now)
                    : DecreeRules.Standing.SUSPENDED;
        }
        DecreeSettings settings = DecreeSettings.fromConfig();
        ServerLevel level = levelOf(server, decree.community());
        if (level == null) {
            // Nothing is verifiable about its jurisdiction right now; an
            // expired decree is settled regardless, everything else waits.
            return decree.expired(now) ? DecreeRules.Standing.EXPIRED
                    : decree.open() ? DecreeRules.Standing.SUSPENDED : DecreeRules.Standing.CLOSED;
        }

        // Queries the capital now at the village. When none is there, anyCapitals tells the rules
        // whether any capital exists at all; otherwise that input is simply true.
        CapitalsQueryResult<CapitalView> capital =
                CapitalsBridge.capitalAt(level, decree.community().villageId());
        CapitalsQueryResult<Boolean> anyCapitals = capital.isAbsent()
                ? CapitalsBridge.anyCapitals()
                : CapitalsQueryResult.available(Boolean.TRUE);
        // The offender's standing is fetched only when the capital found is the one that issued
        // the decree; a different capital gives an unavailable result.
        CapitalsQueryResult<CapitalStanding> standing = capital instanceof CapitalsQueryResult.Available<CapitalView> found
                && found.value().capitalId().equals(decree.capitalId())
                ? CapitalsBridge.standing(level, decree.community().villageId(),
                        decree.capitalId(), decree.offender())
                : CapitalsQueryResult.unavailable("no capital");

        // The verdict, including whether the decree is enforced or ends, is left to DecreeRules,
        // given the on setting, Capitals readiness and the three lookups.
        return DecreeRules.standing(decree, now, settings.on(), CapitalsBridge.decreesReady(),
                capital, anyCapitals, standing);
    }

    // --- where a decree is in force ---------------------------------------

    /**
     * The in-force decree at the player's current settlement, only when that
     * decree belongs to the given jurisdiction.
     */
    public static Optional<Decree> enforceableHere(
            @Nullable ServerPlayer player, @Nullable CrimeCommunityKey jurisdiction) {
        // A null jurisdiction never matches; otherwise the decree in force here is kept only when
        // its community equals the jurisdiction.
        if (jurisdiction == null) {
            return Optional.empty();
        }
        return inForceHere(player).filter(d -> jurisdiction.equals(d.community()));
    }

    public static Optional<Decree> inForceHere(@Nullable ServerPlayer player) {
        MinecraftServer server = player == null ? null : player.getServer();
        if (server == null) {
            return Optional.empty();
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        // Checks hasOpenDecree before resolving the player's community, so players without decrees
        // skip the resolver.
        if (!data.hasOpenDecree(player.getUUID())) {
            return Optional.empty();
        }
        return inForce(server, player.getUUID(), communityOf(player).orElse(null));
    }

    /** The in-force decree for an explicit community, not the live one. */
    public static Optional<Decree> inForce(@Nullable MinecraftServer server,
            @Nullable UUID offender, @Nullable CrimeCommunityKey community) {
        if (server == null || offender == null || community == null) {
            return Optional.empty();
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (!data.hasOpenDecree(offender)) {
            return Optional.empty();
        }
        // Returns the first open decree in this community whose cached standing is enforced, in
        // the order openDecrees yields them; suspended ones are passed over.
        for (Decree decree : data.openDecrees(offender, community)) {
            if (standing(server, decree).enforced()) {
                return Optional.of(decree);
            }
        }
        return Optional.empty();
    }

    /** True if any open decree on the record is actually in force. */
    public static boolean anyInForce(@Nullable MinecraftServer server, @Nullable UUID offender) {
        if (server == null || offender == null) {
            return false;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (!data.hasOpenDecree(offender)) {
            return false;
        }
        // Checks every jurisdiction; decreesOf also returns closed decrees, so open is tested
        // before the more costly standing lookup.
        for (Decree d : data.decreesOf(offender)) {
            if (d.open() && standing(server, d).enforced()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every open decree on this subject that is actually in force, in any
     * jurisdiction (unlike {@link #inForceHere}).
     */
    public static List<Decree> inForceAnywhere(
            @Nullable MinecraftServer server, @Nullable UUID offender) {
        List<Decree> out = new ArrayList<>();
        if (server == null || offender == null) {
            return out;
        }
        // Unlike anyInForce there is no hasOpenDecree shortcut, and every record is scanned and
        // filtered the same way.
        for (Decree d : CrimeWorldData.get(server).decreesOf(offender)) {
            if (d.open() && standing(server, d).enforced()) {
                out.add(d);
            }
        }
        return out;
    }

    /**
     * The capture challenge line for a decree: an external warrant names its
     * issuing authority and basis, a decree names its ruler and reason.
     */
    public static Component challengeLine(@Nullable MinecraftServer server, @Nullable UUID decreeId) {
        // An unknown id, a closed decree or a missing server gives a generic challenge, with
        // English fallback text when the key has no translation.
        Decree decree = server == null ? null : CrimeWorldData.get(server).decree(decreeId);
        if (decree == null || !decree.open()) {
            return Component.translatableWithFallback("mcacrime.challenge.reason.decree",
                    "You are wanted here by royal decree. Surrender to answer it.");
        }
        if (decree.isExternal()) {
            // External warrants name the requesting authority, the village and the warrant basis.
            return Component.translatableWithFallback("mcacrime.challenge.external",
                    "%s has asked us to bring you in, in %s, for %s. Surrender to answer it.",
                    DecreeText.name(decree.external().authorityName()),
                    DecreeText.village(server, decree.community()),
                    ExternalWarrants.basisText(decree.external().basis()));
        }
        DecreeSettings settings = DecreeSettings.fromConfig();
        // Ordinary decrees name the ruler, village and reason, and the key depends on whether
        // fines are currently payable.
        return Component.translatable(
                settings.payable() ? "mcacrime.challenge.decree" : "mcacrime.challenge.decree_unpayable",
                DecreeText.name(decree.issuedByName()),
                DecreeText.village(server, decree.community()),
                DecreeText.reason(decree.reason()));
    }

    public static long sentenceTicks(@Nullable MinecraftServer server, @Nullable UUID decreeId) {
        // External warrants use their own custody length; every other case, including an unknown
        // id, uses the configured sentence length.
        Decree decree = server == null || decreeId == null
                ? null : CrimeWorldData.get(server).decree(decreeId);
        return decree != null && decree.isExternal()
                ? decree.external().custodyTicks()
                : DecreeSettings.fromConfig().sentenceTicks();
    }

    // --- jail-service contract --------------------------------------------

    public static long guardFine(@Nullable MinecraftServer server, @Nullable UUID decreeId) {
        Decree decree = server == null || decreeId == null
                ? null : CrimeWorldData.get(server).decree(decreeId);
        if (decree != null && decree.isExternal()) {
            // External warrants are never payable.
            return 0L;
        }
        // Ordinary decrees and unknown ids get the configured guard fine.
        return DecreeSettings.fromConfig().guardFine();
    }

    /** Bind a sentence to an open decree of the offender. */
    public static void bindSentence(@Nullable MinecraftServer server, UUID offender,
            @Nullable UUID decreeId, @Nullable UUID sentenceId) {
        // Missing server, decree or sentence ids make this a no-op.
        if (server == null || decreeId == null || sentenceId == null) {
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        Decree decree = data.decree(decreeId);
        // Binds only an open decree of this offender that is not already bound to the same
        // sentence, so repeating the call with the same sentence changes nothing.
        if (decree != null && decree.open() && decree.offender().equals(offender)
                && !sentenceId.equals(decree.sentenceId())
                && data.putDecree(decree.bound(sentenceId))) {
            forget(decree);
            if (decree.isExternal()) {
                // ExternalWarrants hears of custody only after the binding is stored.
                ExternalWarrants.custodyStarted(server, decree, sentenceId);
            }
        }
    }

    /**
     * A sentence ended. Depending on the release reason, the open decrees
     * bound to it are either unbound or closed as served.
     */
    public static void sentenceEnded(MinecraftServer server, ServerPlayer player,
            @Nullable UUID sentenceId, ReleaseReason reason) {
        if (server == null || player == null || sentenceId == null) {
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (!data.hasOpenDecree(player.getUUID())) {
            return;
        }
        // The release reason decides the effect. UNBIND detaches the sentence and keeps the decree
        // open; any other effect closes every open decree bound to this sentence as SERVED.
        SentenceDisposition.Effect effect = SentenceDisposition.effectOf(reason);
        long now = now(server);
        for (Decree decree : data.decreesOf(player.getUUID())) {
            if (!decree.open() || !sentenceId.equals(decree.sentenceId())) {
                continue;
            }
            if (effect == SentenceDisposition.Effect.UNBIND) {
                if (data.putDecree(decree.unbound())) {
                    forget(decree);
                    // ExternalWarrants is told the custody was interrupted only after the
                    // unbinding is stored.
                    if (decree.isExternal()) {
                        ExternalWarrants.custodyInterrupted(server, decree, reason);
                    }
                }
                continue;
            }
            // The note lowercases the reason name with Locale.ROOT, so it does not vary with the
            // server's default locale. No release check follows, because the sentence has already
            // ended.
            Decree served = decree.ended(DecreeState.SERVED, now, null,
                    "served:" + reason.name().toLowerCase(Locale.ROOT));
            if (data.putDecree(served)) {
                forget(served);
                player.sendSystemMessage(Component.translatable(
                        "mcacrime.decree.notice.served", DecreeText.village(server, served.community())));
                post(served, DecreeChangedEvent.Change.SERVED);
            }
        }
    }

    // --- the sweep ---------------------------------------------------------

    /**
     * Re-verify every open decree and settle the ones that no longer bind.
     *
     * @return how many decrees were ended this pass
     */
    public static int sweep(@Nullable MinecraftServer server) {
        // Unlike the other writes there is no server-thread check; a null server or a ledger that
        // refuses writes ends nothing.
        if (server == null) {
            return 0;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (!ServerMutationGate.allows(data)) {
            return 0;
        }
        long now = now(server);
        int ended = 0;
        for (Decree decree : data.decrees()) {
            if (!decree.open()) {
                continue;
            }
            // Uses evaluate directly rather than the cache, so each pass sees the current Capitals
            // state; a standing whose ends is false leaves the decree open.
            DecreeRules.Standing standing = evaluate(server, decree, now);
            if (!standing.ends()) {
                continue;
            }
            // EXPIRED closes as EXPIRED, and every other ending standing closes as VOID, with the
            // standing's own note.
            DecreeState next = standing == DecreeRules.Standing.EXPIRED
                    ? DecreeState.EXPIRED : DecreeState.VOID;
            Decree closed = decree.ended(next, now, null, standing.note());
            if (data.putDecree(closed)) {
                ended++;
                forget(closed);
                tell(server, closed.offender(), Component.translatable(
                        next == DecreeState.EXPIRED
                                ? "mcacrime.decree.notice.expired" : "mcacrime.decree.notice.voided",
                        DecreeText.village(server, closed.community())));
                if (next == DecreeState.VOID) {
                    // Only a voided decree releases its sentence; an expired one leaves it running.
                    liftIfSoleReason(server, decree);
                }
                // The event kind follows the closing state, just as the notice key above does.
                post(closed, next == DecreeState.EXPIRED
                        ? DecreeChangedEvent.Change.EXPIRED : DecreeChangedEvent.Change.VOIDED);
            }
        }
        // Pruning runs once, after every closure of this pass, with the same now; what is pruned
        // is decided by CrimeWorldData.
        data.pruneDecrees(now);
        return ended;
    }

    // --- notices -----------------------------------------------------------

    /**
     * Tell a player, once, when they walk into a settlement where a decree
     * against them is in force.
     */
    public static void tickNotices(@Nullable MinecraftServer server) {
        if (server == null) {
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            // A player with no open decree anywhere loses their announced set, so a later decree
            // is announced afresh.
            if (!data.hasOpenDecree(id)) {
                NOTICED.remove(id);
                continue;
            }
            CrimeCommunityKey here = communityOf(player).orElse(null);
            Set<UUID> told = NOTICED.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());

            Set<UUID> present = new HashSet<>();
            // Only the first in-force decree at the current settlement is considered; a player
            // outside any settlement leaves present empty.
            Decree current = here == null ? null : inForce(server, id, here).orElse(null);
            if (current != null) {
                present.add(current.id());
                // The message is sent only on the first tick the decree is seen here.
                if (!told.contains(current.id())) {
                    // An external warrant names its issuer and basis; a decree
                    // names the ruler and reason.
                    Component who = current.isExternal()
                            ? DecreeText.name(current.external().authorityName())
                            : DecreeText.name(current.issuedByName());
                    Component why = current.isExternal()
                            ? ExternalWarrants.basisText(current.external().basis())
                            : DecreeText.reason(current.reason());
                    player.sendSystemMessage(Component.translatable(
                            "mcacrime.decree.notice.entered",
                            DecreeText.village(server, here), who, why));
                }
            }
            // Keep only the decree in force here, so leaving and returning notifies again.
            told.retainAll(present);
            // After this, told holds at most the decree in force here. For example, a player who
            // leaves village A (told cleared) and later returns gets the entered notice once more.
            told.addAll(present);
        }
    }

    // --- reading -----------------------------------------------------------

    /** The status-line entries for decrees in force on this player right now. */
    public static List<Component> statusLines(@Nullable ServerPlayer player) {
        List<Component> lines = new ArrayList<>();
        MinecraftServer server = player == null ? null : player.getServer();
        if (server == null) {
            return lines;
        }
        DecreeSettings settings = DecreeSettings.fromConfig();
        long now = now(server);
        // Covers every jurisdiction and uses the cached standings, so a line can lag Capitals
        // changes by up to the cache window, except for expiry.
        for (Decree decree : inForceAnywhere(server, player.getUUID())) {
            Component village = DecreeText.village(server, decree.community());
            if (decree.isExternal()) {
                // External warrants are never payable, so no fine is shown.
                lines.add(Component.translatable("mcacrime.command.status.decree_unpayable",
                        village, DecreeText.name(decree.external().authorityName()),
                        ExternalWarrants.basisText(decree.external().basis()),
                        DecreeText.time(decree.remaining(now))));
                continue;
            }
            // The payable form adds the configured fine as a fifth argument; the unpayable key is
            // the same one external warrants use.
            lines.add(settings.payable()
                    ? Component.translatable("mcacrime.command.status.decree",
                            village, DecreeText.name(decree.issuedByName()),
                            DecreeText.reason(decree.reason()),
                            DecreeText.time(decree.remaining(now)),
                            DecreeText.fine(settings.fineAmount()))
                    : Component.translatable("mcacrime.command.status.decree_unpayable",
                            village, DecreeText.name(decree.issuedByName()),
                            DecreeText.reason(decree.reason()),
                            DecreeText.time(decree.remaining(now))));
        }
        // Capitals' own player-warrant flag is read only when enabled in the
        // settings and the capability exists.
        if (settings.integrationEnabled() && settings.readPlayerWarrants()
                && CapitalsBridge.has(CapitalsCapability.PLAYER_WARRANTS)) {
            CrimeCommunityKey here = communityOf(player).orElse(null);
            ServerLevel level = levelOf(server, here);
            // Needs a capital at the player's current settlement; an unavailable player-warrant
            // result counts as no warrant through orElse(FALSE).
            if (capitalFor(level, here) instanceof CapitalsQueryResult.Available<CapitalView> capital
                    && Boolean.TRUE.equals(CapitalsBridge.playerWarrant(
                            level, here.villageId(), capital.value().capitalId(), player.getUUID())
                            .orElse(Boolean.FALSE))) {
                lines.add(Component.translatable("mcacrime.command.status.capitals_warrant",
                        DecreeText.village(server, here)));
            }
        }
        return lines;
    }

    /** Decrees of one subject as detached views. */
    public static List<DecreeView> views(@Nullable MinecraftServer server, @Nullable UUID offender) {
        // Includes closed decrees as well as open ones, in the order decreesOf yields them.
        List<DecreeView> out = new ArrayList<>();
        if (server == null || offender == null) {
            return out;
        }
        for (Decree decree : CrimeWorldData.get(server).decreesOf(offender)) {
            out.add(view(decree));
        }
        return out;
    }

    public static DecreeView view(Decree decree) {
        // Copies the decree into the API record, using the reason and state ids and wrapping the
        // possibly null sentence id in an Optional.
        return new DecreeView(
                decree.id(), decree.offender(), decree.community(), decree.capitalId(),
                decree.issuedBy(), decree.reason().id(), decree.issuedAt(), decree.expiresAt(),
                decree.state().id(), decree.resolvedAt(), Optional.ofNullable(decree.sentenceId()));
    }

    // --- internals ----------------------------------------------------------

    private static void post(Decree decree, DecreeChangedEvent.Change change) {
        // A throwing listener is logged and swallowed, so the caller carries on with the stored
        // change; external warrants are still forwarded afterwards.
        try {
            NeoForge.EVENT_BUS.post(new DecreeChangedEvent(decree.offender(), view(decree), change));
        } catch (RuntimeException failure) {
            McaCrime.LOGGER.error(
                    "A listener failed on royal decree {} ({}); the decree itself is stored",
                    decree.id(), change, failure);
        }
        if (decree.isExternal()) {
            // post has no server parameter, so the current server comes from the lifecycle hooks.
            ExternalWarrants.changed(ServerLifecycleHooks.getCurrentServer(), decree, change);
        }
    }

    /**
     * Package-level access to post, so other code in this package posts events and forwards
     * external warrants the same way.
     */
    static void posted(Decree decree, DecreeChangedEvent.Change change) {
        post(decree, change);
    }

    /**
     * Package-level access to the standing cache eviction, for code in this package that stores
     * decrees itself.
     */
    static void forgotten(Decree decree) {
        forget(decree);
    }

    private static void tell(MinecraftServer server, UUID player, Component message) {
        // A message to an offline player is dropped; nothing is queued for later.
        ServerPlayer online = server.getPlayerList().getPlayer(player);
        if (online != null) {
            online.sendSystemMessage(message);
        }
    }

    /** Records a chronicle line through Capitals; a failure is only logged for debugging. */
    private static void chronicle(@Nullable ServerLevel level, Decree decree, String line,
            boolean herald) {
        // Without a loaded level no chronicle line is attempted, and nothing is logged.
        if (level == null) {
            return;
        }
        CapitalsQueryResult<Boolean> result = CapitalsBridge.chronicle(
                level, decree.community().villageId(), decree.capitalId(), line, herald);
        if (!result.isAvailable()) {
            CrimeDebug.crime("decree chronicle line not written: {}", result.describe());
        }
    }

    /**
     * Only evicts the cached standing; the announced-notice sets are left as they are.
     */
    private static void forget(Decree decree) {
        STANDINGS.remove(decree.id());
    }

    /**
     * Empties all runtime caches, including those held by ExternalWarrants and DecreeMenuService;
     * the stored decree ledger is untouched.
     */
    public static void clearRuntime() {
        ExternalWarrants.clearRuntime();
        STANDINGS.clear();
        NOTICED.clear();
        DecreeMenuService.clearAll();
    }

    /**
     * Drops the player's announced set and menu state, so logging back in inside a settlement
     * announces the decree again; cached standings are keyed by decree and stay.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        NOTICED.remove(event.getEntity().getUUID());
        DecreeMenuService.forget(event.getEntity().getUUID());
    }
}
