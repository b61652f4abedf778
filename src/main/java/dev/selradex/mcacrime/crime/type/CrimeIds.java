/*
 * The ids of the crime types the mod records (namespace mcacrime): the type of a case, of a witness
 * observation and of a committed-crime event.
 */
package dev.selradex.mcacrime.crime.type;

import dev.selradex.mcacrime.McaCrime;

import net.minecraft.resources.ResourceLocation;

/**
 * Crime type ids.
 */
public final class CrimeIds {

    public static final ResourceLocation ASSAULT_PLAYER = McaCrime.id("assault_player");
    public static final ResourceLocation ASSAULT_GUARD = McaCrime.id("assault_guard");
    public static final ResourceLocation HARM_VILLAGER = McaCrime.id("harm_villager");
    public static final ResourceLocation MURDER_PLAYER = McaCrime.id("murder_player");
    public static final ResourceLocation KILL_GUARD = McaCrime.id("kill_guard");
    public static final ResourceLocation KILL_VILLAGER = McaCrime.id("kill_villager");
    public static final ResourceLocation MUGGING = McaCrime.id("mugging");
    public static final ResourceLocation ATTEMPTED_MUGGING = McaCrime.id("attempted_mugging");
    public static final ResourceLocation THEFT = McaCrime.id("theft");
    public static final ResourceLocation KIDNAP = McaCrime.id("kidnap");
    public static final ResourceLocation LOCK_TAMPERING = McaCrime.id("lock_tampering");

    private CrimeIds() {
    }
}
