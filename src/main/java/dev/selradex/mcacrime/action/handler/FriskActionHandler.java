/*
 * Lets a player frisk a villager they hold in custody, by opening a frisk through
 * FriskingService.open. The custody decides the duty: a lawful custody makes it a lawful search,
 * which only an on-duty guard may make, and an unlawful one (a captor's) a criminal seizure.
 * evaluate hides the action unless the actor is a player who holds the target, and blocks a lawful
 * holder who is off duty. start reads the custody again to pick the duty. The frisk runs in its
 * own menu, so the action itself is instant and tick does nothing.
 */
package dev.selradex.mcacrime.action.handler;

import dev.selradex.mcacrime.action.ActionAvailability;
import dev.selradex.mcacrime.action.ActionCategory;
import dev.selradex.mcacrime.action.ActionDescriptor;
import dev.selradex.mcacrime.action.ActionDuration;
import dev.selradex.mcacrime.action.ActionLegality;
import dev.selradex.mcacrime.action.ActionResult;
import dev.selradex.mcacrime.action.ActionSession;
import dev.selradex.mcacrime.action.CrimeActionHandler;
import dev.selradex.mcacrime.action.CrimeActionIds;
import dev.selradex.mcacrime.action.CrimeActor;
import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.frisk.FriskingService;
import dev.selradex.mcacrime.frisk.SeizureKind;
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Frisks a villager held in the player's custody, lawfully or not as the custody is. */
public final class FriskActionHandler implements CrimeActionHandler {
    private static final ActionDescriptor DESCRIPTOR = ActionDescriptor.of(CrimeActionIds.FRISK,
            ActionCategory.SPECIAL, ActionLegality.UNLAWFUL, ActionDuration.INSTANT, false);

    @Override
    public ActionDescriptor descriptor() {
        return DESCRIPTOR;
    }

    /** The target's custody if {@code player} holds it, else null. */
    @Nullable
    private static CustodyRecord heldBy(@Nullable ServerPlayer player, LivingEntity target, ServerLevel level) {
        CustodyRecord custody = player == null ? null : CrimeWorldData.get(level.getServer()).getCustody(target.getUUID());
        return custody != null && custody.getOwner() != null
                && custody.getOwner().ownerUuid().map(player.getUUID()::equals).orElse(false) ? custody : null;
    }

    @Override
    public ActionAvailability evaluate(CrimeActor actor, LivingEntity target, ServerLevel level, long now) {
        CustodyRecord custody = heldBy(actor.asPlayer(), target, level);
        if (custody == null) {
            return ActionAvailability.hidden("");
        }
        // Off duty a guard acts as an ordinary citizen and cannot search lawfully.
        return custody.isLawful() && GuardService.onDuty(actor.asPlayer()) == null
                ? ActionAvailability.blocked("mcacrime.guard.not_on_duty") : ActionAvailability.available();
    }

    @Override
    public ActionResult start(CrimeActor actor, LivingEntity target, ServerLevel level, java.util.UUID nonce) {
        CustodyRecord custody = heldBy(actor.asPlayer(), target, level);
        if (custody == null) return ActionResult.rejected("mcacrime.action.unavailable");
        FriskingService.open(actor.asPlayer(), target,
                custody.isLawful() ? SeizureKind.LAWFUL_SEARCH : SeizureKind.CRIMINAL_SEIZURE);
        return ActionResult.accepted("mcacrime.action.feedback_sent");
    }

    @Override
    public void tick(ActionSession session, CrimeActor actor, LivingEntity target, ServerLevel level) {}
}
