/* Plain stand-in for the host (Minecraft), written from the mod's callers: a humanoid model type (no geometry). */
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
}
