/*
 * Base of the restraint items (cuffs, rope, tape): an item that carries the restraint family it
 * belongs to, which decides its restraint definitions and which key opens it.
 */
package dev.selradex.mcacrime.item;

import dev.selradex.mcacrime.restraint.RestraintFamily;

import net.minecraft.world.item.Item;

/** An item of one restraint family. */
public class RestraintItem extends Item {
    private final RestraintFamily family;

    public RestraintItem(RestraintFamily family, Item.Properties properties) {
        super(properties);
        this.family = family;
    }

    public RestraintFamily family() {
        return family;
    }
}
