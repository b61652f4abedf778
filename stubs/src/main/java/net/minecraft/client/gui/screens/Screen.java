/* Plain stand-in for the host (Minecraft), written from the mod's callers: a screen with widgets, init/render/click/close, posting NeoForge's init and render events; host-internal standInText/standInClick read and press it.
 * No mixin runtime is here, so it also does the ScreenAccessor mixin's part: the getters hand back its own widget lists. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import dev.selradex.mcacrime.mixin.client.ScreenAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Keeps one list each of drawn, input and narrated widgets, filled together by addRenderableWidget
 * and emptied on every init; unlike Minecraft, modifier-key checks do not read the keyboard and
 * narration reaches no narrator.
 */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable, ScreenAccessor {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    protected Font f_96547_;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    /** Host dispatch (Minecraft.setScreen): size the screen and build its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = this.f_96547_ = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    protected void init() { }

    public void removed() { }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        narratables.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        narratables.clear();
    }

    public List<? extends GuiEventListener> children() { return children; }

    @Override public List<Renderable> mcacrime$getRenderables() { return renderables; }
    @Override public List<GuiEventListener> mcacrime$getChildren() { return children; }
    @Override public List<NarratableEntry> mcacrime$getNarratables() { return narratables; }

    /**
     * Always false here, where Minecraft reads the keyboard.
     */
    public static boolean hasControlDown() { return false; }
    /** Host-internal: whether the console holds shift for its next click. */
    public static boolean standInShift;

    /**
     * Returns the static flag rather than the keyboard state Minecraft reads; hasAltDown below is
     * always false.
     */
    public static boolean hasShiftDown() { return standInShift; }
    public static boolean hasAltDown() { return false; }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : new ArrayList<>(renderables)) r.render(graphics, mouseX, mouseY, partialTick);
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { render(graphics, mouseX, mouseY, partialTick); }

    /**
     * Draws nothing, whereas Minecraft's screens draw a background here.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    public void m_280273_(GuiGraphics graphics) { renderBackground(graphics, -1, -1, 0); }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) { return mouseClicked(mouseX, mouseY, button); }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == 256) {
            m_7379_();
            return true;
        }
        return getFocused() != null && getFocused().keyPressed(key, scanCode, modifiers);
    }

    public void onClose() { minecraft.setScreen(null); }

    public void m_7379_() { onClose(); }

    public boolean isPauseScreen() { return true; }

    /**
     * Does nothing here, whereas Minecraft's screen hands its narration to the narrator.
     */
    public void triggerImmediateNarration(boolean onlyChanged) { }

    protected void updateNarrationState(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, title);
        updateNarratedWidget(output);
    }

    protected void updateNarratedWidget(NarrationElementOutput output) { }

    /** Host-internal: render once, as a frame does (after ScreenEvent.Render.Pre), and return the drawn text in order. */
    public List<String> standInText() {
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(this));
        m_88315_(graphics, -1, -1, 0);
        return graphics.drawn;
    }

    /** Host-internal: click (left button, through m_6375_) the middle of the first visible button whose label matches. */
    public boolean standInClick(String label) {
        for (GuiEventListener child : children) {
            if (child instanceof AbstractButton b && b.visible && b.getMessage().getString().strip().equalsIgnoreCase(label.strip())) {
                return m_6375_(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0, 0);
            }
        }
        return false;
    }
}
