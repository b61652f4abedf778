/*
 * The server state of one frisk: its id, who searches whom and under what duty, the slots the
 * searcher was shown (fixed when the frisk opened), each slot's revision (raised by every take
 * from it), the menu it is bound to, and the transfers already applied.
 */
package dev.selradex.mcacrime.frisk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/** One frisk in progress. */
public final class FriskSession {

    private static final AtomicLong NEXT_ID = new AtomicLong(1L);

    private final long id = NEXT_ID.getAndIncrement();
    private final UUID episodeId = UUID.randomUUID();
    private final UUID searcher;
    private final UUID subject;
    private final SeizureKind seizureKind;
    private final List<FriskSlotRef> view;
    private final int[] revisions;
    private final Set<UUID> applied = new HashSet<>();
    private int containerId = -1;
    private long lastTransfer;

    FriskSession(UUID searcher, UUID subject, SeizureKind seizureKind, List<FriskSlotRef> view) {
        this.searcher = searcher;
        this.subject = subject;
        this.seizureKind = seizureKind;
        this.view = List.copyOf(view);
        this.revisions = new int[view.size()];
    }

    public long id() {
        return id;
    }

    public UUID episodeId() {
        return episodeId;
    }

    public UUID searcher() {
        return searcher;
    }

    public UUID subject() {
        return subject;
    }

    public SeizureKind seizureKind() {
        return seizureKind;
    }

    /** The slots shown, by view index. */
    public List<FriskSlotRef> view() {
        return view;
    }

    public int revision(int viewIndex) {
        return revisions[viewIndex];
    }

    /** Every shown slot's revision, by view index. */
    public List<Integer> revisions() {
        return Arrays.stream(revisions).boxed().toList();
    }

    void changed(int viewIndex) {
        revisions[viewIndex]++;
    }

    public void bindContainer(int containerId) {
        this.containerId = containerId;
    }

    public boolean alreadyApplied(UUID transferId) {
        return applied.contains(transferId);
    }

    public void markApplied(UUID transferId) {
        applied.add(transferId);
    }

    public void stampTransfer(long now) {
        lastTransfer = now;
    }
}
