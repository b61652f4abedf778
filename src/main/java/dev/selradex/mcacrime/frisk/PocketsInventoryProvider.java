/*
 * The frisk slots of what a subject carries: a player's hotbar, main inventory, armour and offhand,
 * or a villager's inventory. Slots are named by their index in the subject's own container, so a
 * take always reaches the slot the searcher was shown. takeOut takes a stolen stack's count out of
 * whichever slots hold it.
 */
package dev.selradex.mcacrime.frisk;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A player's or villager's own inventory as frisk slots. */
public final class PocketsInventoryProvider implements InventoryProvider {

    public static final String ID = "pockets";

    @Override
    public String id() {
        return ID;
    }

    @Nullable
    private static Container pockets(LivingEntity subject) {
        if (subject instanceof Player player) {
            return player.getInventory();
        }
        return subject instanceof AbstractVillager villager ? villager.getInventory() : null;
    }

    @Override
    public boolean supports(LivingEntity subject) {
        return pockets(subject) != null;
    }

    @Override
    public List<FriskSlotRef> slots(LivingEntity subject) {
        Container pockets = pockets(subject);
        List<FriskSlotRef> refs = new ArrayList<>();
        for (int i = 0; pockets != null && i < pockets.getContainerSize(); i++) {
            refs.add(new FriskSlotRef(ID, kindOf(subject, i), i));
        }
        return refs;
    }

    /** A player's container runs 9 hotbar, 27 main, 4 armour and 1 offhand slots; a villager's is all main. */
    private static FriskSlotKind kindOf(LivingEntity subject, int index) {
        if (!(subject instanceof Player)) {
            return FriskSlotKind.MAIN;
        }
        return index < 9 ? FriskSlotKind.HOTBAR : index < 36 ? FriskSlotKind.MAIN
                : index < 40 ? FriskSlotKind.ARMOUR : FriskSlotKind.OFFHAND;
    }

    @Override
    public ItemStack peek(LivingEntity subject, FriskSlotRef ref) {
        Container pockets = pockets(subject);
        return pockets == null || !ID.equals(ref.providerId()) ? ItemStack.EMPTY : pockets.getItem(ref.index());
    }

    @Override
    public ItemStack extract(LivingEntity subject, FriskSlotRef ref, int count) {
        Container pockets = pockets(subject);
        return pockets == null || !ID.equals(ref.providerId()) ? ItemStack.EMPTY : pockets.removeItem(ref.index(), count);
    }

    /** Whether the pockets hold {@code count} like {@code stack}; unless {@code simulate}, takes them out. */
    static boolean takeOut(LivingEntity subject, ItemStack stack, int count, boolean simulate) {
        Container pockets = pockets(subject);
        int left = count;
        for (int i = 0; pockets != null && i < pockets.getContainerSize() && left > 0; i++) {
            if (ItemStack.isSameItemSameComponents(pockets.getItem(i), stack)) {
                left -= simulate ? Math.min(left, pockets.getItem(i).getCount()) : pockets.removeItem(i, left).getCount();
            }
        }
        return left <= 0;
    }

    @Override
    public boolean restore(LivingEntity subject, FriskSlotRef ref, ItemStack stack) {
        Container pockets = pockets(subject);
        if (pockets == null || !ID.equals(ref.providerId())) {
            return false;
        }
        ItemStack here = pockets.getItem(ref.index());
        if (here.isEmpty()) {
            pockets.setItem(ref.index(), stack);
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(here, stack) || here.getCount() + stack.getCount() > here.getMaxStackSize()) {
            return false;
        }
        here.grow(stack.getCount());
        return true;
    }
}
