/* Plain stand-in for the host, written from the mod's callers: parsed coordinates turned into a block position for a source. */
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

@FunctionalInterface
public interface Coordinates {
    BlockPos getBlockPos(CommandSourceStack source);
}
