/*
 * Keeps the facility ledger in memory: jails by id, cell claims keyed by CellOccupancy.key, the
 * set of provisioned village keys, and the policy flags. Each mutator first checks its own limits,
 * then calls write(), which asks the injected writable supplier and runs the dirty callback before
 * the change is applied. If writing is refused, nothing changes. Readers get copied lists or
 * single rows. save and load map the whole ledger to and from one root CompoundTag, and load
 * replaces all in-memory state.
 */
package dev.selradex.mcacrime.facility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * The durable facility state: permanent jails, cell occupancy, the provisioning policy, and the
 * policy initialisation latch.
 *
 * {@code writable}/{@code dirty} are injected, and every mutator is fail-closed: it changes state
 * only when persistence is allowed.
 */
public final class PermanentJailStore {

    /**
     * put, claim and markProvisioned refuse new entries once these sizes are reached. On load,
     * overflowing jail and occupancy rows are quarantined, and overflowing provisioned keys are
     * dropped.
     */
    public static final int MAX_JAILS = 512;
    public static final int MAX_OCCUPANCY = 4096;
    public static final int MAX_PROVISIONED = 4096;

    /**
     * Keys in the root tag. A root missing any of them takes the defaults in load.
     */
    static final String TAG_JAILS = "permanentJails";
    static final String TAG_OCCUPANCY = "cellOccupancy";
    static final String TAG_POLICY = "jailProvisioning";
    static final String TAG_AUTO = "autoCommissionJails";
    static final String TAG_INITIALISED = "jailPolicyInitialized";
    static final String TAG_PROVISIONED = "provisionedVillages";

    private final BooleanSupplier writable;
    private final Runnable dirty;
    /**
     * Linked collections keep insertion order, so jails(), occupancy(), release() and the saved
     * lists follow the order in which rows were first added.
     */
    private final Map<UUID, PermanentJail> jails = new LinkedHashMap<>();
    private final Map<String, CellOccupancy> occupancy = new LinkedHashMap<>();
    private final Set<String> provisioned = new LinkedHashSet<>();
    private JailProvisioning policy = JailProvisioning.PREFER_PERMANENT;
    private boolean autoCommission = true;
    /**
     * False for a new store. load sets it to true when the saved root lacks the latch.
     */
    private boolean initialised;

    public PermanentJailStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    /** Fail-closed gate: false means nothing may be written; true marks the data dirty. */
    private boolean write() {
        // dirty runs before the caller changes state, so the data is flagged even though the
        // change lands just after. Callers test their other conditions first, so a refusal for
        // those reasons does not flag anything.
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        return true;
    }

    // ---------------------------------------------------------------- policy

    public JailProvisioning policy() {
        return policy;
    }

    public boolean setPolicy(JailProvisioning next) {
        if (next == null || !write()) {
            return false;
        }
        policy = next;
        return true;
    }

    public boolean autoCommission() {
        return autoCommission;
    }

    public boolean setAutoCommission(boolean on) {
        if (!write()) {
            return false;
        }
        autoCommission = on;
        return true;
    }

    public boolean initialised() {
        return initialised;
    }

    /**
     * One-time detection. A world older than {@code newWorldTicks} selects
     * {@link JailProvisioning#LEGACY_TEMPORARY} and disables auto-commissioning; a new world keeps
     * the defaults. Latches once written.
     */
    public void initialiseFor(long worldAgeTicks, long newWorldTicks) {
        // Returns without latching when writing is refused, so detection is tried again on a later
        // call. With newWorldTicks 24000, an age of 24001 switches to LEGACY_TEMPORARY with
        // auto-commission off, while an age of 24000 keeps the defaults.
        if (initialised || !write()) {
            return;
        }
        initialised = true;
        if (worldAgeTicks > newWorldTicks) {
            policy = JailProvisioning.LEGACY_TEMPORARY;
            autoCommission = false;
        }
    }

    public boolean provisioned(String villageKey) {
        return provisioned.contains(villageKey);
    }

    /** Records that a village has been provisioned; false if already recorded or full. */
    public boolean markProvisioned(String villageKey) {
        // A null key is refused as well.
        if (villageKey == null || provisioned.contains(villageKey)
                || provisioned.size() >= MAX_PROVISIONED || !write()) {
            return false;
        }
        provisioned.add(villageKey);
        return true;
    }

    // ----------------------------------------------------------------- jails

    public List<PermanentJail> jails() {
        return new ArrayList<>(jails.values());
    }

    @Nullable
    public PermanentJail jail(@Nullable UUID id) {
        return id == null ? null : jails.get(id);
    }

    public boolean put(PermanentJail jail) {
        // Replacing an existing id is allowed even at MAX_JAILS; only a new id is refused when
        // full. Occupancy rows for the jail are left as they are.
        if (jail == null || (!jails.containsKey(jail.id()) && jails.size() >= MAX_JAILS)
                || !write()) {
            return false;
        }
        jails.put(jail.id(), jail);
        return true;
    }

    /** Dropping a jail drops its occupancy rows too. */
    public boolean remove(UUID id) {
        if (id == null || !jails.containsKey(id) || !write()) {
            return false;
        }
        jails.remove(id);
        // Removes every row for the jail, live or expired.
        occupancy.values().removeIf(row -> row.jailId().equals(id));
        return true;
    }

    // --------------------------------------------------------------- cells

    public List<CellOccupancy> occupancy() {
        return new ArrayList<>(occupancy.values());
    }

    /** The live claim on a cell, if any (an expired row is not a claim). */
    @Nullable
    public CellOccupancy at(UUID jailId, int slot, long now) {
        CellOccupancy row = occupancy.get(CellOccupancy.key(jailId, slot));
        // A row past its TTL stays in the map until prune runs, but reads as free here.
        return row != null && row.live(now) ? row : null;
    }

    /** The live claim a prisoner holds anywhere, if any. */
    public Optional<CellOccupancy> forPrisoner(@Nullable UUID prisoner, long now) {
        if (prisoner == null) {
            return Optional.empty();
        }
        // Scans every row in insertion order and returns the first live match.
        for (CellOccupancy row : occupancy.values()) {
            if (row.prisoner().equals(prisoner) && row.live(now)) {
                return Optional.of(row);
            }
        }
        return Optional.empty();
    }

    /**
     * Records a claim. Rejected while the cell has a live claim or the prisoner already holds a
     * live claim anywhere: one person, one cell.
     */
    public boolean claim(CellOccupancy row, long now) {
        // Both checks look only at live rows, so an expired row for the same cell or prisoner does
        // not block. A new row for the same cell then overwrites it under the same key.
        if (row == null || at(row.jailId(), row.slot(), now) != null
                || forPrisoner(row.prisoner(), now).isPresent()) {
            return false;
        }
        // A row whose key already exists replaces the old one in place and needs no room, so the
        // cap applies only to new keys. prune may write and flag the data even when the claim is
        // still refused afterwards.
        if (!occupancy.containsKey(row.key()) && occupancy.size() >= MAX_OCCUPANCY) {
            // Clear expired rows before refusing on a full ledger.
            prune(now);
            if (occupancy.size() >= MAX_OCCUPANCY) {
                return false;
            }
        }
        if (!write()) {
            return false;
        }
        occupancy.put(row.key(), row);
        return true;
    }

    /** Replaces the existing row for a cell; a cell without a row is rejected. */
    public boolean update(CellOccupancy row) {
        // Unlike claim, this makes no live or one-cell-per-prisoner check. The row only has to
        // share its key with an existing row, for example a copy made by occupy().
        if (row == null || !occupancy.containsKey(row.key()) || !write()) {
            return false;
        }
        occupancy.put(row.key(), row);
        return true;
    }

    /** Removes and returns the first row held by the prisoner, wherever it is. */
    public Optional<CellOccupancy> release(@Nullable UUID prisoner) {
        if (prisoner == null) {
            return Optional.empty();
        }
        // Matches expired rows too and removes only the first row in insertion order. If writing
        // is refused, it returns empty, just as when no row matches.
        for (Map.Entry<String, CellOccupancy> entry : occupancy.entrySet()) {
            if (entry.getValue().prisoner().equals(prisoner)) {
                if (!write()) {
                    return Optional.empty();
                }
                occupancy.remove(entry.getKey());
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    /** Clears expired rows; also run lazily by {@link #claim} when the ledger is full. */
    public int prune(long now) {
        // Collects keys first and removes them afterwards, because removing entries inside forEach
        // on the map would throw ConcurrentModificationException.
        List<String> lapsed = new ArrayList<>();
        occupancy.forEach((key, row) -> {
            if (!row.live(now)) {
                lapsed.add(key);
            }
        });
        // Returns 0 both when nothing has lapsed and when writing is refused; in the second case
        // the lapsed rows stay in place.
        if (lapsed.isEmpty() || !write()) {
            return 0;
        }
        lapsed.forEach(occupancy::remove);
        return lapsed.size();
    }

    // ----------------------------------------------------- persistence

    public void save(CompoundTag root) {
        // Writes every row, including expired occupancy; prune is not run here.
        ListTag jailTags = new ListTag();
        jails.values().forEach(jail -> jailTags.add(jail.save()));
        root.put(TAG_JAILS, jailTags);

        ListTag occupancyTags = new ListTag();
        occupancy.values().forEach(row -> occupancyTags.add(row.save()));
        root.put(TAG_OCCUPANCY, occupancyTags);

        root.putString(TAG_POLICY, policy.name());
        root.putBoolean(TAG_AUTO, autoCommission);
        root.putBoolean(TAG_INITIALISED, initialised);

        ListTag provisionedTags = new ListTag();
        provisioned.forEach(key -> provisionedTags.add(StringTag.valueOf(key)));
        root.put(TAG_PROVISIONED, provisionedTags);
    }

    /**
     * Rebuilds the ledger. A malformed or over-limit row is handed to {@code quarantine} rather
     * than dropped.
     */
    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        // Clears everything first, so load replaces rather than merges.
        jails.clear();
        occupancy.clear();
        provisioned.clear();

        ListTag jailTags = root.getList(TAG_JAILS, Tag.TAG_COMPOUND);
        for (int i = 0; i < jailTags.size(); i++) {
            PermanentJail jail = PermanentJail.load(jailTags.getCompound(i));
            // A readable jail past MAX_JAILS is quarantined as well. A repeated id overwrites the
            // earlier jail without growing the map or quarantining anything.
            if (jail != null && jails.size() < MAX_JAILS) {
                jails.put(jail.id(), jail);
            } else {
                quarantine.accept("permanent jail", jailTags.getCompound(i));
            }
        }
        ListTag occupancyTags = root.getList(TAG_OCCUPANCY, Tag.TAG_COMPOUND);
        for (int i = 0; i < occupancyTags.size(); i++) {
            CellOccupancy row = CellOccupancy.load(occupancyTags.getCompound(i));
            // A repeated cell key likewise overwrites the earlier row rather than being
            // quarantined.
            if (row != null && occupancy.size() < MAX_OCCUPANCY) {
                occupancy.put(row.key(), row);
            } else {
                quarantine.accept("cell occupancy", occupancyTags.getCompound(i));
            }
        }
        // A root without these keys is treated as an old save: the policy is LEGACY_TEMPORARY and
        // auto-commission is off, matching what initialiseFor picks for an old world.
        policy = root.contains(TAG_POLICY) ? JailProvisioning.parse(root.getString(TAG_POLICY))
                : JailProvisioning.LEGACY_TEMPORARY;
        autoCommission = root.contains(TAG_AUTO) && root.getBoolean(TAG_AUTO);
        // A save without the latch counts as already initialised.
        initialised = !root.contains(TAG_INITIALISED) || root.getBoolean(TAG_INITIALISED);

        // Keys past MAX_PROVISIONED are dropped without quarantine.
        ListTag provisionedTags = root.getList(TAG_PROVISIONED, Tag.TAG_STRING);
        for (int i = 0; i < provisionedTags.size() && provisioned.size() < MAX_PROVISIONED; i++) {
            provisioned.add(provisionedTags.getString(i));
        }
    }
}
