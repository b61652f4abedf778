/* Plain stand-in for the Locks mod, written from the mod's callers (locks/LocksPickInstrumentation, locks/ForeignPickHook,
 * mixin/locks/LockPickingMarker): the mod itself, started by the stand-in loader when `locks` counts as installed; it
 * registers its lock and lockpick and the lock-picking menu with its screen. */
package melonslise.locks;

import melonslise.locks.client.gui.LockPickingScreen;
import melonslise.locks.common.container.LockPickingContainer;
import melonslise.locks.common.item.LockItem;
import melonslise.locks.common.item.LockPickItem;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.IContainerFactory;

@Mod("locks")
public final class Locks {
    public static MenuType<LockPickingContainer> LOCK_PICKING;

    public Locks() {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("locks", "lock"), new LockItem(new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("locks", "lock_pick"), new LockPickItem(new Item.Properties()));
        LOCK_PICKING = Registry.register(BuiltInRegistries.MENU, ResourceLocation.fromNamespaceAndPath("locks", "lock_picking"),
                new MenuType<>((IContainerFactory<LockPickingContainer>) LockPickingContainer::new));
        MenuScreens.register(LOCK_PICKING, (MenuScreens.ScreenConstructor<LockPickingContainer, LockPickingScreen>) LockPickingScreen::new);
    }
}
