/*
 * Keeps prisoners in enrolled permanent cells. reserve reuses or leases a cell. onArrived turns
 * that lease into occupancy and locks the door. confine compares the prisoner's position with the
 * cell. release frees the cell, opening its door and optionally walking the occupant out. All
 * state lives in the PermanentJailStore held by the server's CrimeWorldData and is fetched again
 * on every call; the only field here is the round-robin cursor used by tick. Methods that change
 * state first ask ServerMutationGate and give an empty, false or zero answer when it refuses.
 * register builds slots by scanning a box for bed-foot and cell-door pairs, and tick later
 * revalidates those slots one facility per call.
 */
package dev.selradex.mcacrime.facility;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.block.BunkBlock;
import dev.selradex.mcacrime.block.CellDoorBlock;
import dev.selradex.mcacrime.captivity.CustodyOwner;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.jail.JailAnchor;
import dev.selradex.mcacrime.jail.JailRegion;
import dev.selradex.mcacrime.jail.JailService;
import dev.selradex.mcacrime.jail.JailState;
import dev.selradex.mcacrime.jail.SafeCustodyDestination;
import dev.selradex.mcacrime.locks.LockRecord;
import dev.selradex.mcacrime.locks.LockService;
import dev.selradex.mcacrime.locks.LockTarget;
import dev.selradex.mcacrime.locks.LockTargetNormalizer;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.util.PlayerIdentity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Resolves a prisoner to a held permanent cell, checks detention and escape, and assigns new
 * cells. Server thread only. The assignment rules live here; {@link PermanentJailStore}
 * holds only mutation and persistence.
 */
public final class PermanentJails {

    /** The shortest reservation lease, in ticks. */
    static final long MIN_LEASE_TICKS = 6000L;

    private PermanentJails() {}

    /** The store, or null without a server. */
    @Nullable
    static PermanentJailStore store(@Nullable MinecraftServer server) {
        // Every method below goes through here, so a null server means no store and each caller
        // falls back to its empty, false or legacy answer.
        return server == null ? null : CrimeWorldData.get(server).store(PermanentJailStore.class);
    }

    /** The effective provisioning mode; legacy temporary cells when there is no store. */
    public static JailProvisioning policy(MinecraftServer server) {
        PermanentJailStore store = store(server);
        // Without a store the mode is LEGACY_TEMPORARY, which reserve treats as a refusal to hand
        // out permanent cells.
        return store == null ? JailProvisioning.LEGACY_TEMPORARY : store.policy();
    }

    /**
     * Whether a new arrest may still be packed into a temporary cell. {@code PREFER_PERMANENT}
     * defers to the emergency fallback setting; {@code PERMANENT_ONLY} never allows it.
     */
    public static boolean temporaryCellsAllowed(MinecraftServer server) {
        // An exhaustive switch expression over the enum with no default, so a new provisioning
        // mode will not compile here until it is given an answer.
        return switch (policy(server)) {
            case LEGACY_TEMPORARY -> true;
            case PREFER_PERMANENT -> emergencyFallback();
            case PERMANENT_ONLY -> false;
        };
    }

    static boolean emergencyFallback() {
        try {
            // The value is read on each call rather than cached. A config that is not yet loaded
            // throws IllegalStateException, which is caught below and answered with true.
            return McaCrimeConfig.COMMON.emergencyTemporaryFallback.get();
        } catch (IllegalStateException e) {
            return true; // config not loaded
        }
    }

    /** `dim/villageId` — the idempotence key for {@link PermanentJailStore#markProvisioned}. */
    public static String villageKey(ResourceLocation dimension, int villageId) {
        // Example: dimension minecraft:overworld with village 12 gives the key
        // minecraft:overworld/12, and the same pair always yields the same key.
        return dimension + "/" + villageId;
    }

    /** A reservation: the cell plus the anchor/bounds to arrest the prisoner into. */
    public record Reserved(PermanentJail jail, PermanentJail.Slot slot, JailAnchor anchor) {}

    /**
     * Reserve (or reuse) a cell for {@code prisoner}. A cell the prisoner already holds is
     * returned instead of booking a second one. Returns empty when the policy forbids permanent
     * cells, mutation is not allowed, or no free valid cell in the region can be claimed.
     */
    public static Optional<Reserved> reserve(ServerLevel level, UUID prisoner, @Nullable UUID sentenceId,
                                             BlockPos from) {
        MinecraftServer server = level.getServer();
        PermanentJailStore store = store(server);
        // All three refusals return before pruning, so a read-only server or the legacy policy
        // leaves the store untouched.
        if (store == null || store.policy() == JailProvisioning.LEGACY_TEMPORARY
                || !ServerMutationGate.allows(server)) {
            return Optional.empty();
        }
        // The arrest level's game time is the single clock for prune, the held lookup and claim
        // below.
        long now = level.getGameTime();
        store.prune(now);

        // Already held somewhere: reuse that cell rather than taking a second one.
        Optional<CellOccupancy> held = store.forPrisoner(prisoner, now);
        // A held cell that still resolves is returned as is, and its lease and sentence are not
        // renewed here. Calling reserve twice for one prisoner therefore yields the same cell.
        if (held.isPresent()) {
            PermanentJail jail = store.jail(held.get().jailId());
            PermanentJail.Slot slot = jail == null ? null : jail.slot(held.get().slot());
            if (jail != null && slot != null) {
                return Optional.of(new Reserved(jail, slot, anchorOf(jail, slot)));
            }
            // The held cell no longer resolves: release it, then assign fresh below.
            store.release(prisoner);
        }

        // Candidates arrive sorted loaded-first and then nearest, so the first successful claim is
        // the preferred cell. When the store's own check refuses a claim, the loop moves on to the
        // next candidate.
        for (Candidate candidate : candidates(level, store, from, now)) {
            // The row's time window runs from now to now plus the lease. Example: at game time
            // 100000 with the minimum 6000-tick lease, the row carries 100000 and 106000.
            CellOccupancy row = new CellOccupancy(candidate.jail().id(), candidate.slot().index(),
                    prisoner, sentenceId, false, now, now + lease());
            // claim() re-checks the cell inside the store.
            if (store.claim(row, now)) {
                return Optional.of(new Reserved(candidate.jail(), candidate.slot(),
                        anchorOf(candidate.jail(), candidate.slot())));
            }
        }
        return Optional.empty();
    }

    /**
     * distance is the squared block distance from the search origin and only orders candidates;
     * loaded records whether the stand could be checked at scan time.
     */
    private record Candidate(PermanentJail jail, PermanentJail.Slot slot, double distance, boolean loaded) {}

    /**
     * All free, valid, safe cells for the prisoner, ordered by loaded-first then distance from
     * {@code from}. When a village is found at or near {@code from}, only that village's jails
     * qualify; otherwise any jail whose entrance lies within the configured maximum distance.
     */
    static List<Candidate> candidates(ServerLevel level, PermanentJailStore store, BlockPos from, long now) {
        ResourceLocation dimension = level.dimension().location();
        // The village at the origin wins. Otherwise the nearest village found by the 64 search is
        // used. Only when neither is found does the distance ceiling decide jurisdiction.
        OptionalInt village = McaHandles.villageAt(level, from);
        if (village.isEmpty()) {
            village = McaHandles.nearestVillageId(level, from, 64);
        }
        // The ceiling is compared with a squared distance, so it is squared below. Example: 256
        // admits entrances up to 65536 squared blocks away. A ceiling of zero or less lifts the
        // limit.
        double ceiling = assignedMaxDistance();
        List<Candidate> out = new ArrayList<>();
        for (PermanentJail jail : store.jails()) {
            // Inactive jails and jails in another dimension are never candidates.
            if (!jail.active() || !jail.dimension().equals(dimension)) {
                continue;
            }
            // Example: with village 5 found, a jail tagged 5 qualifies at any distance, while a
            // jail tagged 6 or -1 is skipped however close it is.
            boolean jurisdiction = village.isPresent()
                    ? jail.villageId() == village.getAsInt()
                    : ceiling <= 0 || jail.entrance().distSqr(from) <= ceiling * ceiling;
            if (!jurisdiction) {
                continue; // never a silent cross-village assignment
            }
            for (PermanentJail.Slot slot : jail.slots()) {
                if (!slot.valid() || store.at(jail.id(), slot.index(), now) != null) {
                    continue; // invalid or already held cells are never reserved
                }
                // An unloaded stand cannot be safety-checked, so it is kept but ranked after every
                // loaded cell.
                boolean loaded = level.isLoaded(slot.stand());
                // A loaded cell whose stand is no longer safe is never reserved.
                if (loaded && SafeCustodyDestination.validate(level, slot.stand(), 1).isEmpty()) {
                    continue;
                }
                // Ranking uses the distance to the stand, while the jurisdiction test above
                // measured from the entrance.
                out.add(new Candidate(jail, slot, slot.stand().distSqr(from), loaded));
            }
        }
        // Sorting on !loaded puts loaded cells (false) ahead of unloaded ones (true); ties go to
        // the smaller squared distance.
        out.sort(Comparator.comparing((Candidate c) -> !c.loaded()).thenComparingDouble(Candidate::distance));
        return out;
    }

    /**
     * Radius 1 matches the radius confine uses when it tests whether the prisoner is still inside
     * the cell.
     */
    static JailAnchor anchorOf(PermanentJail jail, PermanentJail.Slot slot) {
        return new JailAnchor(slot.stand(), jail.dimension(), 1);
    }

    /**
     * Marks the prisoner's held cell occupied under the given sentence and closes and locks its
     * door. False when the prisoner holds no cell.
     */
    public static boolean onArrived(MinecraftServer server, UUID prisoner, @Nullable UUID sentenceId) {
        PermanentJailStore store = store(server);
        if (store == null || !ServerMutationGate.allows(server)) {
            return false;
        }
        long now = server.overworld().getGameTime();
        CellOccupancy row = store.forPrisoner(prisoner, now).orElse(null);
        if (row == null) {
            return false;
        }
        // Occupancy follows the current sentence.
        store.update(row.occupy(sentenceId));
        // The row is already marked occupied at this point. If the jail or slot no longer
        // resolves, only the door step is skipped and the method still returns true.
        PermanentJail jail = store.jail(row.jailId());
        PermanentJail.Slot slot = jail == null ? null : jail.slot(row.slot());
        if (jail != null && slot != null) {
            setDoor(server, jail, slot, false, true); // close and lock behind the prisoner
        }
        return true;
    }

    /** Whether a permanent cell currently holds {@code prisoner}. */
    public static boolean holds(@Nullable MinecraftServer server, @Nullable UUID prisoner) {
        // Any live row counts, so a cell that is reserved but not yet arrived at also makes this
        // true.
        PermanentJailStore store = store(server);
        return store != null && prisoner != null
                && store.forPrisoner(prisoner, server.overworld().getGameTime()).isPresent();
    }

    /**
     * Escape/invalid-reference vacate: release WITHOUT teleporting the held entity anywhere.
     */
    public static boolean vacateOnEscape(@Nullable MinecraftServer server, @Nullable UUID prisoner) {
        // Passing false skips only the move-out step. The cell is still freed and its door opened
        // and unlocked, but the entity stays where it is.
        return release(server, prisoner, false);
    }

    /**
     * Custody ended lawfully: releases the cell, opens and unlocks its door, and moves an
     * occupant still inside the facility out to the entrance. No row → false.
     */
    public static boolean releaseFor(@Nullable MinecraftServer server, @Nullable UUID prisoner) {
        return release(server, prisoner, true);
    }

    private static boolean release(@Nullable MinecraftServer server, @Nullable UUID prisoner,
                                   boolean moveOccupant) {
        PermanentJailStore store = store(server);
        if (store == null || prisoner == null) {
            return false;
        }
        // The row is removed from the store first. Even when its jail or slot no longer resolves,
        // the hold is gone and the method reports success.
        CellOccupancy row = store.release(prisoner).orElse(null);
        if (row == null) {
            return false;
        }
        PermanentJail jail = store.jail(row.jailId());
        PermanentJail.Slot slot = jail == null ? null : jail.slot(row.slot());
        if (jail != null && slot != null) {
            setDoor(server, jail, slot, true, false); // open and unlock
            ServerLevel level = JailService.resolveLevel(server, jail.dimension());
            // Move the occupant out only when asked to and the cell was actually occupied.
            if (moveOccupant && level != null && row.occupied()) {
                // Online players are found through the player list whatever their level; other
                // entities are looked up only in the jail's level.
                Entity inside = server.getPlayerList().getPlayer(prisoner);
                if (inside == null) {
                    inside = level.getEntity(prisoner);
                }
                // Only move an occupant still inside this facility's region.
                if (inside != null && inside.level() == level
                        && jail.contains(jail.dimension(), inside.blockPosition())) {
                    // Step out at the entrance — bounded and safety-checked.
                    BlockPos exit = boundedExit(level, jail.entrance(), jail.min().getY() - 1,
                            jail.max().getY(), inside);
                    // boundedExit searches from one block below the box floor up to the box top,
                    // so the exit never lands outside the facility's vertical span. With no exit
                    // found, nothing is moved.
                    if (exit != null) {
                        if (inside instanceof ServerPlayer player) {
                            // Players take the level-aware teleport and keep their current facing;
                            // the +0.5 offsets centre them on the block.
                            player.teleportTo(level, exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5,
                                    player.getYRot(), player.getXRot());
                        } else {
                            // The coordinate-only teleport keeps the entity in its current level,
                            // which the check above already required to be the jail's level.
                            inside.teleportTo(exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5);
                        }
                    }
                    // No safe exit: the occupant stays where they are.
                    return true;
                }
            }
        }
        // Also reached when nobody was moved: an unoccupied reservation, an absent entity, or an
        // occupant already outside the box. The release itself still succeeded.
        return true;
    }

    /**
     * Move a player back into a permanent cell. Searches the recorded jail dimension first,
     * then the player's current level; false when no cell could be reserved or reached.
     */
    public static boolean rehome(ServerPlayer player, JailState jail) {
        MinecraftServer server = player.getServer();
        if (server == null || !(player.level() instanceof ServerLevel here)) {
            return false;
        }
        // resolveLevel may give null for the recorded dimension, in which case the search falls
        // back to the player's current level.
        ServerLevel level = JailService.resolveLevel(server, jail.getJailDim());
        ServerLevel searchIn = level == null ? here : level;
        // The recorded anchor is only a meaningful origin in the recorded level. When that level
        // is missing, searchIn is here, the comparison fails, and the player's own position is
        // used.
        BlockPos from = searchIn == level && jail.getJailAnchor() != null
                ? jail.getJailAnchor() : player.blockPosition();
        Reserved reserved = reserve(searchIn, player.getUUID(), jail.getSentenceId(), from).orElse(null);
        // A second attempt from the player's own position in their current level, made only when
        // the first search ran in another level.
        if (reserved == null && searchIn != here) {
            reserved = reserve(here, player.getUUID(), jail.getSentenceId(), player.blockPosition()).orElse(null);
        }
        if (reserved == null) {
            return false;
        }
        JailAnchor anchor = reserved.anchor();
        // Teleport against a copy retargeted at the cell, and commit the new anchor only after
        // the move succeeded; on failure the reservation is released.
        JailState copy = jail.copy();
        copy.reanchor(anchor.pos(), anchor.dim(), anchor.radius(), false);
        // On a failed teleport, vacateOnEscape releases whatever row the prisoner holds. That may
        // be a cell reserve reused rather than a fresh one, and its door is opened too.
        if (!JailService.teleportToAnchor(player, copy)) {
            vacateOnEscape(server, player.getUUID());
            return false;
        }
        // The anchor is committed before onArrived and the custody transfer, because the transfer
        // below reads the new anchor and dimension back from jail.
        jail.reanchor(anchor.pos(), anchor.dim(), anchor.radius(), false);
        onArrived(server, player.getUUID(), jail.getSentenceId());
        // The lawful custody now belongs to the new cell.
        CustodyService.transferLawfulCustody(server, player.getUUID(),
                CustodyOwner.jail(-1, jail.getJailAnchor(), jail.getJailDim()));
        // Status is sent only after every state change above, so the client sees the new anchor.
        CrimeNetwork.sendSelfStatus(player);
        player.sendSystemMessage(Component.translatable("mcacrime.jail.rehomed"));
        return true;
    }

    /**
     * The active permanent jail whose valid slot stands on {@code anchor} in {@code dim};
     * empty without a store or when no such slot exists.
     */
    public static java.util.Optional<PermanentJail> jailContainingSlot(@Nullable MinecraftServer server,
                                                                       @Nullable ResourceLocation dim,
                                                                       @Nullable BlockPos anchor) {
        PermanentJailStore store = store(server);
        if (store == null || dim == null || anchor == null) {
            return java.util.Optional.empty();
        }
        // The first match in store order wins. Only active jails and valid slots qualify here,
        // unlike isPermanentAnchor and doorOf, which match any enrolled stand.
        for (PermanentJail pj : store.jails()) {
            if (!pj.active() || !dim.equals(pj.dimension())) {
                continue;
            }
            for (PermanentJail.Slot slot : pj.slots()) {
                if (slot.valid() && slot.stand().equals(anchor)) {
                    return java.util.Optional.of(pj);
                }
            }
        }
        return java.util.Optional.empty();
    }

    /** Whether {@code pos} is the stand of any enrolled permanent cell in {@code dimension}. */
    public static boolean isPermanentAnchor(@Nullable MinecraftServer server, @Nullable ResourceLocation dimension,
                                            @Nullable BlockPos pos) {
        PermanentJailStore store = store(server);
        if (store == null || dimension == null || pos == null) {
            return false;
        }
        // Inactive jails and invalid slots still count here, so the stand of a damaged or inactive
        // cell is still recognised as permanent.
        for (PermanentJail jail : store.jails()) {
            if (!jail.dimension().equals(dimension)) {
                continue;
            }
            for (PermanentJail.Slot slot : jail.slots()) {
                if (slot.stand().equals(pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Free stranded holds: a cell held for someone with no custody record who is not a known
     * player is released. Returns how many holds were freed.
     */
    public static int releaseOrphaned(@Nullable MinecraftServer server) {
        PermanentJailStore store = store(server);
        if (store == null || !ServerMutationGate.allows(server)) {
            return 0;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        int freed = 0;
        // A hold is freed only when three things are true: there is no custody record, the
        // prisoner is not a known player, and releaseFor actually removed a row. A player's hold
        // is therefore never freed here. releaseFor also opens the door and moves the occupant
        // out.
        for (CellOccupancy row : store.occupancy()) {
            if (data.getCustody(row.prisoner()) == null
                    && !PlayerIdentity.isKnownPlayer(server, row.prisoner())
                    && releaseFor(server, row.prisoner())) {
                freed++;
            }
        }
        if (freed > 0) {
            McaCrime.LOGGER.info("MCA: Crime freed {} permanent jail cell(s) still held for villagers no longer in custody", freed);
        }
        return freed;
    }

    /** The door of the cell whose stand is {@code stand}, if that slot exists; empty otherwise. */
    public static java.util.Optional<BlockPos> doorOf(@Nullable MinecraftServer server,
                                                      @Nullable ResourceLocation dimension,
                                                      @Nullable BlockPos stand) {
        PermanentJailStore store = store(server);
        if (store == null || dimension == null || stand == null) {
            return java.util.Optional.empty();
        }
        for (PermanentJail jail : store.jails()) {
            if (!jail.dimension().equals(dimension)) {
                continue;
            }
            for (PermanentJail.Slot slot : jail.slots()) {
                if (slot.stand().equals(stand)) {
                    // A slot without a door and a missing slot both give empty, so callers cannot
                    // tell them apart. The first stand match wins, whether or not the jail is
                    // active.
                    return java.util.Optional.ofNullable(slot.door());
                }
            }
        }
        return java.util.Optional.empty();
    }

    /**
     * Fugitive capture: reserves a cell in the player's current level and teleports them into
     * it, clearing the escaped flag. False when no cell could be reserved or reached.
     */
    public static boolean recapture(ServerPlayer player, JailState jail) {
        MinecraftServer server = player.getServer();
        // Unlike rehome, the search never leaves the player's current level, so a fugitive is only
        // placed in a cell in the dimension where they were caught.
        ServerLevel here = player.level() instanceof ServerLevel s ? s : null;
        if (server == null || here == null) {
            return false;
        }
        // Search from the recorded anchor when it lies in the current level, else from the player.
        ServerLevel recordedLevel = JailService.resolveLevel(server, jail.getJailDim());
        BlockPos searchFrom = recordedLevel == here && jail.getJailAnchor() != null
                ? jail.getJailAnchor() : player.blockPosition();
        // reserve may hand back a cell the fugitive still holds instead of a new one.
        Reserved reserved = reserve(here, player.getUUID(), jail.getSentenceId(), searchFrom).orElse(null);
        if (reserved == null) {
            return false;
        }
        JailAnchor anchor = reserved.anchor();
        // Same commit-after-success retargeting as rehome().
        JailState moved = jail.copy();
        moved.reanchor(anchor.pos(), anchor.dim(), anchor.radius(), false);
        // A failed teleport frees the reserved row and leaves jail unchanged, including its
        // escaped flag.
        if (!JailService.teleportToAnchor(player, moved)) {
            vacateOnEscape(server, player.getUUID());
            return false;
        }
        jail.reanchor(anchor.pos(), anchor.dim(), anchor.radius(), false);
        // The escaped flag is cleared only after the teleport succeeded and the new anchor is
        // committed.
        jail.setEscaped(false);
        onArrived(server, player.getUUID(), jail.getSentenceId());
        CustodyService.transferLawfulCustody(server, player.getUUID(),
                CustodyOwner.jail(-1, jail.getJailAnchor(), jail.getJailDim()));
        CrimeNetwork.sendSelfStatus(player);
        return true;
    }

    /** Where a live prisoner stands relative to their permanent cell. */
    public enum Confinement {
        /** Another dimension, or no occupied held row. */
        NOT_HERE,
        /** Inside the enrolled stand cell: the safe steady state. */
        HELD,
        /** Outside the cell but the door is NOT breached: brought back to the cell stand. */
        RETURNED,
        /** Outside the cell AND the enrolled door is open/broken/missing: a real escape. */
        ESCAPED
    }

    /**
     * Checks a held prisoner against their cell and brings them back when they left it through
     * an intact, closed door. Returns where the prisoner stands; the caller emits its own
     * messaging.
     */
    public static Confinement confine(MinecraftServer server, ServerLevel level, UUID captive,
                                      LivingEntity held) {
        // With no store, row stays null and the chain below collapses to NOT_HERE without touching
        // store.
        PermanentJailStore store = store(server);
        long now = level.getGameTime();
        CellOccupancy row = store == null ? null
                : store.forPrisoner(captive, now).orElse(null);
        PermanentJail jail = row == null ? null : store.jail(row.jailId());
        PermanentJail.Slot slot = jail == null ? null : jail.slot(row.slot());
        // A non-null slot implies that jail and row are non-null, so this one check guards the
        // reads after it. An unoccupied reservation, where the prisoner is still being escorted,
        // also yields NOT_HERE.
        if (slot == null || !row.occupied()
                || !jail.dimension().equals(level.dimension().location())) {
            return Confinement.NOT_HERE;
        }
        // Uses the same radius 1 as the anchor built by anchorOf, and also requires the prisoner's
        // level to be the jail's dimension.
        if (JailRegion.contains(slot.stand(), 1, jail.dimension(), held.blockPosition(),
                level.dimension().location())) {
            return Confinement.HELD;
        }
        // A missing, unloaded, replaced or open door counts as a breach.
        boolean breached = slot.door() == null
                || !level.isLoaded(slot.door())
                || !(level.getBlockState(slot.door()).getBlock() instanceof CellDoorBlock)
                || level.getBlockState(slot.door()).getValue(net.minecraft.world.level.block.DoorBlock.OPEN);
        // The checks short-circuit in order, so OPEN is read only from a loaded block that is a
        // cell door. An unloaded door counts as breached, so an open path cannot hide behind
        // unloaded chunks.
        if (breached) {
            return Confinement.ESCAPED;
        }
        // If the stand no longer validates, the prisoner is not moved, but RETURNED is still
        // reported.
        BlockPos back = SafeCustodyDestination.validate(level, slot.stand(), 1).orElse(null);
        if (back != null) {
            McaCompat.stopModNavigation(held);
            held.teleportTo(back.getX() + 0.5, back.getY(), back.getZ() + 0.5);
        }
        return Confinement.RETURNED;
    }

    /** Open or close the cell door and set its lock. */
    static void setDoor(MinecraftServer server, PermanentJail jail, PermanentJail.Slot slot,
                        boolean open, boolean locked) {
        if (slot.door() == null) {
            return;
        }
        ServerLevel level = JailService.resolveLevel(server, jail.dimension());
        if (level == null || !level.isLoaded(slot.door())) {
            return; // can't touch an unloaded cell
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        LockTarget target = LockTargetNormalizer.forBlock(level, level.dimension().location(), slot.door());
        // Only an existing lock's state is changed. A door without a lock record gets none here;
        // ensureLocks is what creates them.
        LockRecord lock = LockService.at(data, target).orElse(null);
        if (lock != null) {
            LockService.setLocked(data, lock.lockId(), locked);
        }
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(slot.door());
        // The open state is applied to any DoorBlock with an OPEN property, not only to cell
        // doors, while the lock step above ran whatever the block type.
        if (state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock door
                && state.hasProperty(net.minecraft.world.level.block.DoorBlock.OPEN)) {
            // No entity opens the door.
            door.setOpen(null, level, state, slot.door(), open);
        }
    }

    /** Result of {@link #register}: the facility, or why it was refused. */
    public record Registration(@Nullable PermanentJail jail, String refusalKey) {}

    /**
     * Register a permanent jail over the box spanned by two corners. A cell is a bed or bunk
     * foot with a cell door's lower half within 3 blocks and a safe stand beside the bed; at
     * most 16 cells are enrolled. The entrance is the safe stand nearest the centre within two
     * blocks outside the box.
     */
    public static Registration register(ServerLevel level, BlockPos from, BlockPos to,
                                        String name, PermanentJail.Origin origin) {
        // The corners may come in any order. Normalising them to min and max makes the bounds, the
        // size cap and the overlap test independent of that order.
        BlockPos min = new BlockPos(Math.min(from.getX(), to.getX()),
                Math.min(from.getY(), to.getY()), Math.min(from.getZ(), to.getZ()));
        BlockPos max = new BlockPos(Math.max(from.getX(), to.getX()),
                Math.max(from.getY(), to.getY()), Math.max(from.getZ(), to.getZ()));
        // The volume is computed in long and compared with 16384. Example: a 32x16x32 box is
        // exactly 16384 and accepted, while 33x16x32 is refused.
        if ((long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1)
                * (max.getZ() - min.getZ() + 1) > 128 * 128) {
            return new Registration(null, "mcacrime.facility.register.too_big");
        }
        // The whole box must be loaded.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!level.isLoaded(pos)) {
                return new Registration(null, "mcacrime.facility.register.not_loaded");
            }
        }
        PermanentJailStore store = store(level.getServer());
        if (store == null || !ServerMutationGate.allows(level.getServer())) {
            return new Registration(null, "mcacrime.facility.read_only");
        }
        // Overlap is tested against every jail in the dimension, active or not.
        for (PermanentJail other : store.jails()) {
            if (other.dimension().equals(level.dimension().location())
                    && overlaps(other.min(), other.max(), min, max)) {
                return new Registration(null, "mcacrime.facility.register.overlaps");
            }
        }

        List<PermanentJail.Slot> slots = scanSlots(level, min, max);
        if (slots.isEmpty()) {
            return new Registration(null, "mcacrime.facility.register.no_cells");
        }
        // Integer division truncates toward zero. Example: min x -5 and max x 0 give a centre x of
        // -2.
        BlockPos center = new BlockPos((min.getX() + max.getX()) / 2, min.getY(), (min.getZ() + max.getZ()) / 2);
        OptionalInt village = McaHandles.villageAt(level, center);
        if (village.isEmpty()) {
            village = McaHandles.nearestVillageId(level, center, 64);
        }
        BlockPos entrance = entranceFor(level, min, max).orElse(null);
        if (entrance == null) {
            return new Registration(null, "mcacrime.facility.register.no_exit");
        }

        // Without a village the facility is tagged -1. candidates compares this tag with the
        // arrest's village id whenever one is found, and otherwise falls back to the distance
        // ceiling.
        PermanentJail jail = new PermanentJail(UUID.randomUUID(), level.dimension().location(),
                village.orElse(-1), origin, min, max, entrance, slots, 0,
                PermanentJail.State.ACTIVE, name, level.getGameTime(), List.of());
        // put may refuse, which is reported as full. Locks and the provisioned mark are applied
        // only once the jail is stored.
        if (!store.put(jail)) {
            return new Registration(null, "mcacrime.facility.full");
        }
        // Every door lies inside the box that was just checked as loaded, so each door passes
        // ensureLocks' loaded test.
        ensureLocks(level, jail);
        if (village.isPresent()) {
            // Mark the village as provisioned.
            store.markProvisioned(villageKey(jail.dimension(), village.getAsInt()));
        }
        return new Registration(jail, "");
    }

    /** Closed-box overlap in 3D — two facilities must never own the same block. */
    static boolean overlaps(BlockPos aMin, BlockPos aMax, BlockPos bMin, BlockPos bMax) {
        // Bounds are inclusive at both ends. Example: a max x of 10 and b min x of 10 overlap,
        // while b min x of 11 does not.
        return aMin.getX() <= bMax.getX() && aMax.getX() >= bMin.getX()
                && aMin.getY() <= bMax.getY() && aMax.getY() >= bMin.getY()
                && aMin.getZ() <= bMax.getZ() && aMax.getZ() >= bMin.getZ();
    }

    /** Slot scan over the box, at most 16 cells. */
    static List<PermanentJail.Slot> scanSlots(ServerLevel level, BlockPos min, BlockPos max) {
        List<PermanentJail.Slot> slots = new ArrayList<>();
        // Collect the lower door halves once.
        List<BlockPos> doors = new ArrayList<>();
        // betweenClosed reuses one mutable position across iterations, so each door is copied with
        // immutable() before it is stored.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof CellDoorBlock
                    && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
                doors.add(pos.immutable());
            }
        }
        // Beds are visited in betweenClosed order and the scan stops at the sixteenth accepted
        // slot, so extra beds later in the box are never enrolled.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (slots.size() >= PermanentJail.MAX_SLOTS) {
                break;
            }
            BlockState state = level.getBlockState(pos);
            // Only the foot half of a bunk or bed counts, so each bed yields at most one
            // candidate.
            boolean foot = (state.getBlock() instanceof BunkBlock && state.getValue(BunkBlock.PART) == BedPart.FOOT)
                    || (state.getBlock() instanceof net.minecraft.world.level.block.BedBlock
                    && state.getValue(net.minecraft.world.level.block.BedBlock.PART) == BedPart.FOOT);
            if (!foot) {
                continue;
            }
            BlockPos bed = pos.immutable();
            // Nearest door within 3 blocks of the bed foot.
            BlockPos door = doors.stream()
                    .filter(d -> d.distManhattan(bed) <= 3)
                    .min(Comparator.comparingInt(d -> d.distManhattan(bed)))
                    .orElse(null);
            if (door == null) {
                continue;
            }
            BlockPos stand = standBeside(level, min, max, bed, door);
            if (stand != null) {
                // The index is the list size before adding, so indexes run 0, 1, 2 in enrolment
                // order and match list positions. A bed without a stand leaves no gap.
                slots.add(new PermanentJail.Slot(slots.size(), stand, door, true));
            }
        }
        return slots;
    }

    /**
     * The cell's stand tile: a safe, collision-free block orthogonally adjacent to the bed
     * foot, nearest the door. With bounds given, a tile outside them in X/Z is never chosen.
     */
    @Nullable
    static BlockPos standBeside(ServerLevel level, BlockPos bed, BlockPos door) {
        // The unbounded variant: no box limit is placed on the stand tile.
        return standBeside(level, null, null, bed, door);
    }

    @Nullable
    static BlockPos standBeside(ServerLevel level, @Nullable BlockPos min, @Nullable BlockPos max,
                                BlockPos bed, BlockPos door) {
        BlockPos best = null;
        int bestDistance = Integer.MAX_VALUE;
        // Only the four horizontal neighbours at the bed's height are tried. On equal door
        // distance, the earlier direction in north, south, east, west order is kept.
        for (BlockPos near : List.of(bed.north(), bed.south(), bed.east(), bed.west())) {
            if (min != null && max != null
                    && (near.getX() < min.getX() || near.getX() > max.getX()
                    || near.getZ() < min.getZ() || near.getZ() > max.getZ())) {
                continue;
            }
            // A neighbour must pass both the validate check and the standing-box collision test
            // before its distance to the door is compared.
            if (SafeCustodyDestination.validate(level, near, 0).isEmpty()) {
                continue;
            }
            // Physical passability, not just floor support.
            if (!level.noCollision(null, SafeCustodyDestination.standingBox(near))) {
                continue;
            }
            int distance = near.distManhattan(door);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = near.immutable();
            }
        }
        return best;
    }

    /**
     * A safety-checked exit near the facility entrance for a prisoner leaving permanent custody.
     * The search tries the entrance level, then one below, then one above, in rings up to 4
     * blocks out, and stays within {@code minY..maxY}. The occupant's full standing box must be
     * free. Null when no acceptable exit exists.
     */
    @Nullable
    private static BlockPos boundedExit(ServerLevel level, BlockPos entrance, int minY, int maxY,
                                        net.minecraft.world.entity.Entity inside) {
        // Heights are tried in the order 0, -1, +1, and each height's rings are used up before the
        // next. A far exit at entrance height therefore beats a near one a block lower.
        for (int dy : new int[] {0, -1, 1}) {
            for (int ring = 0; ring <= 4; ring++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        // Ring n visits only the perimeter cells where the larger of |dx| and |dz|
                        // equals n. Example: ring 1 is the 8 cells around the entrance, and ring 4
                        // has 32.
                        if (ring > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                            continue;
                        }
                        BlockPos cand = entrance.offset(dx, dy, dz);
                        // Heights outside minY..maxY are skipped before the costlier safety
                        // checks.
                        if (cand.getY() < minY || cand.getY() > maxY) {
                            continue;
                        }
                        if (SafeCustodyDestination.isSafeStand(level, cand)
                                && level.noCollision(inside, SafeCustodyDestination.standingBox(cand))) {
                            return cand.immutable();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A safe stand nearest the facility centre, probed at the box's floor level on every (x,z)
     * up to two blocks outside the box.
     */
    static Optional<BlockPos> entranceFor(ServerLevel level, BlockPos min, BlockPos max) {
        BlockPos center = new BlockPos((min.getX() + max.getX()) / 2, min.getY(), (min.getZ() + max.getZ()) / 2);
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int x = min.getX() - 2; x <= max.getX() + 2; x++) {
            for (int z = min.getZ() - 2; z <= max.getZ() + 2; z++) {
                // Only the two-block band around the box is probed. Example: a 5x5 footprint gives
                // a 9x9 grid, of which 56 cells are outside.
                boolean outside = x < min.getX() || x > max.getX() || z < min.getZ() || z > max.getZ();
                if (!outside) {
                    continue;
                }
                BlockPos probe = new BlockPos(x, min.getY(), z);
                // validate may return a block other than the probe, and it is that returned stand
                // whose distance is compared and kept.
                Optional<BlockPos> stand = SafeCustodyDestination.validate(level, probe, 3);
                // The strict less-than keeps the first stand found at a given distance, in
                // x-then-z order.
                if (stand.isPresent() && stand.get().distSqr(center) < bestDistance) {
                    bestDistance = stand.get().distSqr(center);
                    best = stand.get();
                }
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Gives every loaded enrolled door without a lock a new, unlocked lock.
     */
    static void ensureLocks(ServerLevel level, PermanentJail jail) {
        // Only loaded doors are handled, so a door left unloaded gets no lock until a later call
        // reaches it.
        CrimeWorldData data = CrimeWorldData.get(level.getServer());
        for (PermanentJail.Slot slot : jail.slots()) {
            if (slot.door() == null || !level.isLoaded(slot.door())) {
                continue;
            }
            LockTarget target = LockTargetNormalizer.forBlock(level, level.dimension().location(), slot.door());
            if (LockService.at(data, target).isEmpty()) {
                // A new lock is set unlocked straight away, so the door of an empty cell stays
                // usable until onArrived locks it. Doors that already have a lock keep both the
                // lock and its state.
                LockService.create(data, target, null)
                        .ifPresent(lock -> LockService.setLocked(data, lock.lockId(), false));
            }
        }
    }

    private static int validationCursor;

    /** Maintenance tick: prune leases, then validate the cells of one jail in round-robin order. */
    public static void tick(MinecraftServer server) {
        PermanentJailStore store = store(server);
        if (store == null || !ServerMutationGate.allows(server)) {
            return;
        }
        long now = server.overworld().getGameTime();
        store.prune(now);
        List<PermanentJail> jails = store.jails();
        if (jails.isEmpty()) {
            return;
        }
        // floorMod keeps the index in range even after the int cursor wraps negative. Example: 3
        // jails and cursor 4 validate jail 1.
        PermanentJail jail = jails.get(Math.floorMod(validationCursor++, jails.size()));
        ServerLevel level = JailService.resolveLevel(server, jail.dimension());
        if (level == null) {
            return; // dimension not available: re-validate next time
        }
        // A facility still being built is handed to commissioning recovery instead.
        if (jail.state() == PermanentJail.State.BUILDING) {
            // A building facility returns right after recovery, so its slots are not validated on
            // this pass.
            JailCommissioning.recover(level, store, jail);
            return;
        }
        if (!jail.active()) {
            return;
        }
        List<PermanentJail.Slot> next = new ArrayList<>();
        boolean changed = false;
        for (PermanentJail.Slot slot : jail.slots()) {
            if (!level.isLoaded(slot.stand()) || (slot.door() != null && !level.isLoaded(slot.door()))) {
                next.add(slot); // cannot verify while unloaded: keep the last known state
                continue;
            }
            // A slot without a door passes the door check.
            boolean doorOk = slot.door() == null
                    || level.getBlockState(slot.door()).getBlock() instanceof CellDoorBlock;
            boolean standOk = SafeCustodyDestination.validate(level, slot.stand(), 0).isPresent()
                    || store.at(jail.id(), slot.index(), now) != null; // a held cell's stand is not re-judged
            boolean valid = doorOk && standOk;
            // Only changes in validity are written. Slots whose state stands are kept as is, and
            // the full slot list is rebuilt in its original order.
            if (valid != slot.valid()) {
                changed = true;
                // repaired and invalid flip a slot's validity. An invalid slot is skipped by
                // candidates and freeCells, but an existing hold on it is left alone.
                next.add(valid ? slot.repaired() : slot.invalid());
                if (!valid) {
                    McaCrime.LOGGER.info("MCA: Crime jail {} cell {} at {} is damaged; it takes nobody new until repaired",
                            jail.name(), slot.index(), slot.stand());
                }
            } else {
                next.add(slot);
            }
        }
        if (changed) {
            // The whole rebuilt slot list is written back with a single put, only when some slot's
            // validity flipped.
            store.put(jail.withSlots(next));
        }
    }

    /** The reservation lease window: {@code arrestEscortTimeoutTicks}, at least 6000 ticks. */
    static long lease() {
        try {
            // Example: a configured timeout of 2400 ticks gives 6000, and 12000 stays 12000.
            // Without a loaded config the minimum applies.
            return Math.max(MIN_LEASE_TICKS, McaCrimeConfig.COMMON.arrestEscortTimeoutTicks.get());
        } catch (IllegalStateException e) {
            return MIN_LEASE_TICKS;
        }
    }

    static double assignedMaxDistance() {
        try {
            // The default when the config is not loaded is 256. Zero or less lifts the ceiling in
            // candidates.
            return McaCrimeConfig.COMMON.jailAssignedMaxDistance.get();
        } catch (IllegalStateException e) {
            return 256.0;
        }
    }

    /** Operator-facing name: the configured label, else the id's first eight characters. */
    static String describe(PermanentJail jail) {
        // The first eight characters of a UUID's text form are its first hex group.
        return jail.name().isEmpty() ? jail.id().toString().substring(0, 8) : jail.name();
    }

    /** Valid cells in a facility that nobody holds. */
    public static int freeCells(MinecraftServer server, PermanentJail jail) {
        PermanentJailStore store = store(server);
        if (store == null) {
            return 0;
        }
        long now = server.overworld().getGameTime();
        int free = 0;
        for (PermanentJail.Slot slot : jail.slots()) {
            // Any live row, occupied or only reserved, makes a cell not free, which matches what
            // candidates skips.
            if (slot.valid() && store.at(jail.id(), slot.index(), now) == null) {
                free++;
            }
        }
        return free;
    }
}
