/*
 * Handles device load. It checks that the calling player is within reach of the given position,
 * finds the pillory or gallows device there through DeviceTargets, and passes the request to
 * DeviceLoading. Failures before the request are reported to the player here. DeviceLoading's
 * refusals only decide the return value.
 */
package dev.selradex.mcacrime.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.selradex.mcacrime.detention.DeviceLoading;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@code /crime device load <pos> <subject>} — loads a subject, given by UUID,
 * into the device at a position within reach, through the same
 * {@link DeviceLoading} path as other loading requests.
 */
public final class DeviceCommand {
    /** Maximum distance, in blocks, between the player and the device's centre. */
    static final double REACH = 6.0;

    private DeviceCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("device")
                .then(Commands.literal("load")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .then(Commands.argument("subject", UuidArgument.uuid())
                                        .executes(DeviceCommand::load))));
    }

    private static int load(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer actor = ctx.getSource().getPlayerOrException();
        // getLoadedBlockPos fails the command when the position is not loaded.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        UUID subject = UuidArgument.getUuid(ctx, "subject");
        ServerLevel level = actor.serverLevel();

        // Reach is checked before the block at the position is looked at.
        if (actor.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > REACH * REACH) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.device.load.out_of_reach"));
            return 0;
        }

        BlockState state = level.getBlockState(pos);
        DeviceLoading.Device device = DeviceTargets.at(level, pos, state);
        if (device == null) {
            ctx.getSource().sendFailure(Component.translatable("mcacrime.device.load.no_device"));
            return 0;
        }

        DeviceLoading.Refusal refusal = DeviceLoading.request(level, device, actor, subject);
        // WALKING counts as success alongside NONE, so both return 1. Every other refusal returns
        // 0, and this method sends no message for it.
        return refusal == DeviceLoading.Refusal.NONE || refusal == DeviceLoading.Refusal.WALKING ? 1 : 0;
    }
}
