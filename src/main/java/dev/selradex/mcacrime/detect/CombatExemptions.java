package dev.selradex.mcacrime.detect;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.api.CombatExemptionProvider;
import dev.selradex.mcacrime.api.model.CombatActKind;
import dev.selradex.mcacrime.api.model.CombatActView;
import dev.selradex.mcacrime.api.model.CombatExemptionDecision;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * <h2>Combat-exemption gateway</h2>
 * <p>
 * Consults registered {@link CombatExemptionProvider}s and decides whether an
 * observed act of combat falls inside a granted exemption.
 * <p>
 * A decision only counts when it names the act's dimension, kind and both
 * participants, has not expired, and the victim is not a player. A provider
 * that throws grants nothing.
 */
public final class CombatExemptions {
    /**
     * How many actor/victim pairs we remember a decision for. Bounded, so it can
     * never grow without limit no matter what touches it.
     */
    private static final int MAX_REMEMBERED = 512;

    private static final Map<ResourceLocation, CombatExemptionProvider> PROVIDERS = new ConcurrentHashMap<>();

    private CombatExemptions() {}

    public static void register(ResourceLocation id, CombatExemptionProvider provider) {
        if (id == null || provider == null) return;
        // A second registration under the same id replaces the earlier provider.
        PROVIDERS.put(id, provider);
        McaCrime.LOGGER.info("MCA: Crime — combat-exemption provider {} registered; its decisions apply only within the scope each one names.", id);
    }

    public static void unregister(ResourceLocation id) {
        // Decisions already remembered from this provider still apply until they expire or
        // clearDecisions runs.
        if (id != null) PROVIDERS.remove(id);
    }

    public static List<ResourceLocation> providers() {
        return List.copyOf(PROVIDERS.keySet());
    }

    /**
     * Whether {@code decision} covers {@code act}. Pure - no mod state, no game.
     */
    public static boolean covers(CombatActView act, @Nullable CombatExemptionDecision decision) {
        if (act == null || decision == null) return false;
        // Expiry is inclusive, so an act at exactly expiresAt is still covered. Both actor and
        // victim must be listed as participants, and a player victim is never covered.
        return !act.victimIsPlayer()
                && act.dimension().equals(decision.dimension())
                && act.gameTime() <= decision.expiresAt()
                && decision.kinds().contains(act.kind())
                && decision.participants().contains(act.actorId())
                && decision.participants().contains(act.victimId());
    }

    /**
     * Whether any registered provider grants {@code actor} an exemption for
     * {@code victim}. No providers, or no grant, is {@code false}. Only a
     * matching decision is remembered; a denial is asked again.
     */
    public static boolean exempts(ServerLevel level, ServerPlayer actor, LivingEntity victim, CombatActKind kind) {
        // With no providers registered the answer is false, even if a remembered decision exists.
        if (PROVIDERS.isEmpty() || level == null || actor == null || victim == null) return false;

        CombatActView act = new CombatActView(
                actor.m_20148_(), victim.m_20148_(),
                level.m_46472_().m_135782_(),
                victim.m_20183_().m_123341_(), victim.m_20183_().m_123342_(), victim.m_20183_().m_123343_(),
                level.m_46467_(), kind, victim instanceof ServerPlayer);

        Pair key = new Pair(act.actorId(), act.victimId());

        CombatExemptionDecision remembered;
        // REMEMBERED is a plain LinkedHashMap, so every access holds its lock.
        synchronized (REMEMBERED) {
            remembered = REMEMBERED.get(key);
        }
        // A remembered decision that covers this act answers on its own. If it does not cover
        // this kind or dimension, the providers are asked.
        if (remembered != null && covers(act, remembered)) {
            return true;
        }

        // Iteration order over the concurrent map is unspecified. The first covering decision
        // wins, and later providers are not asked.
        for (Map.Entry<ResourceLocation, CombatExemptionProvider> entry : PROVIDERS.entrySet()) {
            Optional<CombatExemptionDecision> decision;
            try {
                decision = entry.getValue().decide(act);
            } catch (Throwable t) {
                // An erroring provider grants nothing.
                continue;
            }
            // A null Optional counts as no decision. A decision that does not cover the act is
            // neither used nor remembered.
            if (decision != null && decision.isPresent() && covers(act, decision.get())) {
                remember(key, decision.get());
                return true;
            }
        }
        return false;
    }

    private record Pair(UUID actor, UUID victim) {}

    private static final java.util.Map<Pair, CombatExemptionDecision> REMEMBERED = new java.util.LinkedHashMap<>();

    private static void remember(Pair key, CombatExemptionDecision decision) {
        synchronized (REMEMBERED) {
            // Evicts the first-inserted pair. Replacing an existing key keeps that key's original
            // position.
            if (REMEMBERED.size() >= MAX_REMEMBERED) {
                REMEMBERED.remove(REMEMBERED.keySet().iterator().next());
            }
            REMEMBERED.put(key, decision);
        }
    }

    /**
     * After clearing, the next exempts call asks the providers again.
     */
    public static void clearDecisions() {
        synchronized (REMEMBERED) {
            REMEMBERED.clear();
        }
    }
}
