/*
 * The registry of crime action handlers and the server side of the villager action menu: menu
 * evaluates every handler for a player and a target and keeps the actions that are shown; start
 * re-evaluates the chosen action, so a stale menu cannot start a blocked or hidden one, and runs
 * it. Every registered action is instant, so no session outlives start.
 */
package dev.selradex.mcacrime.action;

import dev.selradex.mcacrime.action.handler.FriskActionHandler;
import dev.selradex.mcacrime.action.handler.GuardEnlistActionHandler;
import dev.selradex.mcacrime.action.handler.GuardHandoverActionHandler;
import dev.selradex.mcacrime.action.handler.GuardInterviewActionHandler;
import dev.selradex.mcacrime.action.handler.RoyalDecreeActionHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** The crime actions a player can take on a villager. */
public final class CrimeActions {

    /** One menu row: the action and whether it can be used now. */
    public record Entry(ActionDescriptor descriptor, ActionAvailability availability) {
    }

    /** A player acting for themselves. */
    public record PlayerActor(ServerPlayer asPlayer) implements CrimeActor {
    }

    private static final Map<ResourceLocation, CrimeActionHandler> HANDLERS = new LinkedHashMap<>();

    static {
        register(new GuardEnlistActionHandler());
        register(new GuardHandoverActionHandler());
        register(new GuardInterviewActionHandler());
        register(new FriskActionHandler());
        register(new RoyalDecreeActionHandler());
    }

    private CrimeActions() {
    }

    private static void register(CrimeActionHandler handler) {
        HANDLERS.put(handler.descriptor().id(), handler);
    }

    /** The actions shown to {@code player} for {@code target}, usable or blocked, in registration order. */
    public static List<Entry> menu(ServerPlayer player, LivingEntity target) {
        List<Entry> out = new ArrayList<>();
        if (!(target.level() instanceof ServerLevel level)) {
            return out;
        }
        CrimeActor actor = new PlayerActor(player);
        for (CrimeActionHandler handler : HANDLERS.values()) {
            ActionAvailability availability = handler.evaluate(actor, target, level, level.getGameTime());
            if (availability.shown()) {
                out.add(new Entry(handler.descriptor(), availability));
            }
        }
        return out;
    }

    /** Starts {@code actionId} for {@code player} on {@code target} if usable now, and tells the player a refusal. */
    public static void start(ServerPlayer player, LivingEntity target, ResourceLocation actionId) {
        CrimeActionHandler handler = HANDLERS.get(actionId);
        CrimeActor actor = new PlayerActor(player);
        ServerLevel level = player.serverLevel();
        ActionAvailability availability = handler == null ? ActionAvailability.hidden("")
                : handler.evaluate(actor, target, level, level.getGameTime());
        ActionResult result = availability.usable() ? handler.start(actor, target, level, UUID.randomUUID())
                : ActionResult.rejected(availability.shown() ? availability.reason() : "mcacrime.action.unavailable");
        if (!result.accepted()) {
            player.sendSystemMessage(result.message());
        }
    }
}
