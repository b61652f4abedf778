/* Plain stand-in for Exposure, written from the names ExposureCaptureAdapter looks up: posted when a photograph is taken, with the photographer, the frame's data and the entities in the frame. */
package io.github.mortuusars.exposure.forge.api.event;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class ModifyFrameDataEvent extends Event {
    public final ServerPlayer player;
    public final CompoundTag frame;
    public final List<Entity> entitiesInFrame;

    public ModifyFrameDataEvent(ServerPlayer player, CompoundTag frame, List<Entity> entitiesInFrame) {
        this.player = player; this.frame = frame; this.entitiesInFrame = entitiesInFrame;
    }
}
