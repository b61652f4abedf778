/*
 * Defines a bench block that faces one of four horizontal directions and, when crafting is enabled
 * in the common config, opens the mask station menu for the player from the server. Its outline is
 * built once for north and turned a quarter turn at a time for the other three facings. Mobs never
 * path through it, and rotation and mirroring change only the facing.
 */
package dev.selradex.mcacrime.block;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.menu.MaskStationMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class MaskStationBlock extends HorizontalDirectionalBlock {
    /**
     * Bench body shared by all facings, in sixteenths of a block.
     */
    private static final VoxelShape BENCH = Shapes.m_83124_(
            m_49796_(0, 8, 0, 16, 10, 16),
            m_49796_(2, 2, 2, 14, 3, 14),
            m_49796_(1, 0, 1, 4, 8, 4),
            m_49796_(12, 0, 1, 15, 8, 4),
            m_49796_(1, 0, 12, 4, 8, 15),
            m_49796_(12, 0, 12, 15, 8, 15),
            m_49796_(4, 5, 1, 12, 8, 8));
    /**
     * North adds the parts that sit on the bench top; the other facings are derived from this
     * shape.
     */
    private static final VoxelShape NORTH_SHAPE = Shapes.m_83124_(BENCH,
            m_49796_(5, 10, 10, 11, 16, 14),
            m_49796_(2, 10, 11, 4, 14, 14),
            m_49796_(8, 10, 3, 13, 11, 5));
    /**
     * Order matters: each shape is rotated from the one before it, so each field must be
     * initialised after the field it reads.
     */
    private static final VoxelShape EAST_SHAPE = rotate(NORTH_SHAPE);
    private static final VoxelShape SOUTH_SHAPE = rotate(EAST_SHAPE);
    private static final VoxelShape WEST_SHAPE = rotate(SOUTH_SHAPE);

    public MaskStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The station faces back toward the placing player, opposite the direction they are
        // looking.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The config check comes first, so when crafting is disabled both client and server pass
        // and nothing opens.
        if (!McaCrimeConfig.COMMON.enableMaskStationCrafting.get()) return InteractionResult.PASS;
        // The client only reports success; the menu opens from the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            // The trailing pos is written into the screen-open packet so the client can build its
            // side of the menu for the same block.
            NetworkHooks.openScreen(serverPlayer, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("mcacrime.mask_station.title");
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player ignored) {
                    // The menu gets level access bound to this level and position, plus the
                    // position itself.
                    return new MaskStationMenu(containerId, inventory, ContainerLevelAccess.m_39289_(level, pos), pos);
                }
            }, pos);
        }
        // Consumed on the server even if the player is not a server player.
        return InteractionResult.CONSUME;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any facing not listed, which for this horizontal property can only be north, uses the
        // north shape.
        return switch (state.m_61143_(f_54117_)) {
            case EAST -> EAST_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Never pathfindable for any computation type, so mobs route around the bench.
        return false;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    // Turns a shape a quarter turn about the vertical axis (north to east).
    private static VoxelShape rotate(VoxelShape shape) {
        // A one-element array lets the lambda replace the accumulated shape, which starts empty.
        VoxelShape[] buffer = new VoxelShape[] { Shapes.m_83040_() };
        shape.m_83286_((minX, minY, minZ, maxX, maxY, maxZ) ->
                buffer[0] = Shapes.m_83110_(buffer[0], Shapes.m_83048_(1 - maxZ, minY, minX, 1 - minZ, maxY, maxX)));
        // The union of many boxes is simplified once at the end rather than after each box.
        return buffer[0].m_83296_();
    }
}
