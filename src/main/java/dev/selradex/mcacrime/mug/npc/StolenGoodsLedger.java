/*
 * Files stolen goods in the world data. commitTheft refuses a transaction id that is already
 * filed, runs the take, and stores what it took as a StolenGoodsRecord owned by the victim and held
 * by the thief; an empty take or a refused store files nothing. record files a theft that already
 * happened, as goods in the thief's pockets counted in the active currency.
 */
package dev.selradex.mcacrime.mug.npc;

import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.StolenGoodsRecord;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** The stolen-goods ledger. */
public final class StolenGoodsLedger {

    private StolenGoodsLedger() {
    }

    /** Files a theft that already took place. */
    public static Optional<TheftExecutor.TheftResult> record(CrimeWorldData data, HolderLookup.Provider registries,
            UUID transactionId, UUID thief, UUID owner, TheftExecutor.TheftResult result, long now) {
        return commitTheft(data, registries, transactionId, thief, owner, "", now,
                StolenGoodsRecord.Custody.INVENTORY, () -> result);
    }

    /** Takes through {@code take} and files it; empty when nothing was filed. */
    public static Optional<TheftExecutor.TheftResult> commitTheft(CrimeWorldData data, HolderLookup.Provider registries,
            UUID transactionId, UUID thief, UUID owner, String providerId, long now,
            StolenGoodsRecord.Custody custody, Supplier<TheftExecutor.TheftResult> take) {
        if (data.stolenGoodsByThief(thief).stream().anyMatch(goods -> goods.transactionId().equals(transactionId))) {
            return Optional.empty();
        }
        TheftExecutor.TheftResult result = take.get();
        if (result == null || result.empty()) {
            return Optional.empty();
        }
        CompoundTag stack = result.stack().isEmpty() ? null : (CompoundTag) result.stack().save(registries);
        StolenGoodsRecord goods = new StolenGoodsRecord(transactionId, thief, owner, stack, result.currency(), now,
                providerId, custody);
        return data.putStolenGoods(goods).stored() ? Optional.of(result) : Optional.empty();
    }
}
