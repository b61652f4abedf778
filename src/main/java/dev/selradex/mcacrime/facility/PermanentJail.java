/*
 * Immutable snapshot of one durable prison: its dimension and inclusive box, slot roster,
 * life-cycle state and an undo journal of placed blocks, all serialised to NBT. The with* helpers
 * return new records, and the compact constructor reapplies the caps, the name trim and immutable
 * positions on every copy. withSlots and withState raise revision by one, while withJournal leaves
 * it as is. Loading parses enum text leniently and fills in defaults, so a partial row still
 * yields a jail.
 */
package dev.selradex.mcacrime.facility;

import dev.selradex.mcacrime.util.BlockPosNbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * One durable prison: its footprint, its slot roster, and the journal of placed blocks.
 * {@code MAX_SLOTS}/{@code MAX_JOURNAL} bound the stored rows.
 */
public record PermanentJail(UUID id, ResourceLocation dimension, int villageId, Origin origin,
                            BlockPos min, BlockPos max, BlockPos entrance,
                            List<Slot> slots, int revision, State state, String name,
                            long createdAt, List<Placement> journal) {

    /**
     * Load stops reading slots at this count, and the constructor keeps only the first 16 of any
     * list it is given, so extra slots are dropped without notice.
     */
    public static final int MAX_SLOTS = 16;
    /**
     * Bounds the undo journal in the same way: entries past 1024 are cut from the tail on load and
     * on construction.
     */
    public static final int MAX_JOURNAL = 1024;

    /** Where the prison came from. Orthogonal to life-cycle {@link State}. */
    public enum Origin {
        PLAYER_BUILT,
        MCA_PRISON,
        COMMISSIONED;

        /**
         * Matches ignoring case because save writes lower-case names. Unknown or empty text falls
         * back to PLAYER_BUILT.
         */
        public static Origin parse(String raw) {
            for (Origin value : values()) {
                if (value.name().equalsIgnoreCase(raw)) {
                    return value;
                }
            }
            return PLAYER_BUILT;
        }
    }

    public enum State {
        /** Under construction; not active. */
        BUILDING,
        /** Usable. */
        ACTIVE,
        /** Kept on record but not active. */
        RETIRED;

        /**
         * Unrecognised text reads as ACTIVE, so a damaged state field loads as a usable jail.
         */
        public static State parse(String raw) {
            for (State value : values()) {
                if (value.name().equalsIgnoreCase(raw)) {
                    return value;
                }
            }
            return ACTIVE;
        }
    }

    /**
     * One addressable cell. {@code stand} is the block a prisoner stands on; {@code door} is the
     * cell's optional door block. {@code valid} is the cell's integrity flag.
     */
    public record Slot(int index, BlockPos stand, @Nullable BlockPos door, boolean valid) {

        /**
         * Stores immutable positions, so a mutable position passed in cannot later shift the slot.
         * stand must not be null.
         */
        public Slot {
            stand = stand.immutable();
            door = door == null ? null : door.immutable();
        }

        public Slot invalid() {
            return new Slot(index, stand, door, false);
        }

        public Slot repaired() {
            return new Slot(index, stand, door, true);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("index", index);
            tag.put("stand", BlockPosNbt.write(stand));
            if (door != null) {
                tag.put("door", BlockPosNbt.write(door));
            }
            tag.putBoolean("valid", valid);
            return tag;
        }

        static Slot load(CompoundTag tag) {
            // A row without a valid key loads as valid, and a missing index reads as 0.
            return new Slot(tag.getInt("index"), BlockPosNbt.read(tag, "stand"),
                    tag.contains("door") ? BlockPosNbt.read(tag, "door") : null,
                    !tag.contains("valid") || tag.getBoolean("valid"));
        }
    }

    /** Undo record for one placed block: what was there and what was placed. */
    public record Placement(BlockPos pos, CompoundTag original, CompoundTag placed) {

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.put("pos", BlockPosNbt.write(pos));
            tag.put("original", original);
            tag.put("placed", placed);
            return tag;
        }

        static Placement load(CompoundTag tag) {
            return new Placement(BlockPosNbt.read(tag, "pos"),
                    tag.getCompound("original"), tag.getCompound("placed"));
        }
    }

    /**
     * Runs on every construction, including the with* copies. It keeps the head of each over-long
     * list and makes it unmodifiable (List.copyOf rejects null elements), trims the name to 48
     * characters with null read as empty, and clamps a negative revision to 0.
     */
    public PermanentJail {
        min = min.immutable();
        max = max.immutable();
        entrance = entrance.immutable();
        slots = List.copyOf(slots.size() > MAX_SLOTS ? slots.subList(0, MAX_SLOTS) : slots);
        journal = List.copyOf(journal.size() > MAX_JOURNAL
                ? journal.subList(0, MAX_JOURNAL) : journal);
        name = name == null ? "" : (name.length() > 48 ? name.substring(0, 48) : name);
        revision = Math.max(0, revision);
    }

    public boolean active() {
        return state == State.ACTIVE;
    }

    /**
     * Both ends are inclusive and min is assumed to be the low corner on every axis. With min
     * (0,60,0) and max (9,70,9), (9,70,0) is inside and (10,70,0) is not.
     */
    public boolean contains(ResourceLocation dim, BlockPos pos) {
        return dimension.equals(dim)
                && pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    @Nullable
    public Slot slot(int index) {
        // Searches by the stored index rather than list position, since indices need not be dense
        // or in order.
        for (Slot slot : slots) {
            if (slot.index() == index) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Each call bumps revision, so revision 4 becomes 5.
     */
    public PermanentJail withSlots(List<Slot> newSlots) {
        return new PermanentJail(id, dimension, villageId, origin, min, max, entrance,
                newSlots, revision + 1, state, name, createdAt, journal);
    }

    /**
     * Bumps revision. Going back to BUILDING keeps whatever journal remains, which is empty if the
     * jail has been in any other state.
     */
    public PermanentJail withState(State newState) {
        return new PermanentJail(id, dimension, villageId, origin, min, max, entrance,
                slots, revision + 1, newState, name, createdAt,
                // The journal is kept only while building.
                newState == State.BUILDING ? journal : List.of());
    }

    /**
     * Leaves revision unchanged, so journal growth during building does not count as a revision.
     */
    public PermanentJail withJournal(List<Placement> newJournal) {
        return new PermanentJail(id, dimension, villageId, origin, min, max, entrance,
                slots, revision, state, name, createdAt, newJournal);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("dimension", dimension.toString());
        tag.putInt("village", villageId);
        // Names are saved in lower case; Origin.parse and State.parse match them ignoring case.
        tag.putString("origin", origin.name().toLowerCase(Locale.ROOT));
        tag.put("min", BlockPosNbt.write(min));
        tag.put("max", BlockPosNbt.write(max));
        tag.put("entrance", BlockPosNbt.write(entrance));
        ListTag slotTags = new ListTag();
        slots.forEach(slot -> slotTags.add(slot.save()));
        tag.put("slots", slotTags);
        tag.putInt("revision", revision);
        tag.putString("state", state.name().toLowerCase(Locale.ROOT));
        tag.putString("name", name);
        tag.putLong("created", createdAt);
        // An empty journal writes no key at all, and load then reads an empty list.
        if (!journal.isEmpty()) {
            ListTag unwind = new ListTag();
            journal.forEach(write -> unwind.add(write.save()));
            tag.put("journal", unwind);
        }
        return tag;
    }

    /** A row missing its id, dimension or footprint is dropped. */
    @Nullable
    public static PermanentJail load(@Nullable CompoundTag tag) {
        if (tag == null || !tag.hasUUID("id") || !tag.contains("dimension")
                || !tag.contains("min") || !tag.contains("max")) {
            return null;
        }
        // An unparseable dimension string also drops the row.
        ResourceLocation dim = ResourceLocation.tryParse(tag.getString("dimension"));
        if (dim == null) {
            return null;
        }
        List<Slot> slots = new ArrayList<>();
        // A list stored with another element type reads as empty.
        ListTag slotTags = tag.getList("slots", Tag.TAG_COMPOUND);
        for (int i = 0; i < slotTags.size() && slots.size() < MAX_SLOTS; i++) {
            slots.add(Slot.load(slotTags.getCompound(i)));
        }
        List<Placement> journal = new ArrayList<>();
        ListTag unwind = tag.getList("journal", Tag.TAG_COMPOUND);
        for (int i = 0; i < unwind.size() && journal.size() < MAX_JOURNAL; i++) {
            journal.add(Placement.load(unwind.getCompound(i)));
        }
        BlockPos min = BlockPosNbt.read(tag, "min");
        // Defaults: village is -1 when absent, entrance falls back to min, revision and created
        // read as 0, and name reads as empty.
        return new PermanentJail(tag.getUUID("id"), dim, tag.contains("village")
                ? tag.getInt("village") : -1,
                Origin.parse(tag.getString("origin")), min,
                BlockPosNbt.read(tag, "max"),
                tag.contains("entrance") ? BlockPosNbt.read(tag, "entrance") : min, slots,
                tag.getInt("revision"), State.parse(tag.getString("state")),
                tag.getString("name"), tag.getLong("created"), journal);
    }
}
