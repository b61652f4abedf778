/* Plain stand-in for the host (Minecraft), written from the mod's callers: a screen element the narrator can read. */
package net.minecraft.client.gui.narration;

public interface NarratableEntry extends NarrationSupplier {
}
