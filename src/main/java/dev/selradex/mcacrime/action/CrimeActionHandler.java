package dev.selradex.mcacrime.action;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * A single crime action implementation. Handlers declare what is possible, start the work, advance it
 * each tick, and release their state on cancellation.
 */
public interface CrimeActionHandler {

    /**
     * This describes the action itself. Whether it is available for a given actor and target is
     * decided by evaluate.
     */
    ActionDescriptor descriptor();

    /** Reports whether the action is currently available for this actor and target. */
    ActionAvailability evaluate(CrimeActor actor, LivingEntity target, ServerLevel level, long gameTime);

    /** Begin the action. */
    ActionResult start(CrimeActor actor, LivingEntity target, ServerLevel level, UUID sessionId);

    /** Advance the session by one server tick. */
    void tick(ActionSession session, CrimeActor actor, LivingEntity target, ServerLevel level);

    /** Release any session-scoped state when the session is cancelled. */
    default void cancel(ActionSession session, CancelReason reason) {}

    /** Whether this action coerces the target. */
    default boolean coercive() {
        // Actions are non-coercive unless a handler overrides this.
        return false;
    }
}
