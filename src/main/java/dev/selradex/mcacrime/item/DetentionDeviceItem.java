/*
 * Wraps vanilla block placement so that a player who fails to place a detention device on the
 * server is told why. place defers to BlockItem.place. Only on a FAIL result, on the server, with
 * a ServerPlayer, does it ask refusal for a reason; that reason is passed to DeviceFeedback.say at
 * the clicked position. refusal re-checks the placement conditions of this item's Device to pick a
 * specific message, and falls back to a generic blocked message when those conditions hold.
 * appendHoverText builds its tooltip keys from the same Device.
 */
package dev.selradex.mcacrime.item;

import dev.selradex.mcacrime.block.GallowsBlock;
import dev.selradex.mcacrime.block.GuillotineBlock;
import dev.selradex.mcacrime.detention.DeviceFeedback;
import dev.selradex.mcacrime.help.GuideChapter;
import dev.selradex.mcacrime.help.TooltipHelp;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** A BlockItem that turns an impossible placement into a spoken, device-specific refusal. */
public class DetentionDeviceItem extends BlockItem {
    /**
     * Chooses which refusal checks and tooltip keys apply to an item instance.
     */
    public enum Device { PILLORY, GUILLOTINE, GALLOWS, SNARE }

    private final Device device;

    public DetentionDeviceItem(Block block, Properties properties, Device device) {
        super(block, properties);
        this.device = device;
    }

    public Device device() { return device; }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // The client side is skipped so the message is sent only once, from the server; SUCCESS
        // and PASS results are returned untouched.
        if (result == InteractionResult.FAIL && !context.getLevel().isClientSide()
                && context.getPlayer() instanceof ServerPlayer player) {
            Component why = refusal(context.getLevel(), context.getClickedPos(), context);
            if (why != null) DeviceFeedback.say(player, context.getClickedPos(), why);
        }
        return result;
    }

    private @Nullable Component refusal(Level level, BlockPos pos, BlockPlaceContext context) {
        return switch (device) {
            case PILLORY -> {
                // A pillory also needs the block above it, so the top buildable layer is refused:
                // with a max build height of 320, y 319 satisfies 319 >= 320 - 1.
                if (pos.getY() >= level.getMaxBuildHeight() - 1) {
                    yield Component.translatable("mcacrime.device.pillory.too_high");
                }
                if (!level.getBlockState(pos.above()).canBeReplaced(context)) {
                    yield Component.translatable("mcacrime.device.pillory.no_room");
                }
                BlockPos below = pos.below();
                // If room and sturdy ground are both present, the failure came from elsewhere, so
                // the generic blocked key is used.
                yield level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                        ? Component.translatable("mcacrime.device.blocked")
                        : Component.translatable("mcacrime.device.pillory.needs_ground");
            }
            case GUILLOTINE -> GuillotineBlock.supported(level, pos)
                    ? Component.translatable("mcacrime.device.blocked")
                    : Component.translatable("mcacrime.device.guillotine.place_on_pillory");
            case GALLOWS -> {
                // Gives a translation key, or null when the gallows' own conditions are met.
                String problem = GallowsBlock.placementProblem(level, pos, context);
                yield problem == null
                        ? Component.translatable("mcacrime.device.blocked")
                        : Component.translatable(problem);
            }
            // Snare failures always get the needs-ground message, whatever the actual cause.
            case SNARE -> Component.translatable("mcacrime.snare.needs_ground");
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                java.util.List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        String id = switch (device) {
            case PILLORY -> "pillory";
            case GUILLOTINE -> "guillotine";
            case GALLOWS -> "gallows";
            case SNARE -> "cord_snare";
        };
        // For example, SNARE yields item.mcacrime.cord_snare.tooltip plus .1 to .3 lines; only the
        // pillory links to its own guide chapter.
        String base = "item.mcacrime." + id + ".tooltip";
        TooltipHelp.append(tooltip, Component.translatable(base),
                java.util.List.of(Component.translatable(base + ".1"), Component.translatable(base + ".2"),
                        Component.translatable(base + ".3")),
                device == Device.PILLORY ? GuideChapter.PILLORY : GuideChapter.DEVICES);
    }
}
