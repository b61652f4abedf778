/* Plain stand-in for the host (Minecraft), written from the mod's callers: the player model type (no geometry). */
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
}
