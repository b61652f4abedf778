/*
 * The mask station's crafting menu. Three inputs - material, binding and an optional dye - and a
 * result slot that shows the selected style's mask (dyed when a dye lies in its slot) while both
 * material and binding are present; a mask as material (restyling) counts only while the config
 * allows restyling. Taking the mask uses up one of each input. The styles are the
 * recipes, in catalogue order; a selection names the menu and the generation it was made against,
 * and every selection or craft starts a new generation, so a stale pick is refused. Inputs left in
 * the station go back to the player when the menu closes.
 */
package dev.selradex.mcacrime.menu;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.block.MaskStationBlock;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.item.MaskVariant;
import dev.selradex.mcacrime.mask.MaskCustomization;
import dev.selradex.mcacrime.mask.Masks;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;

/** The mask station menu. */
public class MaskStationMenu extends AbstractContainerMenu {

    /** The styles on offer, in catalogue order. */
    public static final List<MaskVariant> RECIPES = Arrays.stream(MaskVariant.values())
            .sorted(Comparator.comparing(MaskVariant::family).thenComparingInt(MaskVariant::sortOrder)).toList();

    private static final int MATERIAL = 0;
    private static final int BINDING = 1;
    private static final int DYE = 2;

    private final ContainerLevelAccess access;
    private final SimpleContainer inputs = new SimpleContainer(3);
    private int selected = -1;
    private long generation;

    public MaskStationMenu(int containerId, Inventory inventory, ContainerLevelAccess access, BlockPos pos) {
        super(CrimeMenus.MASK_STATION.get(), containerId);
        this.access = access;
        addSlot(new Slot(inputs, MATERIAL, MaskStationLayout.MATERIAL_X, MaskStationLayout.INPUT_Y));
        addSlot(new Slot(inputs, BINDING, MaskStationLayout.BINDING_X, MaskStationLayout.INPUT_Y));
        addSlot(new Slot(inputs, DYE, MaskStationLayout.DYE_X, MaskStationLayout.INPUT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof DyeItem;
            }
        });
        addSlot(new Slot(new Result(), 0, MaskStationLayout.RESULT_X, MaskStationLayout.RESULT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                craft();
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, 9 + row * 9 + column, MaskStationLayout.INVENTORY_X + column * 18,
                        MaskStationLayout.INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, MaskStationLayout.INVENTORY_X + column * 18, MaskStationLayout.HOTBAR_Y));
        }
    }

    /** Makes {@code recipe} the active style, if the pick was made against this menu as it is now. */
    public MaskSelectionOutcome select(int containerId, long expectedGeneration, int recipe) {
        if (containerId != this.containerId) {
            return MaskSelectionOutcome.WRONG_CONTAINER;
        }
        if (expectedGeneration != generation) {
            return MaskSelectionOutcome.STALE_GENERATION;
        }
        if (recipe < 0 || recipe >= RECIPES.size()) {
            return MaskSelectionOutcome.UNKNOWN_RECIPE;
        }
        selected = recipe;
        generation++;
        return MaskSelectionOutcome.ACCEPTED;
    }

    /** A style button press (the button id is the recipe); the host has matched the open container. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return select(containerId, generation, id).accepted();
    }

    /**
     * The mask the inputs would make now; empty without a style, material or binding, and for a mask
     * as material while restyling is off.
     */
    ItemStack preview() {
        if (selected < 0 || inputs.getItem(MATERIAL).isEmpty() || inputs.getItem(BINDING).isEmpty()
                || !McaCrimeConfig.COMMON.enableMaskRestyling.get() && Masks.isMask(inputs.getItem(MATERIAL))) {
            return ItemStack.EMPTY;
        }
        ItemStack mask = new ItemStack(CrimeItems.MASKS.get(RECIPES.get(selected)).get());
        return inputs.getItem(DYE).getItem() instanceof DyeItem dye ? MaskCustomization.tint(mask, dye) : mask;
    }

    private void craft() {
        inputs.removeItem(MATERIAL, 1);
        inputs.removeItem(BINDING, 1);
        inputs.removeItem(DYE, 1);
        generation++;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, at) -> level.getBlockState(at).getBlock() instanceof MaskStationBlock
                && player.distanceToSqr(at.getX() + 0.5D, at.getY() + 0.5D, at.getZ() + 0.5D) <= 64.0D).orElse(true);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int slot = 0; slot < inputs.getContainerSize(); slot++) {
            ItemStack left = inputs.removeItem(slot, inputs.getItem(slot).getCount());
            if (!left.isEmpty() && !player.getInventory().add(left)) {
                player.drop(left, false);
            }
        }
    }

    /** The result slot's view: the preview; taking it takes the whole mask. */
    private final class Result implements Container {
        @Override
        public int getContainerSize() {
            return 1;
        }

        @Override
        public ItemStack getItem(int slot) {
            return preview();
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            return preview();
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
        }

        @Override
        public boolean isEmpty() {
            return preview().isEmpty();
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return preview();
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
}
