/*
 * One restraint worn in one slot: which definition, under what legal context it was applied, and
 * under which custody (so releasing that custody removes it). Saved with the subject's physical
 * state.
 */
package dev.selradex.mcacrime.restraint;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A restraint worn in one slot. */
public record AppliedRestraint(ResourceLocation definitionId, ApplicationContext context, @Nullable UUID custodyId) {

    /** Whether the restraint was put on with the law behind it. */
    public enum ApplicationContext {
        LAWFUL,
        UNLAWFUL
    }

    /** The worn definition; empty if its id is no longer known. */
    public Optional<RestraintDefinition> definition() {
        return RestraintDefinitions.byId(definitionId);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("definition", definitionId.toString());
        tag.putString("context", context.name());
        if (custodyId != null) {
            tag.putUUID("custody", custodyId);
        }
        return tag;
    }

    static AppliedRestraint load(CompoundTag tag) {
        return new AppliedRestraint(ResourceLocation.parse(tag.getString("definition")),
                ApplicationContext.valueOf(tag.getString("context")),
                tag.hasUUID("custody") ? tag.getUUID("custody") : null);
    }
}
