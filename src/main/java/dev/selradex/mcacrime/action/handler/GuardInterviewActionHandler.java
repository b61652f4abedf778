/*
 * Lets an on-duty guard interview the subject of their current interview task. evaluate hides the
 * action unless the actor is an on-duty player whose current task is INTERVIEW and whose subject
 * is exactly this target. start delegates to GuardService.interview and passes its result back. On
 * success the player receives the service's message, while a failure turns the service's key and
 * args into the rejection.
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
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.guard.GuardTask;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Interviews the subject of the on-duty guard's interview task. It is surfaced only while
 * an interview task is current for this player and the target is that task's subject.
 */
public final class GuardInterviewActionHandler implements CrimeActionHandler {
    private static final ActionDescriptor DESCRIPTOR = ActionDescriptor.of(CrimeActionIds.GUARD_INTERVIEW,
            ActionCategory.SPECIAL, ActionLegality.LAWFUL, ActionDuration.INSTANT, false,
            ActionRequirement.AUTHORITY);

    @Override
    public ActionDescriptor descriptor() {
        return DESCRIPTOR;
    }

    @Override
    public ActionAvailability evaluate(CrimeActor actor, LivingEntity target, ServerLevel level, long now) {
        var player = actor.asPlayer();
        // The target is not required to be a responder here; matching it to the task's subject
        // below is what limits who can be interviewed.
        if (player == null || GuardService.onDuty(player) == null) {
            return ActionAvailability.hidden("");
        }
        var task = GuardService.currentTask(player).orElse(null);
        if (task == null || task.kind() != GuardTask.Kind.INTERVIEW) {
            return ActionAvailability.hidden("");
        }
        // Comparing from the target's UUID means a null subject only gives false instead of
        // throwing.
        if (!target.getUUID().equals(task.subject())) {
            return ActionAvailability.hidden("");
        }
        return ActionAvailability.available();
    }

    @Override
    public ActionResult start(CrimeActor actor, LivingEntity target, ServerLevel level, java.util.UUID nonce) {
        var player = actor.asPlayer();
        if (player == null) return ActionResult.rejected("mcacrime.guard.not_officer");
        // Subject matching is not repeated in start; the service receives the target as given.
        var result = GuardService.interview(player, target);
        if (result.ok()) {
            player.sendSystemMessage(result.message());
            return ActionResult.accepted("mcacrime.action.feedback_sent");
        }
        return ActionResult.rejected(result.key(), result.args());
    }

    /**
     * Instant action: nothing happens per tick.
     */
    @Override
    public void tick(ActionSession session, CrimeActor actor, LivingEntity target, ServerLevel level) {}
}
