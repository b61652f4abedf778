/*
 * Offers and performs the handover of a guard task's subject to a responder. evaluate requires a
 * player actor, an available responder as target, on-duty status, and a current task of kind
 * ARREST or RECOVER; anything else hides the action. start delegates to GuardService.handover and
 * forwards its outcome the same way as the other guard handlers. Unlike the interview handler, the
 * target is not matched against the task's subject, since the target here is the responder
 * receiving the handover.
 */
package dev.selradex.mcacrime.action.handler;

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
import dev.selradex.mcacrime.guard.GuardTask;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Hands the subject of an on-duty guard's arrest or recover task over to an available
 * responder.
 */
public final class GuardHandoverActionHandler implements CrimeActionHandler {
    /**
     * Single shared descriptor; every evaluation and start uses the same instance.
     */
    private static final ActionDescriptor DESCRIPTOR = ActionDescriptor.of(CrimeActionIds.GUARD_HANDOVER,
            ActionCategory.SPECIAL, ActionLegality.LAWFUL, ActionDuration.INSTANT, false,
            ActionRequirement.AUTHORITY);

    @Override
    public ActionDescriptor descriptor() {
        return DESCRIPTOR;
    }

    @Override
    public ActionAvailability evaluate(CrimeActor actor, LivingEntity target, ServerLevel level, long now) {
        var player = actor.asPlayer();
        if (player == null || !EntitySelectors.isAvailableResponder(target)) {
            return ActionAvailability.hidden("");
        }
        // A null from onDuty is treated as the player not being on duty.
        if (GuardService.onDuty(player) == null) {
            return ActionAvailability.hidden("");
        }
        // Only offer this while carrying a contract it can serve.
        var task = GuardService.currentTask(player).orElse(null);
        // For example, a player whose current task is INTERVIEW fails both kind comparisons and
        // the action stays hidden.
        if (task == null
                || (task.kind() != GuardTask.Kind.ARREST && task.kind() != GuardTask.Kind.RECOVER)) {
            return ActionAvailability.hidden("");
        }
        return ActionAvailability.available();
    }

    @Override
    public ActionResult start(CrimeActor actor, LivingEntity target, ServerLevel level, java.util.UUID nonce) {
        var player = actor.asPlayer();
        if (player == null) return ActionResult.rejected("mcacrime.guard.not_officer");
        // Which subject is handed over is left to the service; this handler only supplies the
        // player and the responder.
        var result = GuardService.handover(player, target);
        if (result.ok()) {
            player.sendSystemMessage(result.message());
            return ActionResult.accepted("mcacrime.action.feedback_sent");
        }
        return ActionResult.rejected(result.key(), result.args());
    }

    /**
     * Instant action, so there is no per-tick work.
     */
    @Override
    public void tick(ActionSession session, CrimeActor actor, LivingEntity target, ServerLevel level) {}
}
