/*
 * Settles what the crime ledger owes a player who is here to receive it: their pending escrow lots
 * (recovered goods and money) are handed into their inventory and purse; what does not fit stays
 * owed. The villager counterpart is NpcEscrowDelivery.
 */
package dev.selradex.mcacrime.engine;

import dev.selradex.mcacrime.economy.Currencies;
import dev.selradex.mcacrime.economy.Currency;
import dev.selradex.mcacrime.economy.TransactionReason;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.PropertyEscrow;
import dev.selradex.mcacrime.state.world.PropertyLot;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Hands players what the ledger holds for them.
 */
public final class CrimeReconciler {

    private CrimeReconciler() {
    }

    /** Delivers the owner's escrow while they are alive and the data is writable. */
    public static void deliverEscrow(ServerPlayer owner, MinecraftServer server) {
        if (!owner.isAlive() || !ServerMutationGate.allows(server)) return;
        PropertyEscrow.deliverPending(CrimeWorldData.get(server), owner.getUUID(),
                lot -> handover(owner, lot, server.registryAccess()), server.overworld().getGameTime());
    }

    /** Credits the lot's money and pockets its stack; returns what is still owed. */
    static PropertyLot handover(ServerPlayer owner, PropertyLot lot, HolderLookup.Provider registries) {
        long owed = lot.currency();
        if (owed > 0L) {
            Currency currency = lot.providerId().isEmpty() ? Currencies.active()
                    : Currencies.byId(ResourceLocation.tryParse(lot.providerId())).orElse(null);
            if (currency != null && currency.tryCredit(owner, owed, TransactionReason.RECOVERY)) owed = 0L;
        }
        CompoundTag stillOwed = lot.stackTag();
        if (lot.hasStack()) {
            ItemStack stack = lot.stack(registries);
            owner.getInventory().add(stack);
            stillOwed = stack.isEmpty() ? null : (CompoundTag) stack.save(registries);
        }
        return lot.remaining(stillOwed, owed);
    }
}
