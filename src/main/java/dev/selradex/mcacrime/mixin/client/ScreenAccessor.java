/*
 * Mixin accessor interface exposing a screen's renderables, child event listeners and narratable
 * entries.
 */
package dev.selradex.mcacrime.mixin.client;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Screen.class)
public interface ScreenAccessor {
    /**
     * Callers can cast a Screen to this interface to reach these three protected list fields.
     */
    @Accessor("renderables")
    List<Renderable> mcacrime$getRenderables();

    @Accessor("children")
    List<GuiEventListener> mcacrime$getChildren();

    @Accessor("narratables")
    List<NarratableEntry> mcacrime$getNarratables();
}
