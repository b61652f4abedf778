/*
 * Binds a lawful custody record to a sentence id and its cases in world data, and detaches cases
 * from a sentence. Both mutations must first pass ServerMutationGate; intakeId settles which id a
 * new sentence uses.
 */
package dev.selradex.mcacrime.ledger;

import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public final class SentenceAssignmentService {

    private SentenceAssignmentService() {
    }

    /**
     * Empty only when both ids are given and differ; otherwise the assigned id wins, then the
     * requested one, then a fresh random id.
     */
    public static Optional<UUID> intakeId(UUID requested, UUID assigned) {
        if (assigned != null && requested != null && !assigned.equals(requested)) {
            return Optional.empty();
        }
        return Optional.of(assigned != null ? assigned : requested != null ? requested : UUID.randomUUID());
    }

    public static boolean assign(CrimeWorldData data, UUID captive, UUID sentenceId,
            Collection<UUID> caseIds, long now) {
        if (data == null || captive == null || sentenceId == null || caseIds == null
                || !ServerMutationGate.allows(data)) {
            return false;
        }
        CustodyRecord custody = data.getCustody(captive);
        if (custody == null || !custody.isLawful()) {
            return false;
        }
        // A custody already holding a sentence is never rebound: a retry with the same id reports
        // success, a different id fails.
        if (custody.getSentenceId() != null) {
            return sentenceId.equals(custody.getSentenceId());
        }
        // World data is bound before the custody record takes the id, and setDirty marks both
        // changes for saving.
        data.bindSentence(captive, sentenceId, now, caseIds);
        custody.setSentenceId(sentenceId);
        data.setDirty();
        return true;
    }

    public static void cancel(CrimeWorldData data, UUID captive, UUID sentenceId) {
        if (data == null || sentenceId == null || !ServerMutationGate.allows(data)) {
            return;
        }
        // Each case is replaced by a copy whose sentence is cleared rather than edited in place.
        for (CrimeRecord record : data.casesForSentence(captive, sentenceId)) {
            data.replaceRecord(record.withSentence(null));
        }
    }
}
