/*
 * Carries out one take request of a frisk. The slot must still be the one shown, at the revision
 * the searcher saw. Stolen goods go through StolenGoodsTransfer, which files or escrows them, and a
 * stolen stack comes out of the thief's pockets too, so a take is refused once they no longer hold
 * it; a pocket that holds goods on record as stolen is taken as that record. Any other slot moves
 * its items into the searcher's inventory, once per transfer id and only if all of them fit. A take
 * that went through raises the slot's revision.
 */
package dev.selradex.mcacrime.frisk;

import dev.selradex.mcacrime.network.ActionValidation;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.StolenGoodsRecord;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** One take from a frisked subject. */
public final class FriskTransaction {

    /** The outcome: a refusal or NONE, the transfer id, what moved, and the message to show. */
    public record Result(FriskRefusal refusal, @Nullable UUID transferId, ItemStack moved, String feedbackKey) {

        public static Result refused(FriskRefusal refusal) {
            return new Result(refusal, null, ItemStack.EMPTY, refusal.messageKey());
        }
    }

    private FriskTransaction() {
    }

    static Result take(ServerPlayer searcher, LivingEntity subject, FriskSession session, int viewIndex,
            int expectedRevision, int count, long now) {
        if (viewIndex < 0 || viewIndex >= session.view().size() || session.revision(viewIndex) != expectedRevision) {
            return Result.refused(FriskRefusal.SLOT_CHANGED);
        }
        FriskSlotRef ref = session.view().get(viewIndex);
        StolenGoodsRecord record = StolenGoodsInventoryProvider.recordAt(subject, ref);
        ItemStack here = record != null ? ItemStack.EMPTY : FriskingService.provider(ref.providerId()).peek(subject, ref);
        for (StolenGoodsRecord held : StolenGoodsInventoryProvider.held(subject)) {
            // Goods on record as stolen are taken as that record from whichever row shows them.
            ItemStack goods = held.stack(searcher.registryAccess());
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(goods, here)) {
                record = held;
                ref = new FriskSlotRef(StolenGoodsInventoryProvider.ID, FriskSlotKind.STOLEN,
                        StolenGoodsInventoryProvider.indexOf(held));
                count = Math.min(count, goods.getCount());
                break;
            }
        }
        ItemStack stolen = record == null ? ItemStack.EMPTY : record.stack(searcher.registryAccess());
        if (!stolen.isEmpty() && !PocketsInventoryProvider.takeOut(subject, stolen, count, true)) {
            return Result.refused(FriskRefusal.SLOT_CHANGED);
        }
        Result result = ref.kind() == FriskSlotKind.STOLEN
                ? StolenGoodsTransfer.commit(searcher, subject, session, ref, viewIndex, expectedRevision, count,
                        CrimeWorldData.get(searcher.getServer()), now)
                : takeCarried(searcher, subject, session, ref, expectedRevision, count, now);
        if (result.refusal() == FriskRefusal.NONE) {
            PocketsInventoryProvider.takeOut(subject, stolen, count, false);
            session.changed(viewIndex);
        }
        return result;
    }

    private static Result takeCarried(ServerPlayer searcher, LivingEntity subject, FriskSession session,
            FriskSlotRef ref, int expectedRevision, int count, long now) {
        if (!ActionValidation.hasLineOfSight(searcher, subject)) {
            return Result.refused(FriskRefusal.NOT_VISIBLE);
        }
        UUID transferId = SeizureLedger.transferId(session.episodeId(), ref.providerId(), ref.index(),
                expectedRevision, count);
        if (session.alreadyApplied(transferId)) {
            return Result.refused(FriskRefusal.ALREADY_DONE);
        }
        InventoryProvider provider = FriskingService.provider(ref.providerId());
        ItemStack here = provider == null ? ItemStack.EMPTY : provider.peek(subject, ref);
        if (here.isEmpty() || count <= 0 || count > here.getCount()) {
            return Result.refused(FriskRefusal.SLOT_CHANGED);
        }
        if (!InventoryCapacity.wouldTake(searcher.getInventory(), here.copyWithCount(count))) {
            return Result.refused(FriskRefusal.DESTINATION_REFUSED);
        }
        ItemStack taken = provider.extract(subject, ref, count);
        if (taken.isEmpty()) {
            return Result.refused(FriskRefusal.SLOT_CHANGED);
        }
        ItemStack moved = taken.copy();
        searcher.getInventory().add(taken);
        if (!taken.isEmpty() && !provider.restore(subject, ref, taken)) {
            searcher.drop(taken, false);
        }
        session.markApplied(transferId);
        session.stampTransfer(now);
        return new Result(FriskRefusal.NONE, transferId, moved, session.seizureKind().messageKey());
    }
}
