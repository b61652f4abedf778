/* Plain stand-in for the Locks mod, written from the mod's callers (the lock-picking menu's client side): one button a
 * pin, each trying that pin at the current place, as the mod's screen sends it to the server. */
package melonslise.locks.client.gui;

import melonslise.locks.common.container.LockPickingContainer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class LockPickingScreen extends AbstractContainerScreen<LockPickingContainer> {
    public LockPickingScreen(LockPickingContainer menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        for (int i = 0; i < getMenu().pins; i++) {
            int pin = i;
            addRenderableWidget(Button.builder(Component.literal("Pin " + (i + 1)),
                    b -> minecraft.gameMode.handleInventoryButtonClick(getMenu().containerId, pin))
                    .bounds(f_97735_ + 8 + i * 40, f_97736_ + 30, 36, 20).build());
        }
    }
}
