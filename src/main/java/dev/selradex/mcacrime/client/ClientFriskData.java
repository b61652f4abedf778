/*
 * The client's copy of the frisk session it is looking at: the session id, the kind of seizure and
 * each slot's revision, which the frisking screen sends back with every take so the server can
 * refuse a click on a slot that changed meanwhile.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.frisk.SeizureKind;

import java.util.List;

/** Client copy of the open frisk session. */
public final class ClientFriskData {
    private static volatile long sessionId;
    private static volatile SeizureKind kind = SeizureKind.LAWFUL_SEARCH;
    private static volatile List<Integer> revisions = List.of();

    private ClientFriskData() {
    }

    public static void update(long session, SeizureKind seizure, List<Integer> slotRevisions) {
        sessionId = session;
        kind = seizure;
        revisions = List.copyOf(slotRevisions);
    }

    public static long sessionId() {
        return sessionId;
    }

    public static SeizureKind kind() {
        return kind;
    }

    /** The revision the client last saw for a slot; 0 for a slot it has no revision for. */
    public static int revision(int slotIndex) {
        List<Integer> known = revisions;
        return slotIndex >= 0 && slotIndex < known.size() ? known.get(slotIndex) : 0;
    }

    public static void clear() {
        sessionId = 0L;
        kind = SeizureKind.LAWFUL_SEARCH;
        revisions = List.of();
    }
}
