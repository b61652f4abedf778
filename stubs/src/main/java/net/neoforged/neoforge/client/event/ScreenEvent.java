/* Plain stand-in for the host (NeoForge), written from the mod's callers: screen init/render/close hooks. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) { super(screen); }

        public static class Post extends Init { public Post(Screen screen) { super(screen); } }
    }

    public abstract static class Render extends ScreenEvent {
        protected Render(Screen screen) { super(screen); }

        /**
         * Render.Pre cannot be cancelled here, unlike NeoForge's, where cancelling it skips
         * drawing the screen.
         */
        public static class Pre extends Render { public Pre(Screen screen) { super(screen); } }
    }

    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }
}
