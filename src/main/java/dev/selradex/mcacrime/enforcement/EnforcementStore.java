/*
 * Keeps the durable enforcement state for the world data: each player's arrest phase (with the
 * tick a recovery grace ends) and the remembered execution sites. Every mutator asks the injected
 * writable gate first and marks the data dirty.
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** The durable arrest phases and execution sites. */
public final class EnforcementStore {

    /** A stored arrest phase; {@code until} ends a recovery grace. */
    record Arrest(ArrestPhase phase, long until) {}

    /** An execution site: the device position in a dimension. */
    record Site(ResourceLocation dim, BlockPos pos) {}

    private final BooleanSupplier writable;
    private final Runnable dirty;
    /**
     * Insertion order is kept, so save writes arrests in the order players were first added;
     * replacing a player's arrest keeps its place.
     */
    private final Map<UUID, Arrest> arrests = new LinkedHashMap<>();
    private final Set<Site> sites = new LinkedHashSet<>();

    public EnforcementStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    /**
     * Called before each mutation: when the gate refuses, the caller drops its change and nothing
     * is marked dirty; otherwise the data is marked dirty and the caller applies its change.
     */
    private boolean write() {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        return true;
    }

    Arrest arrest(UUID player) {
        return arrests.get(player);
    }

    void putArrest(UUID player, Arrest arrest) {
        if (write()) arrests.put(player, arrest);
    }

    /**
     * The presence check comes first, so removing a player with no arrest neither asks the gate
     * nor marks the data dirty.
     */
    void removeArrest(UUID player) {
        if (arrests.containsKey(player) && write()) arrests.remove(player);
    }

    /**
     * Site is a record, so equality is by dimension and position; adding a site already held is a
     * no-op that leaves the dirty flag alone.
     */
    void addSite(Site site) {
        if (!sites.contains(site) && write()) sites.add(site);
    }

    void removeSite(Site site) {
        if (sites.contains(site) && write()) sites.remove(site);
    }

    /**
     * Both lists are always written, empty when nothing is stored; the phase is kept by its enum
     * name and parsed back on load.
     */
    public void save(CompoundTag root) {
        ListTag arrestTags = new ListTag();
        arrests.forEach((player, arrest) -> {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("player", player);
            tag.putString("phase", arrest.phase().name());
            tag.putLong("until", arrest.until());
            arrestTags.add(tag);
        });
        root.put("arrests", arrestTags);
        ListTag siteTags = new ListTag();
        sites.forEach(site -> {
            CompoundTag tag = BlockPosNbt.write(site.pos());
            tag.putString("dim", site.dim().toString());
            siteTags.add(tag);
        });
        root.put("executionSites", siteTags);
    }

    /**
     * Replaces the whole state without asking the gate or marking dirty; a list key that is
     * missing yields no entries.
     */
    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        arrests.clear();
        sites.clear();
        ListTag arrestTags = root.getList("arrests", Tag.TAG_COMPOUND);
        for (int i = 0; i < arrestTags.size(); i++) {
            CompoundTag tag = arrestTags.getCompound(i);
            if (tag.hasUUID("player")) {
                // If two entries share a player UUID, the later one overwrites the earlier.
                arrests.put(tag.getUUID("player"), new Arrest(ArrestPhase.parse(tag.getString("phase")), tag.getLong("until")));
            } else {
                quarantine.accept("arrest", tag);
            }
        }
        ListTag siteTags = root.getList("executionSites", Tag.TAG_COMPOUND);
        for (int i = 0; i < siteTags.size(); i++) {
            CompoundTag tag = siteTags.getCompound(i);
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("dim"));
            // A dimension that does not parse as a resource location sends the entry to quarantine
            // instead of dropping it silently.
            if (dim != null) {
                sites.add(new Site(dim, BlockPosNbt.read(tag)));
            } else {
                quarantine.accept("execution site", tag);
            }
        }
    }
}
