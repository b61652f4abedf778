/* Plain stand-in for the host (Minecraft), written from the mod's callers: the generic chest menu over a container (rows of nine slots); opening and closing tell the container. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        container.startOpen(inventory.player);
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, container, 3);
    }

    public Container getContainer() { return container; }

    @Override public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }
}
