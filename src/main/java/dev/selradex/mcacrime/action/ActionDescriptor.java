/*
 * The static description of one crime action: its id, menu group, legality, running time, whether
 * the player confirms it before it starts, and what it requires of the actor.
 */
package dev.selradex.mcacrime.action;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Describes an action independently of any actor or target. */
public record ActionDescriptor(ResourceLocation id, ActionCategory category, ActionLegality legality,
        ActionDuration duration, boolean confirm, List<ActionRequirement> requirements) {

    public static ActionDescriptor of(ResourceLocation id, ActionCategory category, ActionLegality legality,
            ActionDuration duration, boolean confirm, ActionRequirement... requirements) {
        return new ActionDescriptor(id, category, legality, duration, confirm, List.of(requirements));
    }
}
