/*
 * One built-in restraint: its id, the family it belongs to and the slot it occupies.
 */
package dev.selradex.mcacrime.restraint;

import net.minecraft.resources.ResourceLocation;

/** A restraint definition, looked up by id in {@link RestraintDefinitions}. */
public record RestraintDefinition(ResourceLocation id, RestraintFamily family, RestraintSlot slot) {
}
