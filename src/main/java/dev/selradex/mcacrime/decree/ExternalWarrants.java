/*
 * Lets named external authorities issue warrants as one external decree per community, and later
 * end them. Each step is appended as a receipt to the world's ExternalWarrantLedger, with the
 * authority namespace as the consumer. request and end share one gate order: server thread,
 * argument checks, the mutation gate, then a lookup of the operation UUID, so a retry replays the
 * stored answer instead of acting twice. Each authority's lawfulness predicate lives only in a
 * static in-memory map, and standing asks it on every query. Ending custody first checks for other
 * grounds, and releases for offline players are parked until onLogin.
 */
package dev.selradex.mcacrime.decree;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.event.DecreeChangedEvent;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.api.result.CrimeMutationStatus;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.jail.ReleaseReason;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * External warrant orchestration. An external authority issues and ends warrants,
 * while the right to hold them is re-asked through the authority's registered
 * lawfulness check: one authority never reaches another's warrants, and an
 * authority that is not registered leaves its warrants suspended rather than ended.
 *
 * <p>Issuing and ending run on the server thread only and only while the crime
 * data accepts mutations.
 */
public final class ExternalWarrants {

    /**
     * No instances; the only state is the static registry and the world data passed in.
     */
    private ExternalWarrants() {
    }

    /** The most communities one request may ask for — a bounded batch. */
    public static final int MAX_COMMUNITIES = 16;

    // ---- the authority registry ----

    private static final Map<String, BiPredicate<UUID, CrimeCommunityKey>> AUTHORITIES =
            new ConcurrentHashMap<>();

    /** The live master switch; {@code false} while the config is not loaded. */
    public static boolean enabled() {
        // Any throwable from reading the config value, such as before the config is loaded, counts
        // as switched off.
        try {
            return McaCrimeConfig.COMMON.externalWarrantsEnabled.get();
        } catch (Throwable notLoaded) {
            return false;
        }
    }

    /** {@code [a-z0-9_.-]{1,64}} — the accepted authority namespace grammar. */
    public static boolean validNamespace(@Nullable String namespace) {
        // Example: "guild.north_1" passes. "Guild" (uppercase), an empty string or 65 characters
        // fail.
        return namespace != null && namespace.matches("[a-z0-9_.-]{1,64}");
    }

    /** Registers a continued-lawfulness check for an authority. The predicate gets
     *  the warrant and only the key of the community being asked about. */
    public static void register(String namespace, BiPredicate<UUID, CrimeCommunityKey> lawful) {
        if (!validNamespace(namespace) || lawful == null) {
            throw new IllegalArgumentException("invalid external warrant authority");
        }
        // A second registration under the same namespace replaces the earlier predicate.
        AUTHORITIES.put(namespace, lawful);
    }

    /** Removes an authority. */
    public static void unregister(String namespace) {
        if (namespace != null) AUTHORITIES.remove(namespace);
    }

    public static boolean registered(String namespace) {
        return namespace != null && AUTHORITIES.containsKey(namespace);
    }

    /** Forgets everything held only in memory (the registry). Until an authority
     *  registers again, its warrants stand suspended. */
    public static void clearRuntime() {
        // Only the registry is cleared; decrees and the ledger live in world data and stay as they
        // are.
        AUTHORITIES.clear();
    }

    // ---- standing ----

    /** Whether the warrant still stands for one community, re-asked now. A missing
     *  or throwing authority suspends rather than ends, and a failure is logged. */
    public static DecreeRules.Standing standing(Decree decree, long now) {
        // Order matters: a closed decree reports CLOSED and an expired one EXPIRED before any
        // authority is asked, so a missing authority never turns those into SUSPENDED.
        if (!decree.open()) return DecreeRules.Standing.CLOSED;
        if (decree.expired(now)) return DecreeRules.Standing.EXPIRED;
        ExternalWarrant w = decree.external();
        BiPredicate<UUID, CrimeCommunityKey> lawful =
                w == null ? null : AUTHORITIES.get(w.authority());
        // null here covers both a decree with no external warrant and an authority absent from the
        // registry.
        if (lawful == null) return DecreeRules.Standing.SUSPENDED;
        try {
            return lawful.test(w.warrant(), decree.community())
                    ? DecreeRules.Standing.IN_FORCE : DecreeRules.Standing.SUSPENDED;
        } catch (RuntimeException failure) {
            // Logs the authority, the warrant and the exception, then treats the failure like a
            // "no".
            McaCrime.LOGGER.warn("External warrant authority {} failed to answer for warrant {}; "
                            + "the decree is suspended",
                    w.authority(), w.warrant(), failure);
            return DecreeRules.Standing.SUSPENDED;
        }
    }

    /** The operation record: {name} or {name};{uuid}... — a replay answers from it. */
    static String result(CrimeMutationStatus status, List<UUID> decrees) {
        // Example: APPLIED with two ids gives "APPLIED;<id1>;<id2>". An empty list gives just the
        // status name, such as "ERROR".
        StringBuilder out = new StringBuilder(status.name());
        for (UUID d : decrees) out.append(';').append(d);
        return out.toString();
    }

    static Outcome replay(String recorded) {
        // parts[0] is always the status name; the rest are decree ids in their recorded order.
        String[] parts = recorded.split(";");
        List<UUID> ids = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            try {
                ids.add(UUID.fromString(parts[i]));
            } catch (IllegalArgumentException ignored) {
                // A corrupt fragment loses one id, not the recorded answer.
            }
        }
        // A successful original is reported as DUPLICATE, while a failed one repeats its own
        // status. Either way the recorded ids come back.
        CrimeMutationStatus original = CrimeMutationStatus.parse(parts[0]);
        // The second application changed nothing, which is distinguishable from the
        // first having done nothing.
        return new Outcome(original.successful() ? CrimeMutationStatus.DUPLICATE : original,
                ids, "operation already applied");
    }

    // ---- request and end ----

    /** One authority's answer: the overall status and the decrees the request
     *  produced (or found already standing, for a replay). */
    public record Outcome(CrimeMutationStatus status, List<UUID> decrees, String detail) {
        /**
         * The compact constructor stores an immutable copy of the list and turns null into an
         * empty list or empty string.
         */
        public Outcome {
            decrees = decrees == null ? List.of() : List.copyOf(decrees);
            detail = detail == null ? "" : detail;
        }

        static Outcome of(CrimeMutationStatus status, String detail) {
            return new Outcome(status, List.of(), detail);
        }
    }

    /** A warrant request from an external authority. */
    public record Request(UUID operation, String authority, UUID warrant, UUID realm,
                          UUID caseId, UUID subject, String subjectName,
                          List<CrimeCommunityKey> communities, String authorityName,
                          String basis, long expiresAt, long custodyTicks,
                          boolean seizureAllowed) {
    }

    /**
     * Issues an external warrant — one external decree per community. Idempotent on
     * {@code operation}: a replay is answered from the ledger and changes nothing.
     */
    public static Outcome request(MinecraftServer server, Request r) {
        // No state is touched until the thread, argument, registration, switch and mutation-gate
        // checks have all passed.
        if (server == null || !server.isSameThread()) {
            return Outcome.of(CrimeMutationStatus.NOT_ALLOWED, "server thread required");
        }
        if (r == null || r.operation() == null || r.warrant() == null || r.realm() == null
                || r.caseId() == null || r.subject() == null || !validNamespace(r.authority())
                || r.communities() == null || r.communities().isEmpty()
                || r.communities().size() > MAX_COMMUNITIES) {
            return Outcome.of(CrimeMutationStatus.NO_MATCH, "invalid request");
        }
        // Checked before the switch, so an unregistered authority gets NOT_ALLOWED even while the
        // feature is off.
        if (!registered(r.authority())) {
            return Outcome.of(CrimeMutationStatus.NOT_ALLOWED, "authority not registered");
        }
        if (!enabled()) {
            return Outcome.of(CrimeMutationStatus.DISABLED, "external warrants are switched off");
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (!ServerMutationGate.allows(data)) {
            return Outcome.of(CrimeMutationStatus.ERROR, "crime data is read-only");
        }
        ExternalWarrantLedger ledger = data.externalWarrants();
        Optional<String> done = ledger.operation(r.operation());
        // The replay lookup comes before the duration check, so a retry that arrives after
        // expiresAt still gets the original answer rather than NO_MATCH.
        if (done.isPresent()) return replay(done.get());
        long now = DecreeService.now(server);
        // Example: custodyTicks 0, or expiresAt equal to now, is rejected. Nothing is recorded, so
        // the same operation can be sent again with corrected values.
        if (r.custodyTicks() <= 0 || r.expiresAt() <= now) {
            return Outcome.of(CrimeMutationStatus.NO_MATCH, "invalid warrant duration or expiry");
        }
        // One ExternalWarrant value is shared by every decree this request creates.
        ExternalWarrant warrant = new ExternalWarrant(r.authority(), r.warrant(), r.operation(),
                r.realm(), r.caseId(), r.authorityName(), r.basis(), r.custodyTicks(),
                r.seizureAllowed());
        List<UUID> created = new ArrayList<>();
        for (CrimeCommunityKey community : r.communities()) {
            if (community == null) continue;
            Decree existing = openFor(data, r.authority(), r.warrant(), community);
            if (existing != null) {
                // Already standing for this community: name it, issue nothing. This
                // is what makes re-requesting after a partial success safe.
                created.add(existing.id());
                continue;
            }
            // Stops at the first community that finds no room. Ids gathered before it stay listed
            // in the outcome and in the recorded result.
            if (data.decreeTableFull()) {
                CrimeMutationStatus full = created.isEmpty() ? CrimeMutationStatus.ERROR
                        : CrimeMutationStatus.APPLIED;
                ledger.recordOperation(r.operation(), result(full, created));
                return new Outcome(full, created, "decree table full");
            }
            Decree decree = Decree.external(UUID.randomUUID(), r.subject(), r.subjectName(),
                    community, warrant, now, r.expiresAt());
            // If putDecree refuses, that community is skipped with no receipt and no event.
            if (!data.putDecree(decree)) continue;
            created.add(decree.id());
            // Each new decree gets its own ISSUED receipt, with the community key as a string,
            // under the authority as consumer.
            ledger.append(r.authority(), "ISSUED", r.warrant(), r.operation(), decree.id(),
                    r.subject(), community.asString(), now, "");
            DecreeService.posted(decree, DecreeChangedEvent.Change.ISSUED);
        }
        // Decrees found already standing count too, so a request whose communities all stand
        // already is APPLIED and names them.
        CrimeMutationStatus status = created.isEmpty() ? CrimeMutationStatus.ERROR
                : CrimeMutationStatus.APPLIED;
        // Recorded after the loop, so any later retry with this operation replays this status and
        // id list.
        ledger.recordOperation(r.operation(), result(status, created));
        // The notice goes only to a subject online now and only on APPLIED. An offline subject
        // gets no message from this method later.
        ServerPlayer target = server.getPlayerList().getPlayer(r.subject());
        if (target != null && status == CrimeMutationStatus.APPLIED) {
            target.sendSystemMessage(Component.translatableWithFallback(
                    "mcacrime.external.notice.issued",
                    "%s has asked the guards to bring you in for %s. "
                            + "Settle it with them, or surrender.",
                    DecreeText.name(warrant.authorityName()), basisText(warrant.basis())));
        }
        return new Outcome(status, created, "");
    }

    /** The loc key for a basis, falling back to the raw tag with spaces for underscores. */
    static Component basisText(String basis) {
        // Example: basis "armed_robbery" looks up mcacrime.external.basis.armed_robbery and falls
        // back to "armed robbery".
        return Component.translatableWithFallback(
                "mcacrime.external.basis." + basis, basis.replace('_', ' '));
    }

    /** This warrant's open decree for one community, if it stands already. */
    @Nullable
    static Decree openFor(CrimeWorldData data, String authority, UUID warrant,
                          CrimeCommunityKey community) {
        // Linear scan over every decree. A match must be open and external, with the same
        // authority, warrant and community.
        for (Decree d : data.decrees()) {
            if (d.open() && d.isExternal() && d.external().authority().equals(authority)
                    && d.external().warrant().equals(warrant) && d.community().equals(community)) {
                return d;
            }
        }
        return null;
    }

    /** Every decree of this authority's warrant, open or not. */
    public static List<Decree> of(CrimeWorldData data, String authority, UUID warrant) {
        List<Decree> out = new ArrayList<>();
        // Includes closed decrees, so end can tell "no such warrant" apart from "nothing left
        // open".
        for (Decree d : data.decrees()) {
            if (d.isExternal() && d.external().warrant().equals(warrant)
                    && d.external().authority().equals(authority)) out.add(d);
        }
        return out;
    }

    /**
     * Ends an external warrant — withdrawal or release. Every open decree of the
     * warrant ends WITHDRAWN; a custody sentence is released only when nothing else
     * grounds the confinement, so the player's other charges still hold them.
     */
    public static Outcome end(MinecraftServer server, UUID operation, String authority,
                              UUID warrant, String reason, boolean release) {
        if (server == null || !server.isSameThread()) {
            return Outcome.of(CrimeMutationStatus.NOT_ALLOWED, "server thread required");
        }
        if (operation == null || warrant == null || !validNamespace(authority)) {
            return Outcome.of(CrimeMutationStatus.NO_MATCH, "invalid request");
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (!ServerMutationGate.allows(data)) {
            return Outcome.of(CrimeMutationStatus.ERROR, "crime data is read-only");
        }
        ExternalWarrantLedger ledger = data.externalWarrants();
        Optional<String> done = ledger.operation(operation);
        if (done.isPresent()) return replay(done.get());
        // Only this authority's decrees are gathered, so one authority can never end another's
        // warrant even with the same warrant UUID.
        List<Decree> decrees = of(data, authority, warrant);
        if (decrees.isEmpty()) {
            return Outcome.of(CrimeMutationStatus.NO_MATCH, "no such warrant");
        }
        // A decree holds someone when it is open and carries a sentence id.
        boolean held = decrees.stream().anyMatch(d -> d.open() && d.sentenceId() != null);
        // Example: release is asked for, but no open decree has a sentence, so the result is
        // INVALID_STATE and nothing is recorded.
        if (release && !held) {
            return Outcome.of(CrimeMutationStatus.INVALID_STATE, "nobody is held on this warrant");
        }
        long now = DecreeService.now(server);
        // Example: a blank reason with release set gives "released", and a 60-character reason
        // keeps its first 40. The note then reads "released:released" or "withdrawn:<reason>".
        String why = reason == null || reason.isBlank() ? (release ? "released" : "withdrawn")
                : (reason.length() > 40 ? reason.substring(0, 40) : reason);
        List<UUID> ended = new ArrayList<>();
        for (Decree d : decrees) {
            if (!d.open()) continue;
            // The sentence id is read from the open decree before the closed copy replaces it.
            UUID sentence = d.sentenceId();
            Decree closed = d.ended(DecreeState.WITHDRAWN, now, null,
                    (release ? "released:" : "withdrawn:") + why);
            // The closed copy is stored before releaseSentence runs, so the other-grounds check no
            // longer sees this decree as open.
            if (!data.putDecree(closed)) continue;
            ended.add(closed.id());
            DecreeService.forgotten(closed);
            String detail = "";
            if (sentence != null) {
                detail = releaseSentence(server, data, d.offender(), sentence)
                        ? "custody_ended" : "held_for_own_charges";
            }
            // The receipt kind follows whether the decree carried a sentence, not the release
            // flag. The detail says whether custody ended or the player stays held.
            ledger.append(authority, sentence != null ? "RELEASED" : "WITHDRAWN", warrant,
                    operation, closed.id(), d.offender(), d.community().asString(), now, detail);
            DecreeService.posted(closed, DecreeChangedEvent.Change.WITHDRAWN);
        }
        // Example: a warrant whose decrees are all closed ends nothing, which gives INVALID_STATE
        // with an empty list. That answer is recorded, so a retry replays it.
        CrimeMutationStatus status = ended.isEmpty()
                ? CrimeMutationStatus.INVALID_STATE : CrimeMutationStatus.APPLIED;
        ledger.recordOperation(operation, result(status, ended));
        return new Outcome(status, ended, "");
    }

    /** Releases a sentence only when nothing else grounds the confinement; an
     *  offline player's release is kept pending until login. Returns {@code false}
     *  when other grounds still hold the sentence. */
    static boolean releaseSentence(MinecraftServer server, CrimeWorldData data,
                                   UUID offender, UUID sentence) {
        if (sentenceHasOtherGrounds(data, offender, sentence)) return false;
        ServerPlayer player = server.getPlayerList().getPlayer(offender);
        // For an offline player, the release is parked in the ledger and reported as done; onLogin
        // delivers it later.
        if (player == null) {
            data.externalWarrants().addPendingRelease(sentence);
            return true;
        }
        // An online player is released only when the jail sentence they serve is this one. If they
        // serve another or none, nothing happens, yet true is still returned.
        boolean same = CrimeAttachments.getIfPresent(player)
                .map(d -> d.getJail() != null && sentence.equals(d.getJail().getSentenceId()))
                .orElse(false);
        if (same) {
            JailService.release(player, ReleaseReason.ADMIN, "mcacrime.external.notice.released");
        }
        return true;
    }

    /** Settles a pending release when the player logs in: if the sentence they
     *  currently serve is owed a release, it is taken and the player released,
     *  unless other grounds now hold the sentence. */
    public static void onLogin(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        CrimeWorldData data = CrimeWorldData.get(server);
        // Quick exit for the common case where nothing is owed.
        if (data.externalWarrants().pendingReleases().isEmpty()) return;
        UUID sentence = CrimeAttachments.getIfPresent(player)
                .map(d -> d.getJail() == null ? null : d.getJail().getSentenceId())
                .orElse(null);
        // Only a release owed for the sentence served right now is taken. It is removed before the
        // grounds check, so if other grounds hold at login, the entry is used up without a
        // release.
        if (sentence == null || !data.externalWarrants().takePendingRelease(sentence)) return;
        if (!sentenceHasOtherGrounds(data, player.getUUID(), sentence)) {
            JailService.release(player, ReleaseReason.ADMIN, "mcacrime.external.notice.released");
        }
    }

    /** Whether cases or an open decree still ground this sentence. */
    private static boolean sentenceHasOtherGrounds(CrimeWorldData data, UUID offender, UUID sentence) {
        // Either cases tied to the sentence, or any open decree of this offender naming the same
        // sentence, count as grounds.
        if (!data.casesForSentence(offender, sentence).isEmpty()) return true;
        for (Decree d : data.decreesOf(offender)) {
            if (d.open() && sentence.equals(d.sentenceId())) return true;
        }
        return false;
    }

    // ---- receipts for decree transitions ----

    /**
     * The receipt for one transition of an external decree. Issuing and withdrawal
     * are recorded by {@link #request} and {@link #end}; a fine is recorded as SETTLED.
     */
    static void changed(MinecraftServer server, Decree decree, DecreeChangedEvent.Change change) {
        ExternalWarrant w = decree.external();
        if (w == null || server == null) return;
        // ISSUED and WITHDRAWN map to null because request and end append those receipts
        // themselves. FINED is reported as SETTLED, and any other change under its own name.
        String kind = switch (change) {
            case ISSUED -> null; // recorded by request()
            case WITHDRAWN -> null; // recorded by end()
            case SERVED -> "SERVED";
            case EXPIRED -> "EXPIRED";
            case VOIDED -> "VOIDED";
            case FINED -> "SETTLED";
            default -> change.name();
        };
        if (kind == null) return;
        // The detail is the decree note, cut to 128 characters by append. Nothing is stored while
        // the ledger is read-only.
        CrimeWorldData.get(server).externalWarrants().append(w.authority(), kind,
                w.warrant(), w.operation(), decree.id(), decree.offender(),
                decree.community().asString(), DecreeService.now(server), decree.note());
    }

    /** A custody sentence came into being on this warrant's behalf. */
    static void custodyStarted(MinecraftServer server, Decree decree, UUID sentence) {
        ExternalWarrant w = decree.external();
        if (w == null || server == null) return;
        // Example detail: "sentence=<uuid>;seizure=true", which carries the warrant's seizure
        // permission next to the new sentence.
        CrimeWorldData.get(server).externalWarrants().append(w.authority(), "CUSTODY_STARTED",
                w.warrant(), w.operation(), decree.id(), decree.offender(),
                decree.community().asString(), DecreeService.now(server),
                "sentence=" + sentence + ";seizure=" + w.seizureAllowed());
    }

    /** Custody on this warrant ended early; the receipt records the release reason. */
    static void custodyInterrupted(MinecraftServer server, Decree decree, ReleaseReason reason) {
        ExternalWarrant w = decree.external();
        if (w == null || server == null) return;
        // Example: ReleaseReason.ADMIN is recorded as "admin".
        CrimeWorldData.get(server).externalWarrants().append(w.authority(), "CUSTODY_INTERRUPTED",
                w.warrant(), w.operation(), decree.id(), decree.offender(),
                decree.community().asString(), DecreeService.now(server),
                reason.name().toLowerCase(Locale.ROOT));
    }
}
