/*
 * The run of one started action: its session id, which action, by whom and on whom. Handlers
 * receive it in tick and cancel.
 */
package dev.selradex.mcacrime.action;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Per-run state of a started action. */
public final class ActionSession {
    private final UUID sessionId;
    private final ResourceLocation actionId;
    private final UUID actor;
    private final UUID target;

    public ActionSession(UUID sessionId, ResourceLocation actionId, UUID actor, UUID target) {
        this.sessionId = sessionId;
        this.actionId = actionId;
        this.actor = actor;
        this.target = target;
    }

    public UUID sessionId() {
        return sessionId;
    }

    public ResourceLocation actionId() {
        return actionId;
    }

    public UUID actor() {
        return actor;
    }

    public UUID target() {
        return target;
    }
}
