/*
 * Outlines where a led subject would stand if loaded into the open pillory or gallows the player
 * is aiming at, drawn every frame after translucent blocks. onRenderLevel resolves the aimed block
 * through standingSpot, finds the nearest tethered subject through ledSubject, then compares that
 * subject's position against the server-synced load radius. The check combines a horizontal
 * distance test with DeviceLoading.sameFloor. No state is kept between frames.
 */
package dev.selradex.mcacrime.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.selradex.mcacrime.block.GallowsBlock;
import dev.selradex.mcacrime.block.PilloryBlock;
import dev.selradex.mcacrime.client.ClientPhysicalRestraintData;
import dev.selradex.mcacrime.detention.DeviceLoading;
import dev.selradex.mcacrime.network.ServerRulesView;
import dev.selradex.mcacrime.restraint.PhysicalRestraintView;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-side hint for device loading: when you aim at an open pillory or gallows while
 * leading a subject, the spot the subject would stand on is outlined — green when the
 * subject is within {@code detention.load_radius} ({@link DeviceLoading}), amber otherwise.
 */
@EventBusSubscriber(modid = "mcacrime", value = Dist.CLIENT)
public final class DeviceSpotRenderer {

    private DeviceSpotRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws only once per frame at this stage, so the outline is not hidden by translucent
        // blocks already rendered.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Skips when the GUI is hidden and when no world or player is loaded, since both are read
        // below.
        if (mc.options.hideGui || mc.player == null || mc.level == null) {
            return;
        }
        // A miss or an entity hit yields no block position, so nothing is outlined.
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos aimed = hit.getBlockPos();
        BlockState state = mc.level.getBlockState(aimed);
        // Returns null for any block that is not an open device, which ends the frame's work here.
        Vec3 standing = standingSpot(state, aimed);
        if (standing == null) {
            return;
        }

        // Is there a led subject at all?
        Entity led = ledSubject(mc);
        if (led == null) {
            return;
        }
        // The server value arrives as a string; a missing value and an unparsable one both fall
        // back to a four-block radius.
        double radius = ServerRulesView.value("detention.load_radius")
                .map(DeviceSpotRenderer::parse).orElse(4.0);
        // Only horizontal offsets are used, so height never widens the reach test; for example a
        // radius of 4 with dx 3 and dz 2 gives 13 <= 16, which is in reach.
        double dx = led.getX() - standing.x;
        double dz = led.getZ() - standing.z;
        // Subject's height rounded to the nearest half block for the floor check.
        boolean inReach = dx * dx + dz * dz <= radius * radius
                && DeviceLoading.sameFloor(standing,
                        new Vec3(led.getX(), Math.round(led.getY() * 2.0) / 2.0, led.getZ()));
        // Green-tinted when in reach, amber when not; blue is fixed.
        float r = inReach ? 0.35F : 1.0F;
        float g = inReach ? 1.0F : 0.7F;
        float b = 0.30F;

        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // A 0.6-wide, 1.8-tall box centred on the standing spot, about a player's hitbox, shifted
        // into camera-relative space because the pose stack is camera-relative at this stage.
        AABB box = new AABB(standing.x - 0.3D, standing.y, standing.z - 0.3D,
                standing.x + 0.3D, standing.y + 1.8D, standing.z + 0.3D)
                .move(-camera.x, -camera.y, -camera.z);
        LevelRenderer.renderLineBox(pose, buffers.getBuffer(RenderType.lines()),
                box, r, g, b, 0.9F);
        // Flushes the line batch immediately so the outline is drawn in this pass.
        buffers.endBatch(RenderType.lines());
    }

    /** The spot a subject stands on when clapped into this device. Open device only. */
    @Nullable
    static Vec3 standingSpot(BlockState state, BlockPos pos) {
        // A closed pillory is skipped, and devicePos maps the aimed block to the device's anchor
        // so aiming at any of its blocks gives the same spot.
        if (state.getBlock() instanceof PilloryBlock && !state.getValue(PilloryBlock.CLOSED)) {
            BlockPos device = PilloryBlock.devicePos(state, pos);
            return PilloryBlock.standingPosition(
                    state.getValue(PilloryBlock.FACING), device);
        }
        // Gallows follow the same pattern, but their standing spot does not depend on facing.
        if (state.getBlock() instanceof GallowsBlock && GallowsBlock.open(state)) {
            BlockPos device = GallowsBlock.devicePos(state, pos);
            return GallowsBlock.standingPosition(device);
        }
        return null;
    }

    /** The nearest subject you are leading — the one clapping would load. */
    @Nullable
    static Entity ledSubject(Minecraft mc) {
        // Restraint views identify the tether holder by network entity id, so they are compared
        // with the local player's id.
        int self = mc.player.getId();
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PhysicalRestraintView view : ClientPhysicalRestraintData.all().values()) {
            // Skips subjects held by anyone else.
            if (view.tetherHolderEntityId() != self) {
                continue;
            }
            // Find the subject entity on the client.
            for (Entity entity : mc.level.entitiesForRendering()) {
                // Subjects are matched by UUID against the entities the client currently renders,
                // so a subject outside render range is never returned.
                if (entity.getUUID().equals(view.subject())) {
                    double distance = entity.distanceToSqr(mc.player);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = entity;
                    }
                    // A UUID matches at most one entity, so the scan stops here; across several
                    // led subjects the one with the smallest squared distance wins.
                    break;
                }
            }
        }
        return best;
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException bad) {
            // Matches the default used when the rule is absent.
            return 4.0;
        }
    }
}
