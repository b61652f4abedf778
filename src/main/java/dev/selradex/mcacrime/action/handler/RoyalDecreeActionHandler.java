/*
 * Opens the royal court menu for a ruler through a villager of their court. evaluate offers the
 * action exactly when DecreeMenuService.host accepts the villager for this player, and hides it
 * otherwise. start has DecreeMenuService.open build the menu and sends it to the ruler, whose
 * client shows it as the royal decree screen; the decree itself is issued later by submit. The
 * action is instant, so tick does nothing.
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
import dev.selradex.mcacrime.decree.DecreeMenuService;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.DecreeMenuS2CPacket;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;

/** Opens the royal decree menu of the capital the player rules, through a villager of its court. */
public final class RoyalDecreeActionHandler implements CrimeActionHandler {
    private static final ActionDescriptor DESCRIPTOR = ActionDescriptor.of(CrimeActionIds.ROYAL_DECREE,
            ActionCategory.SPECIAL, ActionLegality.LAWFUL, ActionDuration.INSTANT, false,
            ActionRequirement.AUTHORITY);

    @Override
    public ActionDescriptor descriptor() {
        return DESCRIPTOR;
    }

    @Override
    public ActionAvailability evaluate(CrimeActor actor, LivingEntity target, ServerLevel level, long now) {
        // The host test gives no reason, so a villager it refuses hides the action.
        return DecreeMenuService.host(actor.asPlayer(), target).isPresent()
                ? ActionAvailability.available() : ActionAvailability.hidden("");
    }

    @Override
    public ActionResult start(CrimeActor actor, LivingEntity target, ServerLevel level, java.util.UUID nonce) {
        var player = actor.asPlayer();
        // open runs the host test again and yields null when it fails, a missing player included.
        DecreeMenuService.Menu menu = DecreeMenuService.open(player, target);
        if (menu == null) return ActionResult.rejected("mcacrime.action.unavailable");
        CrimeNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DecreeMenuS2CPacket(menu));
        return ActionResult.accepted("mcacrime.action.feedback_sent");
    }

    @Override
    public void tick(ActionSession session, CrimeActor actor, LivingEntity target, ServerLevel level) {}
}
