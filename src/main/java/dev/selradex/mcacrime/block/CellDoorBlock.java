/*
 * The jail cell door: an iron-type door that cannot be opened by hand. The jail code opens and
 * closes it and binds its lock; an open, missing or replaced cell door counts as a breach.
 */
package dev.selradex.mcacrime.block;

import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/** A jail cell door. */
public class CellDoorBlock extends DoorBlock {
    public CellDoorBlock(BlockBehaviour.Properties properties) {
        super(BlockSetType.IRON, properties);
    }
}
