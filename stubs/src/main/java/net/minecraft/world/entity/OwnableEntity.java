/* Plain stand-in for the host (Minecraft), written from the mod's callers: an entity a player may own. */
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable UUID getOwnerUUID();
}
