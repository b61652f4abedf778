/*
 * The frisked subject's slots as a read-only container for the frisking menu: slot i shows what the
 * provider of the frisk's i-th slot holds now. The subject is resolved again on each read, and an
 * absent subject shows empty slots.
 */
package dev.selradex.mcacrime.menu;

import dev.selradex.mcacrime.frisk.FriskSession;
import dev.selradex.mcacrime.frisk.FriskSlotRef;
import dev.selradex.mcacrime.frisk.FriskingService;
import dev.selradex.mcacrime.frisk.InventoryProvider;

import java.util.function.Supplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Live, read-only view of a frisk's slots. */
public class FriskProjection implements Container {

    private final FriskSession session;
    private final Supplier<LivingEntity> subject;

    public FriskProjection(FriskSession session, Supplier<LivingEntity> subject) {
        this.session = session;
        this.subject = subject;
    }

    @Override
    public int getContainerSize() {
        return session.view().size();
    }

    @Override
    public ItemStack getItem(int slot) {
        LivingEntity shown = subject.get();
        if (shown == null || slot < 0 || slot >= session.view().size()) {
            return ItemStack.EMPTY;
        }
        FriskSlotRef ref = session.view().get(slot);
        InventoryProvider provider = FriskingService.provider(ref.providerId());
        return provider == null ? ItemStack.EMPTY : provider.peek(shown, ref);
    }

    /** Takes go through the frisk service, never through the menu. */
    @Override
    public ItemStack removeItem(int slot, int count) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
    }
}
