/* Plain stand-in for the host (Minecraft), written from the mod's callers: the client's game mode; a menu button press reaches the server player's open menu as the game's button-click packet does. */
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ModLoader;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = ModLoader.clientPlayer;
        if (player != null && player.containerMenu.containerId == containerId && !player.isSpectator()
                && player.containerMenu.stillValid(player) && player.containerMenu.clickMenuButton(player, buttonId))
            player.containerMenu.broadcastChanges();
    }
}
