package dev.selradex.mcacrime.api.model;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * One hostile combat act. The victim is described by identity and player-ness only, not by a live
 * entity.
 */
public record CombatActView(UUID actorId, UUID victimId, ResourceLocation dimension,
                            int x, int y, int z, long gameTime, CombatActKind kind, boolean victimIsPlayer) {}
