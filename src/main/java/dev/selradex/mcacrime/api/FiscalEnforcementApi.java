/*
 * Public facade that turns the API records into ExternalWarrants and ledger calls and maps their
 * results back. Authorities register a namespace with a predicate. Requests, cancellations and
 * releases go through ExternalWarrants and come back as a Result holding a status, decree ids and
 * detail text. Lookup turns decrees into WarrantView objects, and receipts are read in pages per
 * consumer, with an acknowledgement cursor. The read and registration methods demand the server
 * thread and throw otherwise. request, cancel and release do no thread check here.
 */
package dev.selradex.mcacrime.api;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.api.result.CrimeMutationStatus;
import dev.selradex.mcacrime.decree.Decree;
import dev.selradex.mcacrime.decree.DecreeService;
import dev.selradex.mcacrime.decree.ExternalWarrantLedger;
import dev.selradex.mcacrime.decree.ExternalWarrants;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.server.MinecraftServer;

/**
 * Versioned external fiscal-enforcement warrants. Requests create decrees in the supplied
 * communities; this facade exposes lookup, cancellation, release and a receipt feed.
 */
public final class FiscalEnforcementApi {
    public static final int CONTRACT_VERSION = 1;

    private FiscalEnforcementApi() {}

    public static int contractVersion() { return CONTRACT_VERSION; }

    public record WarrantRequest(
            UUID operation,
            String authority,
            UUID warrant,
            UUID realm,
            UUID caseId,
            UUID subject,
            String subjectName,
            List<CrimeCommunityKey> communities,
            String authorityName,
            String basis,
            long expiresAtGameTime,
            long custodyTicks,
            boolean seizureAllowed
    ) {
        public WarrantRequest {
            // The copy makes communities non-null and unmodifiable. List.copyOf throws
            // NullPointerException if any element is null.
            communities = communities == null ? List.of() : List.copyOf(communities);
        }
    }

    public record Result(CrimeMutationStatus status, List<UUID> decrees, String detail) {
        /**
         * decrees gets the same immutable, non-null treatment, and a null detail becomes an empty
         * string.
         */
        public Result {
            decrees = decrees == null ? List.of() : List.copyOf(decrees);
            detail = detail == null ? "" : detail;
        }
    }

    public record WarrantView(
            UUID decree,
            UUID warrant,
            String authority,
            UUID subject,
            CrimeCommunityKey community,
            String state,
            boolean inForce,
            Optional<UUID> sentence,
            long issuedAt,
            long expiresAt,
            String note
    ) {}

    public record Receipt(
            long sequence,
            String kind,
            UUID warrant,
            UUID operation,
            Optional<UUID> decree,
            UUID subject,
            String community,
            long gameTime,
            String detail
    ) {}

    /**
     * Adds only the server-thread check. The namespace and predicate are handed straight to
     * ExternalWarrants.register.
     */
    public static void registerAuthority(MinecraftServer server, String namespace,
                                         BiPredicate<UUID, CrimeCommunityKey> lawful) {
        requireThread(server);
        ExternalWarrants.register(namespace, lawful);
    }

    public static void unregisterAuthority(MinecraftServer server, String namespace) {
        requireThread(server);
        ExternalWarrants.unregister(namespace);
    }

    public static Result request(MinecraftServer server, WarrantRequest request) {
        // A null request yields NO_MATCH with no decrees instead of throwing.
        if (request == null) return new Result(CrimeMutationStatus.NO_MATCH, List.of(), "null request");
        // Each field is copied one by one into ExternalWarrants.Request, so the argument order
        // must match that record. communities is already an immutable copy.
        ExternalWarrants.Outcome outcome = ExternalWarrants.request(server, new ExternalWarrants.Request(
                request.operation(), request.authority(), request.warrant(), request.realm(), request.caseId(),
                request.subject(), request.subjectName(), request.communities(), request.authorityName(),
                request.basis(), request.expiresAtGameTime(), request.custodyTicks(), request.seizureAllowed()));
        return new Result(outcome.status(), outcome.decrees(), outcome.detail());
    }

    public static List<WarrantView> lookup(MinecraftServer server, String authority, UUID warrant) {
        // Null arguments return an empty mutable list before the thread check, so these calls
        // never throw, even off-thread.
        if (server == null || warrant == null || authority == null) return new ArrayList<>();
        requireThread(server);
        List<WarrantView> out = new ArrayList<>();
        for (Decree d : ExternalWarrants.of(CrimeWorldData.get(server), authority, warrant)) {
            // A decree counts as in force only when it is open and DecreeService reports its
            // standing as enforced. An open but unenforced decree gives inForce false.
            boolean inForce = d.open() && DecreeService.standing(server, d).enforced();
            // The state is exposed as its id string. A decree with a null sentenceId gives an
            // empty Optional.
            out.add(new WarrantView(d.id(), warrant, authority, d.offender(), d.community(), d.state().id(),
                    inForce, Optional.ofNullable(d.sentenceId()), d.issuedAt(), d.expiresAt(), d.note()));
        }
        return out;
    }

    public static Result cancel(MinecraftServer server, UUID operation, String authority, UUID warrant, String reason) {
        // cancel and release share ExternalWarrants.end and differ only in the final flag: false
        // here, true in release.
        ExternalWarrants.Outcome outcome = ExternalWarrants.end(server, operation, authority, warrant, reason, false);
        return new Result(outcome.status(), outcome.decrees(), outcome.detail());
    }

    public static Result release(MinecraftServer server, UUID operation, String authority, UUID warrant, String reason) {
        ExternalWarrants.Outcome outcome = ExternalWarrants.end(server, operation, authority, warrant, reason, true);
        return new Result(outcome.status(), outcome.decrees(), outcome.detail());
    }

    public static List<Receipt> receipts(MinecraftServer server, String consumer, long after, int limit) {
        if (server == null || consumer == null) return new ArrayList<>();
        requireThread(server);
        // Page size clamped to 1..256.
        int bounded = Math.max(1, Math.min(256, limit));
        List<Receipt> out = new ArrayList<>();
        // read gets the clamped size. For example, a limit of -5 becomes max(1, min(256, -5)) = 1,
        // and 1000 becomes 256.
        for (ExternalWarrantLedger.Receipt r : CrimeWorldData.get(server).externalWarrants().read(consumer, after, bounded)) {
            // A receipt with a null decree maps to an empty Optional.
            out.add(new Receipt(r.sequence(), r.kind(), r.warrant(), r.operation(), Optional.ofNullable(r.decree()),
                    r.subject(), r.community(), r.gameTime(), r.detail()));
        }
        return out;
    }

    public static boolean acknowledge(MinecraftServer server, String consumer, long through) {
        if (server == null || consumer == null) return false;
        requireThread(server);
        CrimeWorldData data = CrimeWorldData.get(server);
        // The && short-circuits, so when the mutation gate refuses, the ledger acknowledge is
        // never called and false is returned.
        return ServerMutationGate.allows(data) && data.externalWarrants().acknowledge(consumer, through);
    }

    public static long acknowledgedThrough(MinecraftServer server, String consumer) {
        // A null server or consumer returns 0L without a thread check. receiptGap behaves the same
        // way.
        if (server == null || consumer == null) return 0L;
        requireThread(server);
        return CrimeWorldData.get(server).externalWarrants().acknowledgedThrough(consumer);
    }

    public static long receiptGap(MinecraftServer server, String consumer) {
        if (server == null || consumer == null) return 0L;
        requireThread(server);
        return CrimeWorldData.get(server).externalWarrants().gap(consumer);
    }

    private static void requireThread(MinecraftServer server) {
        // A null server fails here with IllegalStateException rather than NullPointerException.
        // isSameThread requires the caller to be on the server's own thread.
        if (server == null || !server.isSameThread()) {
            throw new IllegalStateException("FiscalEnforcementApi requires the server thread");
        }
    }
}
