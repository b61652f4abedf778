/* Plain stand-in for the host (NeoForge), written from the mod's callers: cancellable teleport of an entity to a target position. */
package net.neoforged.neoforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    private final double targetX, targetY, targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        super(entity);
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }

    public static class TeleportCommand extends EntityTeleportEvent {
        public TeleportCommand(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }

    /** A thrown ender pearl landing: its thrower is to be moved to where it landed. */
    public static class EnderPearl extends EntityTeleportEvent {
        public EnderPearl(ServerPlayer player, double x, double y, double z) { super(player, x, y, z); }
    }

    public static class SpreadPlayersCommand extends EntityTeleportEvent {
        public SpreadPlayersCommand(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }
}
