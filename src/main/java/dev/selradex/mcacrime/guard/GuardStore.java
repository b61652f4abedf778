/*
 * Keeps the guard system's commissions, tasks, rewards, handover times and patrol times in
 * insertion-ordered maps. They are keyed by officer, task id or an officer#subject string, and all
 * of them round-trip through one NBT compound. Every mutator runs its capacity and existence
 * checks first and then calls write(). write() consults the writable supplier and runs the dirty
 * callback before the map changes, so a refused write leaves both the maps and the dirty state
 * untouched. load clears every map before reading, so it replaces the contents rather than merging
 * into them.
 */
package dev.selradex.mcacrime.guard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * NBT-backed store for guard commissions, tasks, rewards, handovers and
 * patrols. This holder only enforces index invariants and capacities.
 */
public final class GuardStore {
    /**
     * Capacity caps for each map: put and record refuse new keys past them, while noteHandover and
     * notePatrol evict the earliest-inserted key instead.
     */
    public static final int MAX_COMMISSIONS = 4096;
    public static final int MAX_TASKS = 4096;
    public static final int MAX_REWARDS = 8192;
    public static final int MAX_HANDOVERS = 4096;
    public static final long ENDED_RETENTION_TICKS = 720_000;

    /**
     * Checked on every mutation; while it reports false the store is read-only and mutators return
     * false or do nothing.
     */
    private final BooleanSupplier writable;
    private final Runnable dirty;
    private final Map<UUID, GuardCommission> commissions = new LinkedHashMap<>();
    private final Map<UUID, GuardTask> tasks = new LinkedHashMap<>();
    private final Map<UUID, GuardReward> rewards = new LinkedHashMap<>();
    private final Map<String, Long> handovers = new LinkedHashMap<>();
    /** Game tick at which each officer's last patrol was noted. */
    private final Map<UUID, Long> patrols = new LinkedHashMap<>();

    public GuardStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    /**
     * Marks the store dirty before the caller applies its change, so callers ask it only after
     * every other check has passed.
     */
    private boolean write() {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        return true;
    }

    @Nullable
    public GuardCommission commission(@Nullable UUID officer) {
        return officer == null ? null : commissions.get(officer);
    }

    public List<GuardCommission> commissions() {
        // Returns a fresh list in insertion order, so a caller can iterate it while the store
        // changes without a concurrent-modification error.
        return new ArrayList<>(commissions.values());
    }

    /**
     * Replacing an existing officer's commission is allowed even at capacity; only a new officer
     * is refused once 4096 are held. write() sits last in the chain, so a rejected commission
     * never marks the store dirty.
     */
    public boolean put(GuardCommission commission) {
        if (commission == null
            || (!commissions.containsKey(commission.officer())
                && commissions.size() >= MAX_COMMISSIONS)
            || !write()) {
            return false;
        }
        commissions.put(commission.officer(), commission);
        return true;
    }

    @Nullable
    public GuardTask task(@Nullable UUID id) {
        return id == null ? null : tasks.get(id);
    }

    public List<GuardTask> tasks() {
        return new ArrayList<>(tasks.values());
    }

    /**
     * Same rule as commissions: a task id that is already present may be replaced at capacity.
     */
    public boolean put(GuardTask task) {
        if (task == null
            || (!tasks.containsKey(task.id()) && tasks.size() >= MAX_TASKS)
            || !write()) {
            return false;
        }
        tasks.put(task.id(), task);
        return true;
    }

    /** Removes tasks that have been past their expiry for more than a game day. */
    public void prune(long now) {
        List<UUID> stale = new ArrayList<>();
        for (GuardTask task : tasks.values()) {
            // Pruning uses two boundaries 24000 ticks after expiresAt. With expiresAt 1000, a DONE
            // or ENDED task goes once now reaches 25001, while an OPEN or ACCEPTED one already
            // goes at 25000.
            boolean ended = task.state() == GuardTask.State.DONE
                || task.state() == GuardTask.State.ENDED;
            if ((ended && now - task.expiresAt() > 24000L)
                || (!ended && now >= task.expiresAt() + 24000L)) {
                stale.add(task.id());
            }
        }
        // Ids are collected first because removing while iterating tasks.values() would throw.
        // write() is asked only when something is stale, so a pass that removes nothing never
        // marks the store dirty.
        if (!stale.isEmpty() && write()) {
            stale.forEach(tasks::remove);
        }
    }

    @Nullable
    public GuardReward reward(@Nullable UUID taskId) {
        return taskId == null ? null : rewards.get(taskId);
    }

    public List<GuardReward> rewardsFor(UUID officer) {
        List<GuardReward> out = new ArrayList<>();
        for (GuardReward reward : rewards.values()) {
            if (reward.officer().equals(officer)) {
                out.add(reward);
            }
        }
        return out;
    }

    /**
     * A reward is recorded once per task id, and a second record for the same task returns false.
     * The cap is checked on every call because record can never replace an entry.
     */
    public boolean record(GuardReward reward) {
        if (reward == null
            || rewards.containsKey(reward.taskId())
            || rewards.size() >= MAX_REWARDS
            || !write()) {
            return false;
        }
        rewards.put(reward.taskId(), reward);
        return true;
    }

    /**
     * Only replaces an existing reward, so it needs no capacity check: the key count cannot grow
     * here.
     */
    public boolean update(GuardReward reward) {
        if (reward == null || !rewards.containsKey(reward.taskId()) || !write()) {
            return false;
        }
        rewards.put(reward.taskId(), reward);
        return true;
    }

    public long lastHandover(UUID officer, UUID subject) {
        // Handovers are keyed by the two UUID strings joined with '#'; Long.MIN_VALUE stands for
        // no recorded handover.
        Long at = handovers.get(officer + "#" + subject);
        return at == null ? Long.MIN_VALUE : at;
    }

    public void noteHandover(UUID officer, UUID subject, long now) {
        if (!write()) {
            return;
        }
        // At capacity the earliest-inserted pair is dropped, even when the key being written
        // already exists. Re-noting an existing pair keeps its original position, so eviction
        // follows first insertion, not latest update.
        if (handovers.size() >= MAX_HANDOVERS) {
            handovers.remove(handovers.keySet().iterator().next());
        }
        handovers.put(officer + "#" + subject, now);
    }

    public long lastPatrol(UUID officer) {
        Long at = patrols.get(officer);
        return at == null ? Long.MIN_VALUE : at;
    }

    public void notePatrol(UUID officer, long now) {
        if (!write()) {
            return;
        }
        // Unlike handovers, eviction happens only for an officer not already tracked, so updating
        // a known officer never drops anyone.
        if (patrols.size() >= MAX_COMMISSIONS && !patrols.containsKey(officer)) {
            patrols.remove(patrols.keySet().iterator().next());
        }
        patrols.put(officer, now);
    }

    public void save(CompoundTag root) {
        ListTag commissionList = new ListTag();
        commissions.values().forEach(c -> commissionList.add(c.save()));
        root.put("guardCommissions", commissionList);
        ListTag taskList = new ListTag();
        tasks.values().forEach(t -> taskList.add(t.save()));
        root.put("guardTasks", taskList);
        ListTag rewardList = new ListTag();
        rewards.values().forEach(r -> rewardList.add(r.save()));
        root.put("guardRewards", rewardList);
        CompoundTag handoverTag = new CompoundTag();
        // Each officer#subject string is written unchanged as a tag name, with its tick stored as
        // a long.
        handovers.forEach(handoverTag::putLong);
        root.put("guardHandovers", handoverTag);
        CompoundTag patrolTag = new CompoundTag();
        patrols.forEach((officer, at) -> patrolTag.putLong(officer.toString(), at));
        root.put("guardPatrols", patrolTag);
    }

    /**
     * Entries that fail to parse, or that arrive after a cap is full, go to quarantine with a
     * label instead of being loaded. A duplicate key in the data overwrites the earlier entry.
     */
    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        commissions.clear();
        tasks.clear();
        rewards.clear();
        handovers.clear();
        patrols.clear();
        // List elements of any type other than compound are not read.
        ListTag commissionList = root.getList("guardCommissions", Tag.TAG_COMPOUND);
        for (int i = 0; i < commissionList.size(); i++) {
            GuardCommission c = GuardCommission.load(commissionList.getCompound(i));
            if (c != null && commissions.size() < MAX_COMMISSIONS) {
                commissions.put(c.officer(), c);
            } else {
                quarantine.accept("guard commission", commissionList.getCompound(i));
            }
        }
        ListTag taskList = root.getList("guardTasks", Tag.TAG_COMPOUND);
        for (int i = 0; i < taskList.size(); i++) {
            GuardTask t = GuardTask.load(taskList.getCompound(i));
            if (t != null && tasks.size() < MAX_TASKS) {
                tasks.put(t.id(), t);
            } else {
                quarantine.accept("guard task", taskList.getCompound(i));
            }
        }
        ListTag rewardList = root.getList("guardRewards", Tag.TAG_COMPOUND);
        for (int i = 0; i < rewardList.size(); i++) {
            GuardReward r = GuardReward.load(rewardList.getCompound(i));
            if (r != null && rewards.size() < MAX_REWARDS) {
                rewards.put(r.taskId(), r);
            } else {
                quarantine.accept("guard reward", rewardList.getCompound(i));
            }
        }
        CompoundTag handoverTag = root.getCompound("guardHandovers");
        for (String key : handoverTag.getAllKeys()) {
            // Handover keys past the cap are skipped without being quarantined.
            if (handovers.size() < MAX_HANDOVERS) {
                handovers.put(key, handoverTag.getLong(key));
            }
        }
        CompoundTag patrolTag = root.getCompound("guardPatrols");
        for (String key : patrolTag.getAllKeys()) {
            // Patrol keys must parse as UUIDs; any other key is ignored, and this loop has no cap.
            try {
                patrols.put(UUID.fromString(key), patrolTag.getLong(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
