package dev.selradex.mcacrime.item.tool;

import dev.selradex.mcacrime.item.RestraintItem;
import dev.selradex.mcacrime.restraint.RestraintFamily;

import net.minecraft.world.item.Item;

/** Duct tape: a restraint of the tape family. */
public class DuckTapeItem extends RestraintItem {

    public DuckTapeItem(final Item.Properties properties) {
        // The family is fixed by the class; callers supply only the item properties.
        super(RestraintFamily.TAPE, properties);
    }
}
