/* Plain stand-in for the host (Minecraft), written from the mod's callers: an animal a player can tame and own. */
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    @Override @Nullable public UUID getOwnerUUID() { return owner; }
    public void setOwnerUUID(@Nullable UUID owner) { this.owner = owner; }
    @Nullable public LivingEntity getOwner() {
        return owner != null && level() instanceof ServerLevel sl && sl.getEntity(owner) instanceof LivingEntity e ? e : null;
    }
    @Nullable public LivingEntity m_269323_() { return getOwner(); }
}
