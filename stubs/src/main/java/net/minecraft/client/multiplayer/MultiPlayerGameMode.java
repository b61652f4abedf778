/* Plain stand-in for the host (Minecraft), written from the mod's callers: the client's game mode; a menu button press or slot click reaches the server player's open menu as the game's packets do. */
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.neoforged.fml.loading.ModLoader;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = ModLoader.clientPlayer;
        if (player != null && player.containerMenu.containerId == containerId && !player.isSpectator()
                && player.containerMenu.stillValid(player) && player.containerMenu.clickMenuButton(player, buttonId))
            player.containerMenu.broadcastChanges();
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player clicking) {
        ServerPlayer player = ModLoader.clientPlayer;
        if (player == null || player.containerMenu.containerId != containerId || player.isSpectator() || !player.containerMenu.stillValid(player)) return;
        player.containerMenu.clicked(slotId, button, clickType, player);
        player.containerMenu.broadcastChanges();
    }
}
