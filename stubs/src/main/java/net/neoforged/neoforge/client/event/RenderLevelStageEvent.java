/* Plain stand-in for the host (NeoForge), written from the mod's callers: a world render stage (nothing is drawn in the stand-in). */
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final PoseStack poseStack;
    private final DeltaTracker partialTick;

    public RenderLevelStageEvent(Stage stage, Camera camera, PoseStack poseStack, DeltaTracker partialTick) {
        this.stage = stage;
        this.camera = camera;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }
    public Camera getCamera() { return camera; }
    public PoseStack getPoseStack() { return poseStack; }
    public DeltaTracker getPartialTick() { return partialTick; }

    public static class Stage {
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage();
    }
}
