/*
 * Decides decree acts as pure functions. Callers pass in settings, state flags, capital query
 * results and a Ledger view of stored decrees. Each decide method returns the first refusal that
 * applies, or empty when the act is allowed. decideIssue and decideWithdraw both reuse
 * authority(), and decideIssue also reuses eligibility(). standing() separately classifies an
 * existing decree for enforcement, and the order of checks everywhere fixes which result a caller
 * sees when several apply.
 */
package dev.selradex.mcacrime.decree;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.compat.CapitalStanding;
import dev.selradex.mcacrime.compat.CapitalView;
import dev.selradex.mcacrime.compat.CapitalsQueryResult;

import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Decree decisions as pure functions: the server gathers the world's answers (who rules, what the
 * capital reports, what is already open) and this class says whether they admit an act, and why.
 */
public final class DecreeRules {

    private DecreeRules() {
    }

    /**
     * Read-only view of the decree store that decideIssue queries; the answers come from whoever
     * implements it.
     */
    public interface Ledger {
        /** The open decree already standing against this person in this village, if any. */
        Optional<Decree> openFor(UUID player, CrimeCommunityKey community);

        /** End tick of the last closed decree against this person here, or {@code Long.MIN_VALUE}. */
        long lastEndedAt(UUID player, CrimeCommunityKey community);

        /** Open decrees already standing in this capital. */
        int openIn(UUID capitalId);

        /** Whether the decree store is full. */
        boolean full();
    }

    /**
     * community may be null; decideIssue refuses that case with NOT_IN_VILLAGE.
     */
    public record IssueRequest(UUID issuer, UUID target, @Nullable CrimeCommunityKey community, long now) {
    }

    /**
     * Is this actor the ruler of the capital, anchored HERE? The capital's village and dimension
     * must match this community before its rulers are believed.
     */
    public static Optional<DecreeRefusal> authority(CapitalsQueryResult<CapitalView> capital,
                                                    CrimeCommunityKey community, @Nullable UUID actor) {
        // An unanswered query gives NOT_VERIFIABLE and an answered empty one gives NOT_A_CAPITAL.
        // Only after both does the code inspect the view, so orThrow below always has a value.
        if (!capital.answered()) {
            return Optional.of(DecreeRefusal.NOT_VERIFIABLE);
        }
        if (capital.isAbsent()) {
            return Optional.of(DecreeRefusal.NOT_A_CAPITAL);
        }
        CapitalView view = capital.orThrow();
        // A capital reported for another village or dimension counts as unverifiable, so its
        // rulers gain no authority here.
        if (view.villageId() != community.villageId() || !view.inDimension(community.dimension().toString())) {
            return Optional.of(DecreeRefusal.NOT_VERIFIABLE);
        }
        if (!view.active()) {
            return Optional.of(DecreeRefusal.CAPITAL_INACTIVE);
        }
        // Checked after activity, so a ruler of an inactive capital sees CAPITAL_INACTIVE rather
        // than NOT_SOVEREIGN.
        if (!view.ruledBy(actor)) {
            return Optional.of(DecreeRefusal.NOT_SOVEREIGN);
        }
        return Optional.empty();
    }

    /**
     * Who may be summoned: only a target whose standing was answered and who is not noble. Nobles
     * and unanswered queries are refused.
     */
    public static Optional<DecreeRefusal> eligibility(CapitalsQueryResult<CapitalStanding> targetStanding) {
        // Only an Available answer can pass. Every other result kind, absent or unanswered, yields
        // NOT_VERIFIABLE.
        if (targetStanding instanceof CapitalsQueryResult.Available<CapitalStanding> available) {
            return available.value().noble() ? Optional.of(DecreeRefusal.TARGET_NOBLE) : Optional.empty();
        }
        return Optional.of(DecreeRefusal.NOT_VERIFIABLE);
    }

    /** Decide a summons. First failing gate wins. */
    public static Optional<DecreeRefusal> decideIssue(IssueRequest request, DecreeSettings settings,
                                                      boolean readOnlyState, boolean capitalsReady,
                                                      CapitalsQueryResult<CapitalView> capital,
                                                      CapitalsQueryResult<CapitalStanding> targetStanding,
                                                      Ledger ledger) {
        // The configuration and state gates run before any capital result is examined, so with
        // decrees off the refusal is always DISABLED.
        if (!settings.on()) {
            return Optional.of(DecreeRefusal.DISABLED);
        }
        if (readOnlyState) {
            return Optional.of(DecreeRefusal.READ_ONLY);
        }
        if (!capitalsReady) {
            return Optional.of(DecreeRefusal.NOT_VERIFIABLE);
        }
        // Self-targeting is refused before authority is checked, so a player naming themself sees
        // TARGET_SELF even without authority.
        if (request.issuer().equals(request.target())) {
            return Optional.of(DecreeRefusal.TARGET_SELF);
        }
        if (request.community() == null) {
            return Optional.of(DecreeRefusal.NOT_IN_VILLAGE);
        }
        Optional<DecreeRefusal> authority = authority(capital, request.community(), request.issuer());
        if (authority.isPresent()) {
            return authority;
        }
        Optional<DecreeRefusal> eligible = eligibility(targetStanding);
        if (eligible.isPresent()) {
            return eligible;
        }
        if (ledger.openFor(request.target(), request.community()).isPresent()) {
            return Optional.of(DecreeRefusal.DUPLICATE);
        }
        // Example: cooldown 1200, last end at 3000 and now 4000 give 1000 < 1200, so COOLDOWN.
        // Long.MIN_VALUE means no earlier decree and skips the subtraction.
        long last = ledger.lastEndedAt(request.target(), request.community());
        if (settings.cooldownTicks() > 0L && last != Long.MIN_VALUE
                && request.now() - last < settings.cooldownTicks()) {
            return Optional.of(DecreeRefusal.COOLDOWN);
        }
        // orThrow is reached only after authority() has passed. With maxOpenPerCapital 3 and three
        // decrees already open in the capital, 3 >= 3 refuses the fourth.
        if (ledger.openIn(capital.orThrow().capitalId()) >= settings.maxOpenPerCapital()) {
            return Optional.of(DecreeRefusal.CAPITAL_FULL);
        }
        if (ledger.full()) {
            return Optional.of(DecreeRefusal.STORE_FULL);
        }
        return Optional.empty();
    }

    /**
     * Decide a withdrawal, checked against the decree's own community and capital: the actor must be
     * in that community and rule the capital that issued the decree.
     */
    public static Optional<DecreeRefusal> decideWithdraw(@Nullable Decree decree, DecreeSettings settings,
                                                         boolean readOnlyState, boolean capitalsReady,
                                                         @Nullable CrimeCommunityKey actorCommunity,
                                                         CapitalsQueryResult<CapitalView> capital,
                                                         UUID actor) {
        // This gate tests integrationEnabled, while decideIssue tests on().
        if (!settings.integrationEnabled()) {
            return Optional.of(DecreeRefusal.DISABLED);
        }
        if (readOnlyState) {
            return Optional.of(DecreeRefusal.READ_ONLY);
        }
        // A missing or closed decree is reported before readiness, so NOT_FOUND appears even while
        // the capitals bridge is not ready.
        if (decree == null || !decree.open()) {
            return Optional.of(DecreeRefusal.NOT_FOUND);
        }
        if (!capitalsReady) {
            return Optional.of(DecreeRefusal.NOT_VERIFIABLE);
        }
        if (actorCommunity == null || !actorCommunity.equals(decree.community())) {
            return Optional.of(DecreeRefusal.NOT_IN_VILLAGE);
        }
        Optional<DecreeRefusal> authority = authority(capital, decree.community(), actor);
        if (authority.isPresent()) {
            return authority;
        }
        // authority() proves only that the actor rules the capital anchored here now. This extra
        // check refuses when that capital is not the one that issued the decree.
        if (!capital.orThrow().capitalId().equals(decree.capitalId())) {
            return Optional.of(DecreeRefusal.NOT_SOVEREIGN);
        }
        return Optional.empty();
    }

    /** Whether a decree compels. */
    public enum Standing {
        IN_FORCE,
        SUSPENDED,
        EXPIRED,
        VOID_CAPITAL_GONE,
        VOID_TARGET_ENNOBLED,
        CLOSED;

        /** Only an in-force decree is enforced. */
        public boolean enforced() {
            return this == IN_FORCE;
        }

        /** States that end the decree. */
        public boolean ends() {
            // SUSPENDED keeps the decree open but unenforced, and CLOSED is returned for a decree
            // that is already not open, so neither counts here.
            return this == EXPIRED || this == VOID_CAPITAL_GONE || this == VOID_TARGET_ENNOBLED;
        }

        /** Why the record says this decree ended. */
        public String note() {
            // States that do not end a decree map to the empty string.
            return switch (this) {
                case EXPIRED -> "expired";
                case VOID_CAPITAL_GONE -> "capital_gone";
                case VOID_TARGET_ENNOBLED -> "target_ennobled";
                default -> "";
            };
        }
    }

    /**
     * Evaluate an open decree live. Order: not open → {@code CLOSED}; expired → {@code EXPIRED};
     * decrees off or bridge not ready → {@code SUSPENDED}; no capital here → {@code VOID_CAPITAL_GONE}
     * if capitals are known to exist, else {@code SUSPENDED}; a different capital →
     * {@code VOID_CAPITAL_GONE}; inactive capital → {@code SUSPENDED}; target answered noble →
     * {@code VOID_TARGET_ENNOBLED}, answered otherwise → {@code IN_FORCE}; any unanswered query →
     * {@code SUSPENDED}.
     */
    public static Standing standing(Decree decree, long now, boolean integrationEnabled,
                                    boolean capitalsReady,
                                    CapitalsQueryResult<CapitalView> capital,
                                    CapitalsQueryResult<Boolean> storeHasCapitals,
                                    CapitalsQueryResult<CapitalStanding> targetStanding) {
        if (decree == null || !decree.open()) {
            return Standing.CLOSED;
        }
        if (decree.expired(now)) {
            return Standing.EXPIRED;
        }
        // A bridge that is off or not ready suspends the decree instead of ending it.
        if (!integrationEnabled || !capitalsReady) {
            return Standing.SUSPENDED;
        }
        // An absent capital voids the decree only when the store positively answers that capitals
        // exist. A false or unanswered reply only suspends it.
        if (capital.isAbsent()) {
            return storeHasCapitals instanceof CapitalsQueryResult.Available<Boolean> any && any.value()
                    ? Standing.VOID_CAPITAL_GONE
                    : Standing.SUSPENDED;
        }
        // Any other non-Available result, such as an unanswered query, suspends.
        if (!(capital instanceof CapitalsQueryResult.Available<CapitalView> available)) {
            return Standing.SUSPENDED;
        }
        CapitalView view = available.value();
        if (!view.capitalId().equals(decree.capitalId())) {
            // A different capital now stands here: the decree does not follow.
            return Standing.VOID_CAPITAL_GONE;
        }
        if (!view.active()) {
            return Standing.SUSPENDED;
        }
        // Ennoblement is checked only once the capital is confirmed as the same and active. An
        // unanswered standing suspends.
        if (targetStanding instanceof CapitalsQueryResult.Available<CapitalStanding> standing) {
            return standing.value().noble() ? Standing.VOID_TARGET_ENNOBLED : Standing.IN_FORCE;
        }
        return Standing.SUSPENDED;
    }
}
