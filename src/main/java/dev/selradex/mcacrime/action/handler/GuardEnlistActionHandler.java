/*
 * Decides whether a player may enlist in the guard service through a responder target, and carries
 * out enlistment by delegating to GuardService.join. evaluate applies its checks in order: the
 * actor must be a player, the target an available responder, the service enabled in config, and
 * then the player's stored commission status decides the outcome. start checks only that the actor
 * is a player and relies on the service for the rest, passing its outcome back to the player. The
 * action is instant, so tick does nothing.
 */
package dev.selradex.mcacrime.action.handler;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.action.ActionAvailability;
import dev.selradex.mcacrime.action.ActionCategory;
import dev.selradex.mcacrime.action.ActionDescriptor;
import dev.selradex.mcacrime.action.ActionDuration;
import dev.selradex.mcacrime.action.ActionLegality;
import dev.selradex.mcacrime.action.ActionRequirement;
import dev.selradex.mcacrime.action.ActionResult;
import dev.selradex.mcacrime.action.ActionSession;
import dev.selradex.mcacrime.action.CrimeActionHandler;
import dev.selradex.mcacrime.action.CrimeActionIds;
import dev.selradex.mcacrime.action.CrimeActor;
import dev.selradex.mcacrime.detect.EntitySelectors;
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.guard.GuardStore;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Enlists the player in the guard service through an available responder. Availability
 * depends on the guard service being enabled and on the player's stored commission.
 */
public final class GuardEnlistActionHandler implements CrimeActionHandler {
    /**
     * Shared constant descriptor returned on every call; the handler keeps no other state between
     * calls.
     */
    private static final ActionDescriptor DESCRIPTOR = ActionDescriptor.of(CrimeActionIds.GUARD_ENLIST,
            ActionCategory.SPECIAL, ActionLegality.LAWFUL, ActionDuration.INSTANT, false,
            ActionRequirement.AUTHORITY);

    @Override
    public ActionDescriptor descriptor() {
        return DESCRIPTOR;
    }

    @Override
    public ActionAvailability evaluate(CrimeActor actor, LivingEntity target, ServerLevel level, long now) {
        var player = actor.asPlayer();
        // Non-player actors and unsuitable targets hide the action instead of blocking it, so no
        // reason is shown to the player.
        if (player == null || !EntitySelectors.isAvailableResponder(target)) {
            return ActionAvailability.hidden("");
        }
        // The config flag is read on every evaluation instead of being cached in this handler.
        if (!McaCrimeConfig.COMMON.guardServiceEnabled.get()) {
            return ActionAvailability.hidden("");
        }
        // Commission is looked up by player UUID in the server-wide world data; null means there
        // is no record, and that player may enlist.
        var commission = CrimeWorldData.get(level.getServer()).store(GuardStore.class).commission(player.getUUID());
        if (commission == null) {
            return ActionAvailability.available();
        }
        // A switch expression over an enum must cover every constant, so adding a status fails
        // compilation here until that status is handled.
        return switch (commission.status()) {
            case RESIGNED -> ActionAvailability.available(); // may sign again
            case REVOKED -> ActionAvailability.blocked("mcacrime.guard.join.revoked");
            case SUSPENDED -> ActionAvailability.blocked("mcacrime.guard.duty.suspended");
            case ACTIVE -> ActionAvailability.hidden(""); // already enlisted
        };
    }

    @Override
    public ActionResult start(CrimeActor actor, LivingEntity target, ServerLevel level, java.util.UUID nonce) {
        var player = actor.asPlayer();
        // Checked again here because start can run without a prior evaluate, and the player is
        // needed both for join and for the reply.
        if (player == null) return ActionResult.rejected("mcacrime.guard.not_officer");
        var result = GuardService.join(player, target);
        // On success the service's own message goes straight to the player and the result carries
        // only a feedback key; on failure the service's key and args become the rejection.
        if (result.ok()) {
            player.sendSystemMessage(result.message());
            return ActionResult.accepted("mcacrime.action.feedback_sent");
        }
        return ActionResult.rejected(result.key(), result.args());
    }

    @Override
    public void tick(ActionSession session, CrimeActor actor, LivingEntity target, ServerLevel level) {}
}
