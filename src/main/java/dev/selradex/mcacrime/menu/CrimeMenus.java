/*
 * The mod's menu types: the frisking view (the client builds it from the frisk id and slot count
 * the server sends) and the mask station (from the station's position).
 */
package dev.selradex.mcacrime.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Menu type registrations. */
public final class CrimeMenus {

    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "mcacrime");

    public static final DeferredHolder<MenuType<?>, MenuType<FriskingMenu>> FRISKING = MENUS.register("frisking",
            () -> IMenuTypeExtension.create((id, inventory, buf) -> new FriskingMenu(id, inventory, buf.readLong(),
                    buf.readVarInt())));

    public static final DeferredHolder<MenuType<?>, MenuType<MaskStationMenu>> MASK_STATION = MENUS.register(
            "mask_station", () -> IMenuTypeExtension.create((id, inventory, buf) -> new MaskStationMenu(id, inventory,
                    ContainerLevelAccess.NULL, buf.readBlockPos())));

    private CrimeMenus() {
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
