package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.api.model.CombatActKind;
import dev.selradex.mcacrime.config.CrimeWorldSettings;
import dev.selradex.mcacrime.enforcement.OutlawResolver;
import dev.selradex.mcacrime.enforcement.OutlawStatus;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Single eligibility rule resolving whether a hurt/death event should raise a crime:
 * the living {@link ServerPlayer} responsible for the act, or empty if this is not a crime.
 *
 * <p>Eligibility:
 * <ul>
 *   <li>the victim is a {@link ServerPlayer} in a world with pvpCrime enabled, or a protected
 *       entity, else not a crime at all;</li>
 *   <li>the offender is a {@link ServerPlayer} (the causing entity, or a tamed entity's player owner);</li>
 *   <li>never a {@link FakePlayer}; never self-harm; never lawful force against the victim; never an
 *       exempted combat act.</li>
 * </ul>
 */
public final class CrimeGate {

    private CrimeGate() {
    }

    /**
     * {@code victim} is the living entity being hurt or killed; {@code source} carries the actor.
     * {@code level} is used for the pvpCrime setting and the exemption check. Treated as non-lethal.
     */
    public static Optional<ServerPlayer> resolveOffender(LivingEntity victim, DamageSource source, ServerLevel level) {
        // This overload is non-lethal, so it checks attackLawful and the DAMAGE act kind.
        return resolveOffender(victim, source, level, false);
    }

    /**
     * As above, but {@code lethal} selects whether the victim's kill-lawful or attack-lawful status
     * applies and which combat act kind is checked for exemption.
     */
    public static Optional<ServerPlayer> resolveOffender(LivingEntity victim, DamageSource source, ServerLevel level,
            boolean lethal) {
        boolean playerVictim = victim instanceof ServerPlayer sp && !(sp instanceof FakePlayer);
        boolean pvp = playerVictim && CrimeWorldSettings.resolve(level).pvpCrime();
        // A victim only counts if pvpCrime covers it as a player or if it is protected. A
        // FakePlayer victim counts only when protected, since playerVictim is false for it.
        if (!pvp && !EntitySelectors.isProtected(victim)) return Optional.empty();

        Entity responsible = responsibleActor(source);
        // No credited entity means no offender.
        if (responsible == null) return Optional.empty();
        if (responsible instanceof ServerPlayer player) {
            if (player instanceof FakePlayer) return Optional.empty();  // machines produce no crime signal
            if (victim == player) return Optional.empty();              // self-harm is not a crime
            // The cast holds because playerVictim already proved the victim is a real
            // ServerPlayer. Protected non-player victims never get lawful force, so only
            // exemptions can clear them.
            if (playerVictim && forceLawful(OutlawResolver.resolve((ServerPlayer) victim), lethal)) {
                return Optional.empty();                                // force against this victim is lawful
            }
            // Acts cleared by the combat exemption rules raise no crime.
            if (CombatExemptions.exempts(level, player, victim, lethal ? CombatActKind.LETHAL : CombatActKind.DAMAGE)) {
                return Optional.empty();
            }
            return Optional.of(player);
        }
        // A non-player responsible entity, such as a mob or an unowned pet, raises no crime.
        return Optional.empty();
    }

    /**
     * Same eligibility rule for an act that deals no damage: {@code actor} must itself be the
     * offending player.
     */
    public static Optional<ServerPlayer> resolveNonDamageOffender(LivingEntity victim, Entity actor, ServerLevel level) {
        boolean playerVictim = victim instanceof ServerPlayer sp && !(sp instanceof FakePlayer);
        boolean pvp = playerVictim && CrimeWorldSettings.resolve(level).pvpCrime();
        if (!pvp && !EntitySelectors.isProtected(victim)) return Optional.empty();
        if (!(actor instanceof ServerPlayer player) || player instanceof FakePlayer || victim == player) {
            return Optional.empty();
        }
        // Non-damage acts are judged by attackLawful, never killLawful.
        if (playerVictim && forceLawful(OutlawResolver.resolve((ServerPlayer) victim), false)) return Optional.empty();
        if (CombatExemptions.exempts(level, player, victim, CombatActKind.NON_DAMAGE)) return Optional.empty();
        return Optional.of(player);
    }

    /**
     * The resolved outlaw status decides lawful force. The caller supplies the transaction kind so an
     * {@code attackLawful} status never authorizes lethal force. A null status is never lawful force.
     */
    public static boolean forceLawful(@Nullable OutlawStatus status, boolean lethal) {
        // With lethal true only killLawful matters, so an attackLawful-only status still makes a
        // kill a crime.
        return status != null && (lethal ? status.killLawful() : status.attackLawful());
    }

    /** Who is credited for the damage: the causing entity, or a tamed entity's player owner. */
    public static Entity responsibleActor(DamageSource source) {
        Entity direct = source.m_7639_();
        // A tamed entity's damage is credited to its player owner.
        if (direct instanceof TamableAnimal pet && pet.m_269323_() instanceof ServerPlayer owner) return owner;
        return direct;
    }
}
