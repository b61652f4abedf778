/* Plain stand-in for the host, written from the mod's callers: an "x y z" block position, each part absolute or ~relative to the source. */
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerLevel level = context.getSource().getLevel();
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        if (!level.isLoaded(pos)) throw new CommandSyntaxException("That position is not loaded");
        if (level.isOutsideBuildHeight(pos)) throw new CommandSyntaxException("That position is out of this world");
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            // Here a caret coordinate is always rejected, whereas Minecraft's block position
            // argument parses a leading caret as local coordinates relative to the source's
            // facing.
            if (reader.canRead() && reader.peek() == '^') throw CommandSyntaxException.at(reader, "Local coordinates are not supported here");
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            if (relative[i] && (!reader.canRead() || reader.peek() == ' ')) continue;
            value[i] = relative[i] ? reader.readDouble() : reader.readInt();
        }
        return source -> {
            Vec3 at = source.getPosition();
            return BlockPos.containing(value[0] + (relative[0] ? at.x : 0), value[1] + (relative[1] ? at.y : 0), value[2] + (relative[2] ? at.z : 0));
        };
    }
}
