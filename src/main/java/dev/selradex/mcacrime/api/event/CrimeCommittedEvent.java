/*
 * Fired on the NeoForge event bus each time a crime is committed (a case is stored). Carries the
 * offending player, if a player did it, and the crime type id; both are fixed at construction.
 */
package dev.selradex.mcacrime.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * A committed crime: {@link #getPlayer()} is the offender when a player (null for an NPC),
 * {@link #getCrimeType()} the crime type (a {@code CrimeIds} id).
 */
public final class CrimeCommittedEvent extends Event {

    @Nullable
    private final ServerPlayer player;
    @Nullable
    private final ResourceLocation crimeType;

    public CrimeCommittedEvent(@Nullable ServerPlayer player, @Nullable ResourceLocation crimeType) {
        this.player = player;
        this.crimeType = crimeType;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    @Nullable
    public ResourceLocation getCrimeType() {
        return crimeType;
    }
}
