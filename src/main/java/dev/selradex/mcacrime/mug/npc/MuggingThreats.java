/*
 * Tracks one mugging transaction per thief-victim pair in a static map guarded by the class lock.
 * opened records a live threat, and closed stamps its end time only if the transaction id still
 * matches. threatens, find and expire read or prune entries against a grace period the caller
 * supplies. Map insertion order doubles as age, and eviction relies on it when the cap is hit.
 */
package dev.selradex.mcacrime.mug.npc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Registry of mugging transactions, keyed by the thief and the victim each one
 * threatens.
 */
public final class MuggingThreats {
    /**
     * Hard cap on tracked threats; when reached, an ended threat is evicted
     * first, otherwise the oldest one.
     */
    static final int MAX_THREATS = 4096;

    /** A live/ended mugging transaction. {@code endedAt == Long.MAX_VALUE} means live. */
    public record Threat(UUID transactionId, UUID thief, UUID victim, long startedAt, long endedAt) {
        public boolean active() {
            return endedAt == Long.MAX_VALUE;
        }

        /**
         * True from startedAt onward while live. Once ended, it stays true only for graceTicks
         * ticks starting at endedAt, with negative grace treated as zero. Example: endedAt 100 and
         * grace 20 cover 100 through 119 but not 120.
         */
        public boolean covers(long now, long graceTicks) {
            if (now < startedAt) {
                return false;
            }
            return active() || (now >= endedAt && (now - endedAt) < Math.max(0L, graceTicks));
        }
    }

    private record Key(UUID thief, UUID victim) {
    }

    /**
     * Insertion-ordered, so iteration runs from the oldest opened pair to the newest.
     */
    private static final Map<Key, Threat> THREATS = new LinkedHashMap<>();

    private MuggingThreats() {
    }

    public static synchronized void opened(UUID transactionId, UUID thief, UUID victim, long now) {
        if (transactionId == null || thief == null || victim == null) {
            return;
        }
        Key key = new Key(thief, victim);
        // Removing before putting moves a reopened pair to the end of the order. A plain put would
        // keep its old position, and eviction would treat it as older than it is.
        THREATS.remove(key);
        if (THREATS.size() >= MAX_THREATS) {
            evictOne();
        }
        THREATS.put(key, new Threat(transactionId, thief, victim, now, Long.MAX_VALUE));
    }

    public static synchronized void closed(UUID transactionId, UUID thief, UUID victim, long now) {
        if (transactionId == null || thief == null || victim == null) {
            return;
        }
        Key key = new Key(thief, victim);
        Threat threat = THREATS.get(key);
        if (threat != null && threat.transactionId().equals(transactionId) && threat.active()) {
            // Only the matching live transaction is ended, and endedAt is never set earlier than
            // startedAt.
            THREATS.put(key, new Threat(transactionId, thief, victim,
                    threat.startedAt(), Math.max(now, threat.startedAt())));
        }
    }

    public static synchronized boolean threatens(UUID thief, UUID victim, long now, long graceTicks) {
        return find(thief, victim).filter(threat -> threat.covers(now, graceTicks)).isPresent();
    }

    public static synchronized Optional<Threat> find(UUID thief, UUID victim) {
        if (thief == null || victim == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(THREATS.get(new Key(thief, victim)));
    }

    public static synchronized int expire(long now, long graceTicks) {
        int before = THREATS.size();
        // Live threats are always kept; ended ones are dropped once their grace window no longer
        // covers now.
        THREATS.values().removeIf(threat -> !threat.active() && !threat.covers(now, graceTicks));
        return before - THREATS.size();
    }

    public static synchronized int size() {
        return THREATS.size();
    }

    public static synchronized void clear() {
        THREATS.clear();
    }

    /**
     * Not synchronized itself; it relies on the caller already holding the class lock, as opened
     * does.
     */
    private static void evictOne() {
        Iterator<Map.Entry<Key, Threat>> iterator = THREATS.entrySet().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().getValue().active()) {
                iterator.remove();
                return;
            }
        }
        iterator = THREATS.entrySet().iterator();
        if (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }
}
