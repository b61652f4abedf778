/*
 * The crime switches of one world, as opposed to the global config: whether crimes are detected,
 * observed and reported, whether player-on-player harm counts, whether villager thieves and NPC
 * crime run, and the thief-combat rule. Kept in the world's crime data (a "settings" tag; a key
 * that is absent takes its default) and resolved on demand, which is cheap enough for every hurt
 * event.
 */
package dev.selradex.mcacrime.config;

import dev.selradex.mcacrime.justice.ThiefCombatPolicy;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Per-world crime settings.
 */
public record CrimeWorldSettings(boolean crimeDetection, boolean observations, boolean pvpCrime,
                                 boolean playerReports, boolean requireWitnessForHeat, boolean thieves,
                                 boolean npcMugging, boolean seriousNpcCrime, ThiefCombatPolicy thiefCombatPolicy,
                                 int thiefMugCooldownTicks) {

    public static CrimeWorldSettings resolve(MinecraftServer server) {
        return CrimeWorldData.get(server).settings();
    }

    public static CrimeWorldSettings resolve(ServerLevel level) {
        return resolve(level.getServer());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("crimeDetection", crimeDetection);
        tag.putBoolean("observations", observations);
        tag.putBoolean("pvpCrime", pvpCrime);
        tag.putBoolean("playerReports", playerReports);
        tag.putBoolean("requireWitnessForHeat", requireWitnessForHeat);
        tag.putBoolean("thieves", thieves);
        tag.putBoolean("npcMugging", npcMugging);
        tag.putBoolean("seriousNpcCrime", seriousNpcCrime);
        tag.putString("thiefCombatPolicy", thiefCombatPolicy.ruleValue());
        tag.putInt("thiefMugCooldownTicks", thiefMugCooldownTicks);
        return tag;
    }

    /** Every switch on, the WITNESSED thief rule and a day between muggings, unless the tag says otherwise. */
    public static CrimeWorldSettings load(CompoundTag tag) {
        String rule = tag.getString("thiefCombatPolicy");
        ThiefCombatPolicy policy = Arrays.stream(ThiefCombatPolicy.values()).filter(p -> p.ruleValue().equals(rule))
                .findFirst().orElse(ThiefCombatPolicy.WITNESSED);
        return new CrimeWorldSettings(flag(tag, "crimeDetection"), flag(tag, "observations"), flag(tag, "pvpCrime"),
                flag(tag, "playerReports"), flag(tag, "requireWitnessForHeat"), flag(tag, "thieves"),
                flag(tag, "npcMugging"), flag(tag, "seriousNpcCrime"), policy,
                tag.contains("thiefMugCooldownTicks") ? tag.getInt("thiefMugCooldownTicks") : 24_000);
    }

    private static boolean flag(CompoundTag tag, String key) {
        return !tag.contains(key) || tag.getBoolean(key);
    }
}
