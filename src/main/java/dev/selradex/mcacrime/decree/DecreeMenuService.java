/*
 * Builds the ruler's court menu and later carries out the one action the ruler picks from it.
 * open() runs host() to confirm the villager and the ruler's authority. It then collects candidate
 * players and the capital's open decrees, records what it offered in a Session stored in SESSIONS
 * under the ruler's UUID, and returns the Menu. submit() depends on that earlier open(): it looks
 * up the session, repeats the host test, and acts only on a target or decree UUID the session
 * recorded, leaving the final decision to DecreeService.issue or withdraw. A successful action
 * removes the session, so one menu yields at most one successful action.
 */
package dev.selradex.mcacrime.decree;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.compat.CapitalCourtView;
import dev.selradex.mcacrime.compat.CapitalStanding;
import dev.selradex.mcacrime.compat.CapitalView;
import dev.selradex.mcacrime.compat.CapitalsBridge;
import dev.selradex.mcacrime.compat.CapitalsQueryResult;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.detect.CrimeCommunityResolver;
import dev.selradex.mcacrime.detect.EntitySelectors;
import dev.selradex.mcacrime.network.ActionValidation;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The royal court menu. Server-authoritative end to end: the client asks to open, the SERVER decides
 * who appears and with what reason, remembers it, and acts on exactly those offers.
 *
 * <p>The host is the one reference the client may choose, and it is re-checked on every action.
 * After that, everything is by UUID: targets and open decrees are presented as what the server
 * offered, actions name one by id, and the decision itself is made again by {@link DecreeService}.
 */
public final class DecreeMenuService {

    /**
     * Caps on the rows sent to the screen. Ineligible candidates count toward the cap, and players
     * or decrees past it are neither shown nor offered.
     */
    public static final int MAX_CANDIDATES = 32;
    public static final int MAX_OPEN = 32;
    /**
     * Measured in game ticks against level.getGameTime(). A menu opened at tick 5000 accepts
     * actions up to tick 6200 inclusive, because submit refuses only when the time is strictly
     * greater.
     */
    private static final long SESSION_TTL = 1200L; // 60 s
    /**
     * Squared so it compares directly with distanceToSqr, which keeps the host within 8 blocks. A
     * host 6 blocks away gives 36 and passes; one 9 blocks away gives 81 and is refused.
     */
    private static final double HOST_REACH_SQR = 8.0 * 8.0;

    /**
     * Keyed by ruler UUID, so each ruler has one session. Opening a new menu replaces the previous
     * entry, and an action still carrying the older menu id no longer matches and is refused as
     * stale.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    public enum Op { ISSUE, WITHDRAW }

    /** A candidate as shown to the ruler; an empty reason key means eligible. */
    public record Candidate(UUID player, Component name, boolean eligible, String reasonKey) {
        public Candidate {
            // Null is normalized to the empty string, so callers can test eligibility with
            // isEmpty() without a null check.
            reasonKey = reasonKey == null ? "" : reasonKey;
        }
    }

    public record OpenRow(UUID decree, Component name, String reasonId, long remainingTicks) {
    }

    /** Everything the screen needs, resolved on the server. */
    public record Menu(UUID id, int revision, UUID hostId, Component village,
                       List<Candidate> candidates, List<OpenRow> open, long durationTicks,
                       Component fine, boolean payable) {
        public Menu {
            // The copies make both lists immutable and never null; a null list becomes empty.
            candidates = candidates == null ? List.of() : List.copyOf(candidates);
            open = open == null ? List.of() : List.copyOf(open);
        }
    }

    /** A usable host: in the ruler's village, whose capital the ruler rules. */
    public record Host(CrimeCommunityKey community, CapitalView capital) {
    }

    /**
     * Server-side record of what one open() offered. submit accepts only UUIDs in offeredTargets
     * or offeredDecrees, and only while the ruler, dimension, expiry and revision still match. The
     * offered sets are copied in the constructor, so later changes to the caller's sets do not
     * reach it.
     */
    private static final class Session {
        final UUID id;
        /**
         * Always 1, the same value open() puts in the Menu, so submit's revision check passes only
         * when the client echoes 1.
         */
        final int revision = 1;
        final UUID ruler;
        final UUID host;
        final net.minecraft.resources.ResourceLocation dimension;
        final CrimeCommunityKey community;
        final long expiresAt;
        final Set<UUID> offeredTargets;
        final Set<UUID> offeredDecrees;
        /**
         * Nonces already claimed in this session; each nonce can drive at most one submit call.
         */
        final Set<UUID> nonces = new HashSet<>();

        Session(UUID id, UUID ruler, UUID host, net.minecraft.resources.ResourceLocation dimension,
                CrimeCommunityKey community, long expiresAt, Set<UUID> offeredTargets,
                Set<UUID> offeredDecrees) {
            this.id = id;
            this.ruler = ruler;
            this.host = host;
            this.dimension = dimension;
            this.community = community;
            this.expiresAt = expiresAt;
            this.offeredTargets = Set.copyOf(offeredTargets);
            this.offeredDecrees = Set.copyOf(offeredDecrees);
        }

        /**
         * Returns true only the first time a given non-null nonce is seen. A replayed or null
         * nonce yields false, and submit then refuses the request as stale. The method is
         * synchronized because the underlying HashSet is not thread safe, so two simultaneous
         * claims of one nonce cannot both succeed.
         */
        synchronized boolean claim(UUID nonce) {
            return nonce != null && nonces.add(nonce);
        }
    }

    private DecreeMenuService() {
    }

    /**
     * The strict host test: the villager must be alive in the ruler's level, belong to the ruler's
     * own village, and be a responder or a member of the capital's court or guard; the ruler must
     * rule that village's capital. Anything else yields no host.
     */
    public static Optional<Host> host(@Nullable ServerPlayer ruler, @Nullable LivingEntity villager) {
        // Binds the ruler's ServerLevel so the next check can require the villager to be in that
        // same level instance.
        if (ruler == null || villager == null || !(ruler.level() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        // Also yields no host when the capitals bridge is not ready for decrees or when decrees
        // are off in the config.
        if (villager.level() != level || !villager.isAlive() || !CapitalsBridge.decreesReady()
                || !DecreeSettings.fromConfig().on()) {
            return Optional.empty();
        }
        Optional<CrimeCommunityKey> community = DecreeService.communityOf(ruler);
        CrimeCommunityKey hostHome = CrimeCommunityResolver.resolve(villager, level).orElse(null);
        // The ruler's community must be present and equal to the villager's resolved home. A
        // villager with no resolvable home gives null, which never equals a present key.
        if (community.isEmpty() || !community.get().equals(hostHome)) {
            return Optional.empty();
        }
        CapitalsQueryResult<CapitalView> capital = CapitalsBridge.capitalAt(level, community.get().villageId());
        // authority() returns a refusal when anything is wrong, so a present value means the ruler
        // may not use this host.
        if (DecreeRules.authority(capital, community.get(), ruler.getUUID()).isPresent()) {
            return Optional.empty();
        }
        // orThrow cannot fail here, because authority() has already refused unanswered and absent
        // capital results.
        CapitalView view = capital.orThrow();
        if (!EntitySelectors.isResponder(villager)
                && !courtMember(level, community.get(), view, villager)) {
            return Optional.empty();
        }
        return Optional.of(new Host(community.get(), view));
    }

    /**
     * A court member is an MCA villager that either holds office in the capital's court or serves
     * in its royal guard.
     */
    private static boolean courtMember(ServerLevel level, CrimeCommunityKey community,
                                       CapitalView capital, LivingEntity villager) {
        // Only MCA villagers can count as court; any other entity can qualify only as a responder
        // in host().
        if (!McaCompat.isMcaVillager(villager)) {
            return false;
        }
        Optional<CapitalCourtView> court = CapitalsBridge.court(
                level, community.villageId(), capital.capitalId()).asOptional();
        if (court.isPresent() && court.get().holdsOffice(villager.getUUID())) {
            return true;
        }
        // An empty royal-guard answer counts as false, so a membership that cannot be verified
        // never grants access.
        return Boolean.TRUE.equals(CapitalsBridge
                .royalGuard(level, community.villageId(), capital.capitalId(), villager.getUUID())
                .orElse(Boolean.FALSE));
    }

    /**
     * Build the menu for an authorized ruler. Returns {@code null} when there is no usable host.
     */
    @Nullable
    public static Menu open(ServerPlayer ruler, LivingEntity hostEntity) {
        // The full host test runs again here, so a null menu covers every failure in it, including
        // a ruler who no longer rules the capital.
        Host host = host(ruler, hostEntity).orElse(null);
        if (host == null) {
            return null;
        }
        net.minecraft.server.MinecraftServer server = ruler.getServer();
        ServerLevel level = ruler.serverLevel();
        CrimeWorldData data = CrimeWorldData.get(server);
        DecreeSettings settings = DecreeSettings.fromConfig();
        long now = DecreeService.now(server);
        CrimeCommunityKey community = host.community();

        // Other non-spectator players of this village in the level, sorted by name; the candidate
        // list built from them is capped.
        List<net.minecraft.server.level.ServerPlayer> present = new ArrayList<>();
        for (net.minecraft.server.level.ServerPlayer other : level.players()) {
            if (other == ruler || other.isSpectator()) {
                continue;
            }
            if (community.equals(DecreeService.communityOf(other).orElse(null))) {
                present.add(other);
            }
        }
        // Sorting by profile name before the cap makes the cut depend on names. With 40 villagers
        // present, the 32 alphabetically first are listed.
        present.sort(java.util.Comparator.comparing(p -> p.getGameProfile().getName()));

        List<Candidate> candidates = new ArrayList<>();
        Set<UUID> offeredTargets = new HashSet<>();
        for (net.minecraft.server.level.ServerPlayer other : present) {
            if (candidates.size() >= MAX_CANDIDATES) {
                break;
            }
            // Refused players are still listed with their refusal key, but only eligible ones
            // enter offeredTargets. submit therefore refuses an ISSUE against a player who was
            // listed but refused.
            String why = candidateRefusal(level, data, settings, host, other.getUUID(), now);
            candidates.add(new Candidate(other.getUUID(), other.getDisplayName(),
                    why.isEmpty(), why));
            if (why.isEmpty()) {
                offeredTargets.add(other.getUUID());
            }
        }

        List<OpenRow> open = new ArrayList<>();
        Set<UUID> offeredDecrees = new HashSet<>();
        for (Decree decree : data.decrees()) {
            if (open.size() >= MAX_OPEN) {
                break;
            }
            // Only open decrees of this community and of the host's own capital are listed and
            // offered for withdrawal. Decrees from another capital in the same village are
            // skipped.
            if (!decree.open() || !decree.community().equals(community)
                    || !decree.capitalId().equals(host.capital().capitalId())) {
                continue;
            }
            open.add(new OpenRow(decree.id(), DecreeText.name(decree.offenderName()),
                    decree.reason().id(), decree.remaining(now)));
            offeredDecrees.add(decree.id());
        }

        // Expiry uses the level's game time, the same clock submit compares against, not
        // DecreeService.now.
        Session session = new Session(UUID.randomUUID(), ruler.getUUID(), hostEntity.getUUID(),
                level.dimension().location(), community, level.getGameTime() + SESSION_TTL,
                offeredTargets, offeredDecrees);
        SESSIONS.put(ruler.getUUID(), session);

        // The menu id lets submit reject actions that come from an older menu.
        return new Menu(session.id, session.revision, hostEntity.getUUID(), DecreeText.village(server, community),
                candidates, open, settings.durationTicks(),
                DecreeText.fine(settings.fineAmount()), settings.payable());
    }

    /**
     * The refusal key for one candidate against the host's capital, or an empty string when the
     * candidate is eligible: nobles or unverifiable standings, an already open decree, and a running
     * cooldown are refused.
     */
    private static String candidateRefusal(ServerLevel level, CrimeWorldData data,
                                           DecreeSettings settings, Host host, UUID target, long now) {
        // Runs the same checks as DecreeRules.decideIssue for eligibility, duplicates and
        // cooldown, but not its capital-capacity and store gates. A candidate shown as eligible
        // can therefore still be refused on issue.
        CapitalsQueryResult<CapitalStanding> standing = CapitalsBridge.standing(
                level, host.community().villageId(), host.capital().capitalId(), target);
        Optional<DecreeRefusal> eligible = DecreeRules.eligibility(standing);
        if (eligible.isPresent()) {
            return eligible.get().messageKey();
        }
        if (data.openDecree(target, host.community()).isPresent()) {
            return DecreeRefusal.DUPLICATE.messageKey();
        }
        long last = data.lastDecreeEndedAt(target, host.community());
        // A last value of Long.MIN_VALUE means no closed decree here, and checking it first avoids
        // an overflowing subtraction. Example: cooldown 6000, last end at tick 1000 and now 5000
        // give 4000 < 6000, so COOLDOWN. At now 7000 the gap is 6000 and the candidate is
        // eligible. A cooldown of 0 disables the check.
        if (settings.cooldownTicks() > 0L && last != Long.MIN_VALUE
                && now - last < settings.cooldownTicks()) {
            return DecreeRefusal.COOLDOWN.messageKey();
        }
        return "";
    }

    /**
     * Act on a menu entry. Everything is re-checked: the session, the ruler, the dimension, the
     * revision, the expiry, the nonce and the offered id. The host must still be alive, within reach,
     * in sight and a usable host; otherwise the action is refused as stale.
     */
    public static DecreeService.Outcome submit(ServerPlayer ruler, UUID menuId, int revision,
                                               UUID nonce, Op op, UUID subject, String reasonId) {
        // Every refusal before the decision is reported as STALE, apart from TARGET_UNKNOWN below,
        // so the reply does not say which check failed.
        if (!ActionValidation.actionable(ruler) || !(ruler.level() instanceof ServerLevel level)
                || op == null || subject == null) {
            return DecreeService.Outcome.refused(DecreeRefusal.STALE);
        }
        Session session = SESSIONS.get(ruler.getUUID());
        // The nonce is claimed last. A request that fails an earlier check keeps its nonce unused,
        // while one that passes them all consumes it even if the host or offer checks below refuse
        // it.
        if (session == null || !session.id.equals(menuId) || revision != session.revision
                || !session.ruler.equals(ruler.getUUID())
                || !session.dimension.equals(level.dimension().location())
                || level.getGameTime() > session.expiresAt || !session.claim(nonce)) {
            return DecreeService.Outcome.refused(DecreeRefusal.STALE);
        }
        Entity hostEntity = level.getEntity(session.host);
        // The host is looked up again by its stored UUID in the ruler's current level. It must
        // pass reach, line of sight and the full host() test again, because the world may have
        // changed since open().
        if (!(hostEntity instanceof LivingEntity host) || !host.isAlive()
                || ruler.distanceToSqr(host) > HOST_REACH_SQR || !ruler.hasLineOfSight(host)
                || host(ruler, host).isEmpty()) {
            return DecreeService.Outcome.refused(DecreeRefusal.STALE);
        }

        DecreeService.Outcome outcome;
        if (op == Op.ISSUE) {
            // An unparseable reason or a target the session did not offer is stale. An offered
            // target who is no longer online gets TARGET_UNKNOWN instead.
            DecreeReason reason = DecreeReason.parse(reasonId).orElse(null);
            ServerPlayer target = ruler.getServer().getPlayerList().getPlayer(subject);
            if (reason == null || !session.offeredTargets.contains(subject)) {
                return DecreeService.Outcome.refused(DecreeRefusal.STALE);
            }
            if (target == null) {
                return DecreeService.Outcome.refused(DecreeRefusal.TARGET_UNKNOWN);
            }
            outcome = DecreeService.issue(ruler, target, reason, DecreeProvenance.MENU);
        } else {
            // For WITHDRAW the subject is a decree UUID, not a player. The decree must still exist
            // and must have been offered; its offender is what withdraw receives.
            Decree decree = CrimeWorldData.get(ruler.getServer()).decree(subject);
            if (decree == null || !session.offeredDecrees.contains(subject)) {
                return DecreeService.Outcome.refused(DecreeRefusal.STALE);
            }
            outcome = DecreeService.withdraw(ruler, decree.offender(), DecreeProvenance.MENU);
        }
        // A successful action ends the session.
        if (outcome.ok()) {
            // The two-argument remove deletes only this exact session, so a newer menu the ruler
            // opened in the meantime survives. A refused action keeps the session, so the ruler
            // can retry with a fresh nonce until it expires.
            SESSIONS.remove(ruler.getUUID(), session);
        }
        return outcome;
    }

    /** Forget a ruler's session. */
    public static void forget(@Nullable UUID ruler) {
        if (ruler != null) {
            // The null check matters because ConcurrentHashMap does not accept null keys.
            SESSIONS.remove(ruler);
        }
    }

    public static void clearAll() {
        // Drops every ruler's session, so any menu still open on a client is then refused as
        // stale.
        SESSIONS.clear();
    }
}
