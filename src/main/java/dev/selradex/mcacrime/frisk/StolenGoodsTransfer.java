/*
 * Decides what it means when a frisk searcher takes a stolen-goods record off a thief, checks that
 * take in advance, and carries it out against the world data. disposition sorts each take into
 * recovery, evidence or theft. destinationWouldTake predicts the searcher's side without moving
 * anything, and commit performs the move. An item stack is split into a taken portion and a
 * remainder: a theft files a new record and pockets the portion, while recovery and evidence put
 * the portion into an escrow lot and then try to hand escrow to the owner if they are online.
 * Currency moves only whole and only into escrow. Each successful commit is marked on the session
 * under its transfer id, so a repeated request is refused.
 */
package dev.selradex.mcacrime.frisk;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.engine.CrimeReconciler;
import dev.selradex.mcacrime.mug.npc.StolenGoodsLedger;
import dev.selradex.mcacrime.mug.npc.TheftExecutor;
import dev.selradex.mcacrime.network.ActionValidation;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.PropertyLot;
import dev.selradex.mcacrime.state.world.StolenGoodsRecord;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Moves stolen goods held by a thief during a frisk. */
public final class StolenGoodsTransfer {
    /** What moving one stolen thing means, decided from who takes it. */
    public enum Disposition {
        /** The owner takes back what a thief stole from them. */
        RECOVERY,
        /** A lawful search seizes the goods into escrow for their owner. */
        EVIDENCE,
        /** The searcher takes a thief-held thing for themselves: a new offence. */
        THEFT
    }

    /**
     * Holds only static methods and is never instantiated.
     */
    private StolenGoodsTransfer() {
    }

    /** The meaning of a take. */
    public static Disposition disposition(
            @Nullable UUID searcher,
            UUID ownerCharacter,
            SeizureKind duty) {
        // Owner identity wins over the session's duty, so an owner recovers even during a lawful
        // search. A null searcher never matches and falls through to evidence or theft.
        if (searcher != null && searcher.equals(ownerCharacter)) {
            return Disposition.RECOVERY;
        }
        // For a non-owner, any duty other than LAWFUL_SEARCH counts as theft.
        return duty == SeizureKind.LAWFUL_SEARCH ? Disposition.EVIDENCE : Disposition.THEFT;
    }

    /**
     * Whether the searcher's side of one take would be accepted, decided before anything
     * moves. Evidence needs no room in the searcher's inventory, and currency has no
     * destination to check.
     */
    public static boolean destinationWouldTake(
            FriskSession session,
            ServerPlayer searcher,
            LivingEntity subject,
            FriskSlotRef ref,
            int count) {
        // A missing record means the slot no longer holds stolen goods, so nothing would be
        // accepted.
        StolenGoodsRecord record = StolenGoodsInventoryProvider.recordAt(subject, ref);
        if (record == null) {
            return false;
        }
        if (!record.hasStack()) {
            // Currency has no destination edge at all: there is nothing to predict it for.
            return true;
        }
        ItemStack stack = record.stack(searcher.registryAccess());
        // The count must lie between 1 and the stack size. With a stack of 10, counts of 0 and 11
        // are rejected and 1 to 10 pass.
        if (stack.isEmpty() || count <= 0 || count > stack.getCount()) {
            return false;
        }
        // Evidence goes to escrow rather than to the searcher, so inventory space does not matter
        // for it. Recovery and theft both land in the searcher's inventory and need room for
        // exactly count items.
        if (disposition(searcher.getUUID(), record.owner(), session.seizureKind()) == Disposition.EVIDENCE) {
            return true;
        }
        return InventoryCapacity.wouldTake(searcher.getInventory(), stack.copyWithCount(count));
    }

    /**
     * Moves part of one stolen-goods record off the thief: into the searcher's inventory
     * for a re-theft, otherwise into an escrow lot for the owner.
     */
    static FriskTransaction.Result commit(
            ServerPlayer searcher,
            LivingEntity subject,
            FriskSession session,
            FriskSlotRef ref,
            int viewIndex,
            int expectedRevision,
            int count,
            CrimeWorldData data,
            long now) {
        // Sight is checked before the record is even looked up.
        if (!ActionValidation.hasLineOfSight(searcher, subject)) {
            return FriskTransaction.Result.refused(FriskRefusal.NOT_VISIBLE);
        }
        StolenGoodsRecord record = StolenGoodsInventoryProvider.recordAt(subject, ref);
        // A record that vanished after the view was built is reported as a changed slot.
        if (record == null) {
            return FriskTransaction.Result.refused(FriskRefusal.SLOT_CHANGED);
        }
        // The id is derived from the episode, the slot's provider and index, the expected revision
        // and the count. It also keys lotId and the re-theft filing below.
        UUID transferId = SeizureLedger.transferId(
                session.episodeId(), ref.providerId(), ref.index(), expectedRevision, count);
        // Idempotence survives every movement below: a retried request must not
        // touch the record again after its first movement completed.
        if (session.alreadyApplied(transferId)) {
            return FriskTransaction.Result.refused(FriskRefusal.ALREADY_DONE);
        }
        // The result reports the displayed stack, not the raw record stack, as what moved.
        ItemStack shown = StolenGoodsInventoryProvider.display(subject, record);
        Disposition disposition = disposition(searcher.getUUID(), record.owner(), session.seizureKind());
        MinecraftServer server = searcher.getServer();
        HolderLookup.Provider registries = searcher.registryAccess();

        ItemStack moved;
        String feedback;
        if (record.hasStack()) {
            ItemStack stack = record.stack(registries);
            if (stack.isEmpty() || count <= 0 || count > stack.getCount()) {
                return FriskTransaction.Result.refused(FriskRefusal.SLOT_CHANGED);
            }
            // Split example: a record of 10 with count 3 gives a portion of 3 to move and a
            // remainder of 7 left on the thief. A count of 10 leaves an empty remainder, which
            // makes reduce delete the record.
            ItemStack portion = stack.copyWithCount(count);
            ItemStack remainder = stack.copyWithCount(stack.getCount() - count);
            moved = shown.copyWithCount(count);
            if (disposition == Disposition.THEFT) {
                FriskRefusal refusal = steal(
                        searcher, data, registries, record, transferId, portion, remainder, now);
                if (refusal != FriskRefusal.NONE) {
                    return FriskTransaction.Result.refused(refusal);
                }
                // A theft's feedback key comes from the session's seizure kind, not from deliver.
                feedback = session.seizureKind().messageKey();
            } else {
                // A recovery must fit the searcher's inventory before the ledger moves.
                if (disposition == Disposition.RECOVERY
                        && !InventoryCapacity.wouldTake(searcher.getInventory(), portion)) {
                    return FriskTransaction.Result.refused(FriskRefusal.DESTINATION_REFUSED);
                }
                // The lot carries the owner, the taken portion and the record's transaction id,
                // under its own id from lotId.
                PropertyLot lot = PropertyLot.ofStack(
                        registries, lotId(transferId), record.owner(), portion,
                        record.transactionId(), now);
                // A refused escrow move leaves the record as it was; moveToEscrow undoes its own
                // lot if the reduction fails.
                if (!moveToEscrow(data, registries, record, lot, remainder)) {
                    return FriskTransaction.Result.refused(FriskRefusal.LEDGER_FULL);
                }
                feedback = deliver(server, record.owner(), lot, disposition);
            }
        } else {
            // Currency moves whole, as a single unit.
            if (record.currency() <= 0L || count != 1) {
                // A currency request must name exactly one unit, and the record must hold a
                // positive amount.
                return FriskTransaction.Result.refused(FriskRefusal.SLOT_CHANGED);
            }
            if (disposition == Disposition.THEFT) {
                // Currency cannot be taken for oneself.
                return FriskTransaction.Result.refused(FriskRefusal.NOT_YOUR_PURSE);
            }
            // The whole amount goes into the lot. The null remainder passed below makes reduce
            // delete the record.
            PropertyLot lot = PropertyLot.ofCurrency(
                    lotId(transferId), record.owner(), record.currency(),
                    record.providerId(), record.transactionId(), now);
            if (!moveToEscrow(data, registries, record, lot, null)) {
                return FriskTransaction.Result.refused(FriskRefusal.LEDGER_FULL);
            }
            moved = shown;
            feedback = deliver(server, record.owner(), lot, disposition);
        }

        // This is marked only after a successful movement. Every refusal above returns before this
        // point, so a refused request can be retried under the same id.
        session.markApplied(transferId);
        session.stampTransfer(now);
        CrimeDebug.crime("stolen goods {} ({}): {} took {} from thief {} for owner {}",
                record.transactionId(), disposition, searcher.getUUID(), moved,
                subject.getUUID(), record.owner());
        return new FriskTransaction.Result(
                FriskRefusal.NONE, transferId, moved, feedback);
    }

    /** A lot needs an id of its own; never the record's, so the two can never collide. */
    static UUID lotId(UUID transferId) {
        // Name-based UUIDs are deterministic, so one transfer id always maps to the same lot id.
        // The prefix makes the hashed bytes differ from the transfer id's own.
        return UUID.nameUUIDFromBytes(("lot:frisk:" + transferId).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores the lot first, and only once it is stored reduces the record by the taken
     * amount; an existing lot with the same id, or a refused store, leaves the record untouched.
     */
    private static boolean moveToEscrow(
            CrimeWorldData data,
            HolderLookup.Provider registries,
            StolenGoodsRecord record,
            PropertyLot lot,
            @Nullable ItemStack remainder) {
        // An existing lot under this id counts as failure rather than being overwritten, and so
        // does a store that reports it was not stored.
        if (data.propertyLot(lot.lotId()) != null || !data.putPropertyLot(lot).stored()) {
            return false;
        }
        if (!reduce(data, registries, record, remainder)) {
            // Roll the lot back or the goods arise from nothing on top of the record
            // that never left.
            data.removePropertyLot(lot.lotId());
            return false;
        }
        return true;
    }

    /** Removes the taken amount from the record, or removes the record whole. */
    private static boolean reduce(
            CrimeWorldData data,
            HolderLookup.Provider registries,
            StolenGoodsRecord record,
            @Nullable ItemStack remainder) {
        // A null remainder (currency) or an empty one (the whole stack taken) removes the record.
        // This fails if there was no record to remove.
        if (remainder == null || remainder.isEmpty()) {
            return data.removeStolenGoods(record.transactionId()) != null;
        }
        // Otherwise the record is rewritten under the same transaction id, thief, owner, time,
        // provider and custody, holding only the remainder stack and zero currency.
        StolenGoodsRecord rest = new StolenGoodsRecord(
                record.transactionId(), record.thief(), record.owner(),
                (CompoundTag) remainder.save(registries, new CompoundTag()), 0L,
                record.stolenAt(), record.providerId(), record.custody());
        return data.putStolenGoods(rest).stored();
    }

    /** The searcher steals another thief's haul: a real new offence. */
    private static FriskRefusal steal(
            ServerPlayer searcher,
            CrimeWorldData data,
            HolderLookup.Provider registries,
            StolenGoodsRecord record,
            UUID transferId,
            ItemStack portion,
            ItemStack remainder,
            long now) {
        // Space is checked before anything is filed, so a full inventory refuses without touching
        // the ledger.
        if (!InventoryCapacity.wouldTake(searcher.getInventory(), portion)) {
            return FriskRefusal.DESTINATION_REFUSED;
        }
        Optional<TheftExecutor.TheftResult> filed;
        try {
            // The filing uses transferId, the searcher's id, the record's owner, an empty string,
            // the current time and inventory custody. Its supplier yields a copy of the portion
            // and zero currency.
            filed = StolenGoodsLedger.commitTheft(
                    data, registries, transferId, searcher.getUUID(), record.owner(), "",
                    now, StolenGoodsRecord.Custody.INVENTORY,
                    () -> new TheftExecutor.TheftResult(portion.copy(), 0L));
        } catch (RuntimeException failed) {
            // A failure while filing is a refusal; the searcher has changed nothing at this point.
            McaCrime.LOGGER.error("MCA: Crime could not file the re-theft {}; nothing was taken",
                    transferId, failed);
            return FriskRefusal.LEDGER_FULL;
        }
        if (filed.isEmpty()) {
            // An empty result means nothing was filed, and it is refused the same way as a full
            // ledger.
            return FriskRefusal.LEDGER_FULL;
        }
        // If the original record cannot be reduced, the stolen-goods record keyed by transferId is
        // removed before refusing.
        if (!reduce(data, registries, record, remainder)) {
            data.removeStolenGoods(transferId);
            return FriskRefusal.LEDGER_FULL;
        }
        // Whatever the inventory does not take is dropped at the searcher's feet.
        ItemStack pocketed = portion.copy();
        // Inventory.add shrinks the stack it is given by whatever it accepts, so pocketed ends up
        // holding only the leftover.
        searcher.getInventory().add(pocketed);
        if (!pocketed.isEmpty()) {
            McaCrime.LOGGER.error("MCA: Crime stolen-goods take {} was accepted and then only partly "
                            + "taken by the searcher's inventory ({} left over); the remainder is dropped "
                            + "at their feet",
                    transferId, pocketed.getCount());
            searcher.drop(pocketed, false);
        }
        return FriskRefusal.NONE;
    }

    private static String deliver(
            @Nullable MinecraftServer server, UUID owner, PropertyLot lot, Disposition disposition) {
        // Escrow is handed over at once only when the owner is online and alive. Otherwise the lot
        // stays stored.
        ServerPlayer player = server == null ? null
                : server.getPlayerList().getPlayer(owner);
        if (player != null && player.isAlive()) {
            CrimeReconciler.deliverEscrow(player, server);
        }
        // This is checked after the delivery attempt: a lot still present means the owner has not
        // received it, which picks the held variant of the recovery message. A null server counts
        // as not held.
        boolean held = server != null && CrimeWorldData.get(server).propertyLot(lot.lotId()) != null;
        if (disposition == Disposition.RECOVERY) {
            return held ? "mcacrime.msg.frisk.recovered_held"
                    : "mcacrime.msg.frisk.recovered";
        }
        // Evidence always reports that it was sealed for the owner, whether or not delivery
        // happened.
        return "mcacrime.msg.frisk.sealed_for_owner";
    }
}
