/* Plain stand-in for the host (Minecraft), written from the mod's callers: the one client's own player, with the permission level the server granted it and the items the server player holds and wears. */
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /** Host-internal: operator level as sent by the server (kept in step by whoever switches the client player). */
    public int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }
    /** What the server player holds (in its selected slot) or wears, as the game syncs it to the client. */
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        ServerPlayer self = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(getUUID());
        return self == null ? super.getItemBySlot(slot) : self.getItemBySlot(slot).copy();
    }
    /** Closing a menu on the client closes it on the server too, as the game's packet does. */
    @Override public void closeContainer() {
        ServerPlayer self = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(getUUID());
        if (self != null) self.closeContainer();
    }
}
