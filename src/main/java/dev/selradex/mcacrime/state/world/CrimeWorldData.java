/*
 * The server-wide crime ledger, saved with the overworld: decrees and the external-warrant ledger,
 * the world's crime settings, crime records (cases), witness observations, stolen goods, escrow
 * lots, the integration queue with its one-shot receipts, and the typed stores of the other systems
 * (jails and holding cells, guards, arrests, NPC crime, evidence, custody, restraints, tethers,
 * detention devices, locks, criminal jobs), read through store(Class). Every write is refused while the
 * ServerMutationGate is closed, which happens when the saved data came from a newer format or could
 * not be read (the saved tag is then written back untouched). Rows that fail to load are kept in a
 * quarantine list and saved again, never dropped.
 */
package dev.selradex.mcacrime.state.world;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.captivity.CustodyStore;
import dev.selradex.mcacrime.config.CrimeWorldSettings;
import dev.selradex.mcacrime.decree.Decree;
import dev.selradex.mcacrime.decree.ExternalWarrantLedger;
import dev.selradex.mcacrime.detention.DetentionStore;
import dev.selradex.mcacrime.enforcement.EnforcementStore;
import dev.selradex.mcacrime.evidence.EvidenceStore;
import dev.selradex.mcacrime.facility.PermanentJailStore;
import dev.selradex.mcacrime.guard.GuardStore;
import dev.selradex.mcacrime.integration.CrimeIntegrationOperation;
import dev.selradex.mcacrime.jail.HoldingCellStore;
import dev.selradex.mcacrime.job.WorldCriminalJobService;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.locks.LockStore;
import dev.selradex.mcacrime.memory.CrimeObservation;
import dev.selradex.mcacrime.npccrime.NpcCrimeStore;
import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.restraint.RestraintStore;
import dev.selradex.mcacrime.tether.TetherRecord;
import dev.selradex.mcacrime.tether.TetherStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The persistent crime data of one server.
 */
public final class CrimeWorldData extends SavedData {

    /**
     * Holds one server's crime data as a single saved entry, reached through get, which asks the
     * overworld's data storage for the entry named here and either builds an empty instance
     * through the constructor or reads one through load. The constructor hands each typed store
     * the same write check and this object's setDirty, while the maps held directly here check
     * writable() themselves before each change. save and load walk the same keys and the same
     * store order. A frozen instance returns its original tag from save, so a file it could not
     * fully understand is written back unchanged. The collection views of the maps held here are
     * snapshots made by List.copyOf or stream toList, so callers cannot change the maps through
     * them.
     */
    public static final String NAME = "mcacrime";
    /** The layout this build writes; data of a newer layout is opened read-only. */
    public static final int FORMAT = 1;
    /**
     * putDecree refuses a new id once 4096 decrees are held, open and closed alike; replacing an
     * existing id still works at the cap, and pruneDecrees is what frees room.
     */
    public static final int MAX_DECREES = 4096;
    /** Closed decrees are kept this long after they end (cooldowns read them). */
    public static final long CLOSED_DECREE_RETENTION_TICKS = 720_000L;
    /**
     * Caps passed to put for new entries; at the cap put answers FULL, while replacing an existing
     * id still succeeds.
     */
    public static final int MAX_STOLEN_GOODS = 4096;
    public static final int MAX_PROPERTY_LOTS = 4096;

    /**
     * Used by get: the constructor makes an empty instance when no saved entry exists, and load
     * reads an existing one.
     */
    private static final SavedData.Factory<CrimeWorldData> FACTORY =
            new SavedData.Factory<>(CrimeWorldData::new, CrimeWorldData::load);

    /** Why a put was or was not stored. */
    public enum PutResult {
        /**
         * READ_ONLY is checked before FULL, so a read-only instance reports READ_ONLY even when
         * the map is also at its cap.
         */
        STORED, READ_ONLY, FULL;

        public boolean stored() {
            return this == STORED;
        }
    }

    /** A typed store with its own save and load. */
    private record Store(Object value, Consumer<CompoundTag> save,
                         BiConsumer<CompoundTag, BiConsumer<String, CompoundTag>> load) {}

    /**
     * Keyed by store class and kept in the constructor's add order; save and load both walk
     * values() in that order, and each store writes its own keys straight into the shared
     * top-level tag, so those keys must not clash with keys written here such as "format" or
     * "decrees".
     */
    private final Map<Class<?>, Store> stores = new LinkedHashMap<>();
    /**
     * Built in a field initializer, before the constructor body runs; it gets the same setDirty
     * and mutation-gate check the typed stores get, and is saved and read under
     * "externalWarrants".
     */
    private final ExternalWarrantLedger externalWarrants =
            new ExternalWarrantLedger(this::setDirty, () -> ServerMutationGate.allows(this));
    /**
     * These maps are LinkedHashMaps, so iteration follows first insertion; replacing a value under
     * an existing key keeps its old place, which is what "newest first" in recordsMatching and
     * "first" in openDecree rest on.
     */
    private final Map<UUID, Decree> decrees = new LinkedHashMap<>();
    private final Map<UUID, CrimeRecord> records = new LinkedHashMap<>();
    private final Map<UUID, CrimeObservation> observations = new LinkedHashMap<>();
    private final Map<UUID, StolenGoodsRecord> stolenGoods = new LinkedHashMap<>();
    private final Map<UUID, PropertyLot> propertyLots = new LinkedHashMap<>();
    private final Map<UUID, CrimeIntegrationOperation> operations = new LinkedHashMap<>();
    /**
     * Ids of operations already handled once; recordOneShotReceipt only adds, and nothing in this
     * class removes one, so the set grows for the life of the world.
     */
    private final Set<UUID> oneShotReceipts = new LinkedHashSet<>();
    /**
     * Rows that could not be read, each wrapped with its kind; save writes a copy and load reads
     * it back, so a bad row is carried from save to save.
     */
    private final ListTag quarantine = new ListTag();
    /**
     * load replaces this with the saved "settings" compound; an instance built fresh by get keeps
     * this one.
     */
    private CrimeWorldSettings settings = CrimeWorldSettings.load(new CompoundTag());
    /** The tag this data was read from while it is read-only; written back as it was. */
    @Nullable
    private CompoundTag frozen;
    /**
     * Not saved: it restarts at zero each time the data is loaded and grows on every save call,
     * including saves of frozen data.
     */
    private long saveEpoch;

    public CrimeWorldData() {
        // One gate shared by every store built below; the lambda asks ServerMutationGate about
        // this instance anew on each call rather than once at build time.
        BooleanSupplier gate = () -> ServerMutationGate.allows(this);
        PermanentJailStore jails = new PermanentJailStore(gate, this::setDirty);
        add(PermanentJailStore.class, jails, jails::save, jails::load);
        HoldingCellStore cells = new HoldingCellStore(gate, this::setDirty);
        add(HoldingCellStore.class, cells, cells::save, cells::load);
        GuardStore guards = new GuardStore(gate, this::setDirty);
        add(GuardStore.class, guards, guards::save, guards::load);
        EnforcementStore enforcement = new EnforcementStore(gate, this::setDirty);
        add(EnforcementStore.class, enforcement, enforcement::save, enforcement::load);
        NpcCrimeStore npcCrime = new NpcCrimeStore(gate, this::setDirty);
        add(NpcCrimeStore.class, npcCrime, npcCrime::save, npcCrime::load);
        EvidenceStore evidence = new EvidenceStore(gate, this::setDirty);
        add(EvidenceStore.class, evidence, evidence::save, evidence::load);
        CustodyStore custody = new CustodyStore(gate, this::setDirty);
        add(CustodyStore.class, custody, custody::save, custody::load);
        RestraintStore restraints = new RestraintStore(gate, this::setDirty);
        add(RestraintStore.class, restraints, restraints::save, restraints::load);
        TetherStore tethers = new TetherStore(gate, this::setDirty);
        add(TetherStore.class, tethers, tethers::save, tethers::load);
        DetentionStore detentions = new DetentionStore(gate, this::setDirty);
        add(DetentionStore.class, detentions, detentions::save, detentions::load);
        LockStore locks = new LockStore(gate, this::setDirty);
        add(LockStore.class, locks, locks::save, locks::load);
        WorldCriminalJobService jobs = new WorldCriminalJobService(gate, this::setDirty);
        add(WorldCriminalJobService.class, jobs, jobs::save, jobs::load);
    }

    private void add(Class<?> type, Object store, Consumer<CompoundTag> save,
                     BiConsumer<CompoundTag, BiConsumer<String, CompoundTag>> load) {
        stores.put(type, new Store(store, save, load));
    }

    /** The server's crime data, kept with the overworld. */
    public static CrimeWorldData get(MinecraftServer server) {
        // computeIfAbsent returns the instance the overworld's storage already holds, so every
        // caller shares one object and its unsaved changes.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** False while the data is read-only. */
    public boolean writable() {
        return frozen == null;
    }

    /** One of the typed stores, by its class. */
    public <T> T store(Class<T> type) {
        // A class the constructor did not add yields null from the map, and the call then throws
        // NullPointerException; type.cast checks that the stored object has the requested type.
        return type.cast(stores.get(type).value());
    }

    public ExternalWarrantLedger externalWarrants() {
        return externalWarrants;
    }

    /** Rises each time the data is written to disk. */
    public long saveEpoch() {
        return saveEpoch;
    }

    public CrimeWorldSettings settings() {
        return settings;
    }

    // ------------------------------------------------------------ decrees

    public Collection<Decree> decrees() {
        // A snapshot; later puts do not show through it.
        return List.copyOf(decrees.values());
    }

    @Nullable
    public Decree decree(UUID id) {
        return decrees.get(id);
    }

    /** Every decree against the offender, closed ones included. */
    public Iterable<Decree> decreesOf(UUID offender) {
        return decrees.values().stream().filter(d -> d.offender().equals(offender)).toList();
    }

    public Iterable<Decree> openDecrees(UUID offender, CrimeCommunityKey community) {
        return openIn(offender, community).toList();
    }

    public Optional<Decree> openDecree(UUID offender, CrimeCommunityKey community) {
        // The first open match in insertion order, so when several decrees are open for the same
        // offender and community this is the one inserted earliest.
        return openIn(offender, community).findFirst();
    }

    private Stream<Decree> openIn(UUID offender, CrimeCommunityKey community) {
        return decrees.values().stream()
                .filter(d -> d.open() && d.offender().equals(offender) && d.community().equals(community));
    }

    public boolean hasOpenDecree(UUID offender) {
        return decrees.values().stream().anyMatch(d -> d.open() && d.offender().equals(offender));
    }

    public int openDecreeCount(UUID capitalId) {
        // Counts by capitalId, not by offender or community.
        return (int) decrees.values().stream().filter(d -> d.open() && d.capitalId().equals(capitalId)).count();
    }

    /**
     * When the offender's last closed decree of the community's ruler ended (an outside authority's
     * warrant does not count); {@link Long#MIN_VALUE} for none.
     */
    public long lastDecreeEndedAt(UUID offender, CrimeCommunityKey community) {
        // Starts at the sentinel so that, with no matching closed decree, the loop leaves it
        // unchanged; for example, closed matches ending at 1,000 and 5,000 give 5,000.
        long last = Long.MIN_VALUE;
        for (Decree d : decrees.values()) {
            if (!d.open() && !d.isExternal() && d.offender().equals(offender) && d.community().equals(community)) {
                last = Math.max(last, d.resolvedAt());
            }
        }
        return last;
    }

    public boolean decreeTableFull() {
        return decrees.size() >= MAX_DECREES;
    }

    /** Inserts or replaces by id; false while read-only, or for a new decree when the table is full. */
    public boolean putDecree(Decree decree) {
        // The fullness check applies only to ids not yet held, so an update to an existing decree
        // still succeeds at 4096 entries.
        if (!writable() || (!decrees.containsKey(decree.id()) && decreeTableFull())) return false;
        decrees.put(decree.id(), decree);
        setDirty();
        return true;
    }

    /** Drops closed decrees that ended more than the retention ago; returns how many. */
    public int pruneDecrees(long now) {
        if (!writable()) return 0;
        int before = decrees.size();
        // removeIf on the values view removes the map entries themselves, and the test is strict:
        // with now at 800,000, a decree resolved at 80,000 (a gap of exactly 720,000) stays and
        // one resolved at 79,999 goes. Open decrees are never pruned.
        decrees.values().removeIf(d -> !d.open() && now - d.resolvedAt() > CLOSED_DECREE_RETENTION_TICKS);
        int pruned = before - decrees.size();
        // setDirty runs only when something went, so a prune that removes nothing does not force a
        // save.
        if (pruned > 0) setDirty();
        return pruned;
    }

    // ------------------------------------------------------------ crime records

    public Optional<CrimeRecord> recordById(UUID id) {
        return Optional.ofNullable(records.get(id));
    }

    /** Stores a new case or replaces one by id; false while read-only. */
    public boolean putRecord(CrimeRecord record) {
        // Unlike decrees, records have no cap; only read-only data refuses them.
        if (!writable()) return false;
        records.put(record.id(), record);
        setDirty();
        return true;
    }

    public void replaceRecord(CrimeRecord record) {
        // Unknown ids are ignored, and a write refused while read-only goes unreported because
        // putRecord's result is dropped.
        if (records.containsKey(record.id())) putRecord(record);
    }

    public Iterable<CrimeRecord> recordsForOffender(UUID offender) {
        // offender is the receiver of equals, so a record whose offender is null is skipped, not
        // an error.
        return records.values().stream().filter(r -> offender.equals(r.offender())).toList();
    }

    /** The community's cases, newest first, at most {@code limit}. */
    public Iterable<CrimeRecord> recordsInCommunity(CrimeCommunityKey community, int limit) {
        return recordsMatching(r -> community.equals(r.community()), limit);
    }

    /** Matching cases, newest first, at most {@code limit}. */
    public List<CrimeRecord> recordsMatching(Predicate<CrimeRecord> filter, int limit) {
        // Copied to a list for index access, and walking backward from the end gives the
        // last-inserted record first. For example, records A, B, C with limit 2 and a filter
        // matching all give C, B; a limit of zero or less gives an empty list.
        List<CrimeRecord> all = new ArrayList<>(records.values());
        List<CrimeRecord> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < limit; i--) {
            if (filter.test(all.get(i))) out.add(all.get(i));
        }
        return out;
    }

    /** The offender's open or escaped cases. */
    public Iterable<CrimeRecord> actionableFor(UUID offender) {
        return records.values().stream().filter(r -> offender.equals(r.offender()) && r.actionable()).toList();
    }

    public Collection<CrimeRecord> casesForSentence(UUID captive, UUID sentenceId) {
        return records.values().stream()
                .filter(r -> captive.equals(r.offender()) && sentenceId.equals(r.sentenceId()))
                .toList();
    }

    /** Binds the captive's listed, still actionable and unbound cases to the sentence. */
    public void bindSentence(UUID captive, UUID sentenceId, long now, Collection<UUID> caseIds) {
        for (UUID id : caseIds) {
            CrimeRecord record = records.get(id);
            // Each id must name an existing record of this captive that is still actionable and
            // has no sentence; anything else is skipped silently. A repeated id is skipped the
            // second time because the first pass bound it, unless the data is read-only, where
            // putRecord refuses every write.
            if (record != null && captive.equals(record.offender()) && record.actionable()
                    && record.sentenceId() == null) {
                putRecord(record.withSentence(sentenceId));
            }
        }
    }

    // ------------------------------------------------------------ custody, restraints, tethers

    @Nullable
    public CustodyRecord getCustody(@Nullable UUID subject) {
        return store(CustodyStore.class).get(subject);
    }

    public Iterable<CustodyRecord> custodyRecords() {
        return store(CustodyStore.class).records();
    }

    public boolean isCaptive(UUID subject) {
        // Captivity here means only that the custody store holds a record for the subject.
        return getCustody(subject) != null;
    }

    @Nullable
    public PhysicalRestraintState physicalRestraint(UUID subject) {
        return store(RestraintStore.class).get(subject);
    }

    public boolean putTether(TetherRecord tether) {
        return store(TetherStore.class).put(tether);
    }

    public boolean removeTether(UUID tetherId) {
        return store(TetherStore.class).remove(tetherId);
    }

    // ------------------------------------------------------------ observations

    /** Stores a new statement or replaces one by id; false while read-only. */
    public boolean putObservation(CrimeObservation observation) {
        // With Integer.MAX_VALUE as the cap, the map cannot fill in practice, so READ_ONLY is the
        // only refusal a caller should expect.
        return put(observations, observation.observationId(), observation, Integer.MAX_VALUE).stored();
    }

    public Collection<CrimeObservation> observationsBy(UUID observer) {
        return observations.values().stream().filter(o -> o.observerId().equals(observer)).toList();
    }

    public Iterable<CrimeObservation> observationsView() {
        return List.copyOf(observations.values());
    }

    // ------------------------------------------------------------ stolen goods

    public Iterable<StolenGoodsRecord> stolenGoods() {
        return List.copyOf(stolenGoods.values());
    }

    public Collection<StolenGoodsRecord> stolenGoodsByThief(UUID thief) {
        return stolenGoods.values().stream().filter(g -> g.thief().equals(thief)).toList();
    }

    public PutResult putStolenGoods(StolenGoodsRecord goods) {
        return put(stolenGoods, goods.transactionId(), goods, MAX_STOLEN_GOODS);
    }

    @Nullable
    public StolenGoodsRecord removeStolenGoods(UUID transactionId) {
        // Returns null both when no goods of that id exist and when the data is read-only.
        return remove(stolenGoods, transactionId);
    }

    // ------------------------------------------------------------ escrow

    @Nullable
    public PropertyLot propertyLot(UUID lotId) {
        return propertyLots.get(lotId);
    }

    public PutResult putPropertyLot(PropertyLot lot) {
        return put(propertyLots, lot.lotId(), lot, MAX_PROPERTY_LOTS);
    }

    @Nullable
    public PropertyLot removePropertyLot(UUID lotId) {
        return remove(propertyLots, lotId);
    }

    public Collection<PropertyLot> propertyLotsView() {
        return List.copyOf(propertyLots.values());
    }

    public Collection<PropertyLot> propertyEscrowFor(UUID owner) {
        return propertyLots.values().stream().filter(l -> owner.equals(l.owner())).toList();
    }

    // ------------------------------------------------------------ integration queue

    /** The target's operations not yet complete, in queue order. */
    public Collection<CrimeIntegrationOperation> pendingOperations(String target) {
        // Completed operations are filtered here too, because enqueueOperation does not check
        // completed and could queue one that is already done.
        return operations.values().stream().filter(op -> op.target().equals(target) && !op.completed()).toList();
    }

    /** False while read-only or when the id is already queued. */
    public boolean enqueueOperation(CrimeIntegrationOperation op) {
        // An id already queued is refused rather than replaced; updateOperation is the path for
        // changing one.
        if (!writable() || operations.containsKey(op.operationId())) return false;
        operations.put(op.operationId(), op);
        setDirty();
        return true;
    }

    /** Replaces the queued operation of the same id; a completed one leaves the queue. */
    public void updateOperation(CrimeIntegrationOperation op) {
        if (!writable() || !operations.containsKey(op.operationId())) return;
        // Removing it on completion keeps finished work out of pendingOperations and out of the
        // saved queue.
        if (op.completed()) operations.remove(op.operationId());
        else operations.put(op.operationId(), op);
        setDirty();
    }

    public void discardOperation(UUID operationId) {
        // The removed operation is discarded; read-only data keeps it.
        remove(operations, operationId);
    }

    public boolean hasOneShotReceipt(UUID operationId) {
        return oneShotReceipts.contains(operationId);
    }

    public void recordOneShotReceipt(UUID operationId) {
        // Set.add reports false for a duplicate, so a repeated receipt does not mark the data
        // dirty.
        if (writable() && oneShotReceipts.add(operationId)) setDirty();
    }

    // ------------------------------------------------------------ helpers

    private <K, V> PutResult put(Map<K, V> map, K key, V value, int max) {
        if (!writable()) return PutResult.READ_ONLY;
        // The cap counts only new keys, so replacing an existing key is allowed at the cap.
        if (!map.containsKey(key) && map.size() >= max) return PutResult.FULL;
        map.put(key, value);
        setDirty();
        return PutResult.STORED;
    }

    @Nullable
    private <K, V> V remove(Map<K, V> map, K key) {
        if (!writable()) return null;
        V gone = map.remove(key);
        if (gone != null) setDirty();
        return gone;
    }

    private void quarantine(String kind, CompoundTag tag) {
        CompoundTag entry = new CompoundTag();
        entry.putString("kind", kind);
        // The row is copied so later changes to the source list cannot alter what is kept, and the
        // kind labels it in the saved quarantine list.
        entry.put("tag", tag.copy());
        quarantine.add(entry);
        McaCrime.LOGGER.warn("MCA: Crime could not read a saved {}; it is kept aside in the crime data", kind);
    }

    // ------------------------------------------------------------ persistence

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Counted before the frozen check, so read-only saves also advance the epoch.
        saveEpoch++;
        // The incoming tag is ignored and a copy of the tag read at load is returned, so nothing
        // changed in memory reaches disk.
        if (frozen != null) return frozen.copy();
        tag.putInt("format", FORMAT);
        tag.put("settings", settings.save());
        // Each store writes its own keys straight into the top-level tag, in the constructor's
        // order.
        stores.values().forEach(store -> store.save().accept(tag));
        tag.put("externalWarrants", externalWarrants.save());
        tag.put("decrees", list(decrees.values(), Decree::save));
        tag.put("records", list(records.values(), CrimeRecord::save));
        tag.put("observations", list(observations.values(), CrimeObservation::save));
        tag.put("stolenGoods", list(stolenGoods.values(), StolenGoodsRecord::save));
        tag.put("propertyLots", list(propertyLots.values(), PropertyLot::save));
        tag.put("operations", list(operations.values(), CrimeIntegrationOperation::save));
        ListTag receipts = new ListTag();
        oneShotReceipts.forEach(id -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", id);
            receipts.add(t);
        });
        tag.put("oneShotReceipts", receipts);
        // Quarantined rows are saved again so they are never lost between loads.
        tag.put("quarantine", quarantine.copy());
        return tag;
    }

    public static CrimeWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        CrimeWorldData data = new CrimeWorldData();
        // getInt yields 0 for a missing key, so data without a format number loads as the current
        // layout.
        if (tag.getInt("format") > FORMAT) {
            McaCrime.LOGGER.error("MCA: Crime data was saved by a newer version; it is opened read-only");
            // Returned before anything is read, so the instance holds only the constructor's empty
            // stores and default settings, while its save returns this copy.
            data.frozen = tag.copy();
            return data;
        }
        try {
            BiConsumer<String, CompoundTag> aside = data::quarantine;
            data.settings = CrimeWorldSettings.load(tag.getCompound("settings"));
            // The store loaders get the same quarantine hook as the lists below, so a store can
            // set a bad row aside the same way.
            data.stores.values().forEach(store -> store.load().accept(tag, aside));
            data.externalWarrants.load(tag.getCompound("externalWarrants"));
            read(tag, "decrees", Decree::load, d -> data.decrees.put(d.id(), d), "decree", aside);
            read(tag, "records", CrimeRecord::load, r -> data.records.put(r.id(), r), "crime record", aside);
            read(tag, "observations", CrimeObservation::load, o -> data.observations.put(o.observationId(), o),
                    "observation", aside);
            read(tag, "stolenGoods", StolenGoodsRecord::load, g -> data.stolenGoods.put(g.transactionId(), g),
                    "stolen goods", aside);
            read(tag, "propertyLots", PropertyLot::load, l -> data.propertyLots.put(l.lotId(), l),
                    "property lot", aside);
            read(tag, "operations", CrimeIntegrationOperation::load, op -> data.operations.put(op.operationId(), op),
                    "integration operation", aside);
            ListTag receipts = tag.getList("oneShotReceipts", Tag.TAG_COMPOUND);
            for (int i = 0; i < receipts.size(); i++) data.oneShotReceipts.add(receipts.getCompound(i).getUUID("id"));
            ListTag kept = tag.getList("quarantine", Tag.TAG_COMPOUND);
            // Rows quarantined by earlier saves are appended after any rows set aside during this
            // load.
            for (int i = 0; i < kept.size(); i++) data.quarantine.add(kept.getCompound(i));
        } catch (RuntimeException unreadable) {
            // Any runtime exception from a loader lands here and leaves whatever was read so far
            // in memory; with frozen set, save writes the original tag back, so that partial state
            // is never saved.
            McaCrime.LOGGER.error("MCA: Crime data could not be read; it is opened read-only", unreadable);
            data.frozen = tag.copy();
        }
        return data;
    }

    private static <T> ListTag list(Collection<T> values, Function<T, CompoundTag> save) {
        ListTag list = new ListTag();
        values.forEach(v -> list.add(save.apply(v)));
        return list;
    }

    private static <T> void read(CompoundTag tag, String key, Function<CompoundTag, T> load,
                                 Consumer<T> keep, String kind,
                                 BiConsumer<String, CompoundTag> aside) {
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // A loader that returns null sets just that row aside, while one that throws aborts
            // the whole load into read-only mode through load's catch.
            T value = load.apply(list.getCompound(i));
            if (value != null) keep.accept(value);
            else aside.accept(kind, list.getCompound(i));
        }
    }
}
