/* Plain stand-in for the host (Minecraft), written from the mod's callers: something that can be narrated. */
package net.minecraft.client.gui.narration;

public interface NarrationSupplier {
}
