/*
 * Moves escrowed item property into the inventories of the MCA villagers who own it. tick runs
 * once every 200 server ticks and collects the owners of lots not held for custody. It skips
 * owners who are online players or captive. For each remaining owner it finds the villager entity
 * across all levels and lets PropertyEscrow.deliverPending apply handover to that owner's lots.
 * deliverForOwner runs the same delivery at once for a single owner, and both paths need
 * ServerMutationGate to allow the server.
 */
package dev.selradex.mcacrime.npccrime;

import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.PropertyEscrow;
import dev.selradex.mcacrime.state.world.PropertyLot;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Hands escrowed property to an owning villager only when it is loaded and
 * has an MCA inventory. Owners that are online players or captive are skipped
 * and their property stays in escrow.
 */
public final class NpcEscrowDelivery {

    private static final int INTERVAL_TICKS = 200;
    private static final int OWNERS_PER_PASS = 16;
    /**
     * Counts ticks since the last pass; it is static, so every server in the JVM shares it, and it
     * is never saved.
     */
    private static int counter;
    /** Position in the owner list where the next pass starts; shared and unsaved like counter. */
    private static int nextOwner;

    private NpcEscrowDelivery() {
    }

    public static void tick(MinecraftServer server) {
        // counter is incremented before the gate check. If the gate refuses at 200, the counter
        // stays at or above the interval, and the pass is retried on every following tick until
        // the gate allows it.
        if (server == null || ++counter < INTERVAL_TICKS || !ServerMutationGate.allows(server)) {
            return;
        }
        counter = 0;
        CrimeWorldData data = CrimeWorldData.get(server);
        long now = server.overworld().getGameTime();
        int delivered = 0;
        List<UUID> owners = deliverableOwners(data.propertyLotsView());
        int size = owners.size();
        int start = nextOwner;
        for (int i = 0; i < size; i++) {
            UUID owner = owners.get((start + i) % size);
            if (server.getPlayerList().getPlayer(owner) != null || data.isCaptive(owner)) {
                continue;
            }
            // deliverVillager reports true whenever the villager was found, so at most 16 found
            // owners are handled per pass and the rest wait for the next pass.
            if (deliverVillager(server, data, owner, now) && ++delivered >= OWNERS_PER_PASS) {
                nextOwner = (start + i + 1) % size;
                return;
            }
        }
    }

    static List<UUID> deliverableOwners(Collection<PropertyLot> lots) {
        // The LinkedHashSet keeps one entry per owner, in lot order, even when an owner has
        // several lots.
        Set<UUID> owners = new LinkedHashSet<>();
        for (PropertyLot lot : lots) {
            if (!lot.heldForCustody() && lot.owner() != null) {
                owners.add(lot.owner());
            }
        }
        return new ArrayList<>(owners);
    }

    /**
     * Attempts an immediate delivery for one owner that is not captive and has
     * pending escrow.
     */
    public static void deliverForOwner(@Nullable MinecraftServer server, @Nullable UUID owner) {
        if (server == null || owner == null || !ServerMutationGate.allows(server)) {
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        if (data.isCaptive(owner) || data.propertyEscrowFor(owner).isEmpty()) {
            return;
        }
        deliverVillager(server, data, owner, server.overworld().getGameTime());
    }

    private static boolean deliverVillager(MinecraftServer server, CrimeWorldData data, UUID owner, long now) {
        Container pockets = null;
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(owner);
            if (entity != null && McaCompat.isMcaVillager(entity)) {
                // The search stops at the first level where the owner is a loaded MCA villager. If
                // none is found, nothing is delivered and the escrow stays as it is.
                pockets = McaCompat.villagerInventory(entity).orElse(null);
                break;
            }
        }
        if (pockets == null) {
            return false;
        }
        Container into = pockets;
        PropertyEscrow.deliverPending(data, owner, lot -> handover(into, lot, server.registryAccess()), now);
        return true;
    }

    static PropertyLot handover(Container pockets, PropertyLot lot, HolderLookup.Provider registries) {
        if (!lot.hasStack() || lot.currency() > 0L) {
            // Only lots holding just an item are handed over here.
            return lot;
        }
        ItemStack stack = lot.stack(registries);
        if (stack.isEmpty()) {
            return lot;
        }
        // The stack is read again after insert, so whatever insert leaves in it counts as still
        // owed. An empty stack means everything was handed over, and stillOwed is then null.
        NpcCrimeDirector.insert(pockets, stack);
        pockets.setChanged();
        CompoundTag stillOwed = stack.isEmpty() ? null
                : (CompoundTag) stack.save(registries);
        // When nothing was inserted, the saved tag equals the lot's own and the same lot is
        // returned; otherwise the lot is replaced by the remainder with zero currency.
        return Objects.equals(stillOwed, lot.stackTag()) ? lot : lot.remaining(stillOwed, 0L);
    }
}
