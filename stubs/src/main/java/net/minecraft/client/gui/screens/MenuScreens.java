/* Plain stand-in for the host (Minecraft), written from the mod's callers: the screen registered for each menu type (the game's own chest screen among them); host-internal open builds the client's copy of a menu the server opened, over the client player's inventory, and shows its screen. */
package net.minecraft.client.gui.screens;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        register(MenuType.GENERIC_9x3, (ScreenConstructor<ChestMenu, AbstractContainerScreen<ChestMenu>>) (menu, inventory, title) ->
                new AbstractContainerScreen<>(menu, inventory, title) { });
    }

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> {
        U create(M menu, Inventory inventory, Component title);
    }

    /** Host-internal (registered through RegisterMenuScreensEvent). */
    public static void register(MenuType<?> type, ScreenConstructor<?, ?> factory) { SCREENS.put(type, factory); }

    /** Host-internal: the client player's side of a menu the server opened with extra data; nothing for a type without a screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void open(Player player, MenuType<?> type, int containerId, Consumer<RegistryFriendlyByteBuf> extraData, Component title) {
        ScreenConstructor factory = SCREENS.get(type);
        if (factory == null) return;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        extraData.accept(data);
        Inventory inventory = Minecraft.getInstance().player.getInventory();
        AbstractContainerMenu menu = type.create(containerId, inventory, data);
        Minecraft.getInstance().setScreen(factory.create(menu, inventory, title));
    }
}
