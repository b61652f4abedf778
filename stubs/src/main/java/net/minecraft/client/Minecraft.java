/* Plain stand-in for the host (Minecraft), written from the mod's callers: the one client, its player, level, game mode and open screen (posting NeoForge's screen events). */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** Scaled GUI size handed to every screen's init (a 1920x1080 window at GUI scale 2). */
    public static final int GUI_WIDTH = 960, GUI_HEIGHT = 540;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public HitResult hitResult;
    private final GameNarrator narrator = new GameNarrator();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();

    public static Minecraft getInstance() { return INSTANCE; }

    /** Replaces the open screen; the replaced one gets ScreenEvent.Closing, the new one is sized and built (Screen.init posts Init.Post). */
    public void setScreen(Screen next) {
        if (screen != null && screen != next) NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen));
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public boolean isPaused() { return false; }
    public GameNarrator getNarrator() { return narrator; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
}
