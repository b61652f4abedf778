/* Plain stand-in for the host (Minecraft), written from the mod's callers: how a menu slot was clicked. */
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
