/*
 * The built-in currency: emeralds carried in the player's inventory. The balance is the emeralds
 * held; a debit takes them out of the inventory slot by slot; a credit puts them in and drops what
 * does not fit at the player's feet, while a bounded credit leaves what does not fit owed.
 */
package dev.selradex.mcacrime.economy;

import dev.selradex.mcacrime.McaCrime;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Emeralds as money. */
public final class EmeraldCurrency implements Currency {

    static final ResourceLocation ID = McaCrime.id("emerald");

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public long balance(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        long held = 0L;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(Items.EMERALD)) held += stack.getCount();
        }
        return held;
    }

    @Override
    public long debit(ServerPlayer player, long amount, TransactionReason reason) {
        Inventory inventory = player.getInventory();
        long taken = 0L;
        for (int i = 0; i < inventory.getContainerSize() && taken < amount; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(Items.EMERALD)) {
                taken += inventory.removeItem(i, (int) Math.min(stack.getCount(), amount - taken)).getCount();
            }
        }
        return taken;
    }

    @Override
    public void credit(ServerPlayer player, long amount, TransactionReason reason) {
        for (ItemStack stack : toStacks(amount)) {
            player.getInventory().add(stack);
            if (!stack.isEmpty()) player.drop(stack, false);
        }
    }

    /** Puts in what fits and returns the rest, which stays owed rather than dropped. */
    @Override
    public long creditBounded(ServerPlayer player, long amount, TransactionReason reason) {
        long left = Math.max(0L, amount);
        for (ItemStack stack : toStacks(amount)) {
            int count = stack.getCount();
            player.getInventory().add(stack);
            left -= count - stack.getCount();
        }
        return left;
    }

    @Override
    public Component format(long amount) {
        return Component.translatable("mcacrime.currency.emerald", amount);
    }

    @Override
    public List<ItemStack> toStacks(long amount) {
        List<ItemStack> stacks = new ArrayList<>();
        for (long left = amount; left > 0L; left -= 64L) {
            stacks.add(new ItemStack(Items.EMERALD, (int) Math.min(64L, left)));
        }
        return stacks;
    }

    @Override
    public Optional<ResourceLocation> itemForm() {
        return Optional.of(ResourceLocation.withDefaultNamespace("emerald"));
    }
}
