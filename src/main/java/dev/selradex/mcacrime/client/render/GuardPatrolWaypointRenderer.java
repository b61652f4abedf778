/*
 * Marks the active guard patrol route in the world for the local player, using waypoints,
 * progress, labels and ping state held by ClientGuardData. A client tick handler spawns particles
 * at the next waypoint and at a celebration position, throttled by a shared tick counter and
 * allowed only in the FULL style. The render handler draws line boxes for the current and
 * remaining waypoints, then a billboarded distance label above the current one. Both handlers bail
 * out unless patrol data exists and its task dimension matches the dimension the player is in.
 */
package dev.selradex.mcacrime.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.client.ClientGuardData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "mcacrime", value = Dist.CLIENT)
public final class GuardPatrolWaypointRenderer {
    /**
     * Squared so it can be compared with distanceToSqr without a square root; labels show within
     * 96 blocks.
     */
    private static final double LABEL_RANGE_SQR = 96D * 96D;
    private static final double PARTICLE_RANGE_SQR = 64D * 64D;
    /**
     * Counts client ticks between particle bursts; it is only advanced while every guard below
     * passes.
     */
    private static int particleTicker;

    private GuardPatrolWaypointRenderer() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Paused ticks neither spawn particles nor advance the counter.
        if (minecraft.isPaused() || minecraft.player == null || minecraft.level == null || !McaCrimeConfig.clientLoaded()) {
            return;
        }
        // Particles belong only to the FULL style; the other styles draw less or nothing.
        if (McaCrimeConfig.CLIENT.patrolWaypointStyle.get() != McaCrimeConfig.PatrolWaypointStyle.FULL) {
            return;
        }
        // Waypoints are bare block positions, so they are meaningful only in the task's dimension.
        if (!ClientGuardData.isPatrol() || !minecraft.level.dimension().location().equals(ClientGuardData.taskDimension())) {
            return;
        }
        // Particles only every fourth tick.
        if (++particleTicker < 4) return;
        // Reset after reaching 4, so one burst is spawned every fourth qualifying tick.
        particleTicker = 0;
        BlockPos next = ClientGuardData.nextWaypoint();
        // Distance is measured to the block centre, and particles appear only within 64 blocks.
        if (next != null && minecraft.player.distanceToSqr(next.getX() + 0.5D, next.getY() + 0.5D, next.getZ() + 0.5D) <= PARTICLE_RANGE_SQR) {
            // A random point on a ring 0.65 to 1.0 blocks from the centre, at a random height
            // between 0.25 and 1.65, drifting slowly upward.
            double angle = minecraft.level.random.nextDouble() * Math.PI * 2D;
            double radius = 0.65D + minecraft.level.random.nextDouble() * 0.35D;
            minecraft.level.addParticle(ParticleTypes.END_ROD,
                    next.getX() + 0.5D + Math.cos(angle) * radius,
                    next.getY() + 0.25D + minecraft.level.random.nextDouble() * 1.4D,
                    next.getZ() + 0.5D + Math.sin(angle) * radius,
                    0.0D, 0.03D, 0.0D);
        }
        BlockPos celebrated = ClientGuardData.celebrationPos();
        // The celebration position gets scattered particles within 0.7 blocks of its centre on
        // each axis, whether or not a next waypoint exists.
        if (celebrated != null && minecraft.player.distanceToSqr(celebrated.getX() + 0.5D, celebrated.getY() + 0.5D, celebrated.getZ() + 0.5D) <= PARTICLE_RANGE_SQR) {
            minecraft.level.addParticle(ParticleTypes.HAPPY_VILLAGER,
                    celebrated.getX() + 0.5D + (minecraft.level.random.nextDouble() - 0.5D) * 1.4D,
                    celebrated.getY() + 0.8D + minecraft.level.random.nextDouble() * 0.8D,
                    celebrated.getZ() + 0.5D + (minecraft.level.random.nextDouble() - 0.5D) * 1.4D,
                    0.0D, 0.04D, 0.0D);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.player == null || minecraft.level == null || !McaCrimeConfig.clientLoaded()) return;
        McaCrimeConfig.PatrolWaypointStyle style = McaCrimeConfig.CLIENT.patrolWaypointStyle.get();
        // The remaining styles draw markers; only FULL draws waypoints past the current one.
        if (style == McaCrimeConfig.PatrolWaypointStyle.OFF || style == McaCrimeConfig.PatrolWaypointStyle.HUD_ONLY) return;
        if (!ClientGuardData.isPatrol() || !minecraft.level.dimension().location().equals(ClientGuardData.taskDimension())) return;
        List<BlockPos> waypoints = ClientGuardData.waypoints();
        int progress = ClientGuardData.progress();
        // Progress at or past the end means every waypoint is done, and this also keeps
        // waypoints.get(progress) below in range.
        if (waypoints.isEmpty() || progress >= waypoints.size()) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        VertexConsumer lines = buffer.getBuffer(RenderType.lines());
        boolean fullStyle = style == McaCrimeConfig.PatrolWaypointStyle.FULL;
        boolean ping = ClientGuardData.pingActive();
        // Completed waypoints, those before progress, are never drawn.
        for (int i = progress; i < waypoints.size(); i++) {
            BlockPos pos = waypoints.get(i);
            boolean current = i == progress;
            if (!current && !fullStyle) continue;
            // Coordinates are made camera-relative to match the pose stack; x and z are centred on
            // the block, while y stays on its floor.
            double x = pos.getX() + 0.5D - cam.x;
            double y = pos.getY() - cam.y;
            double z = pos.getZ() + 0.5D - cam.z;
            if (current) {
                // During a ping, alpha pulses between 0.3 and 1.0; with a step of 0.35 per tick,
                // one cycle takes about 18 ticks. Partial ticks keep the pulse smooth between
                // ticks.
                float wave = ping ? 0.65F + 0.35F * (float) Math.sin((minecraft.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false)) * 0.35D) : 0.92F;
                float red = 1.0F;
                float green = ping ? 0.92F : 0.82F;
                float blue = ping ? 0.35F : 0.22F;
                AABB ring = new AABB(x - 1.10D, y + 0.03D, z - 1.10D, x + 1.10D, y + 0.16D, z + 1.10D);
                LevelRenderer.renderLineBox(pose, lines, ring, red, green, blue, wave);
                // The beam is 16 blocks tall in FULL style, 26 during a ping, and only 3.5
                // otherwise.
                double columnHeight = fullStyle ? (ping ? 26.0D : 16.0D) : 3.5D;
                double half = ping ? 0.26D : 0.18D;
                AABB column = new AABB(x - half, y + 0.16D, z - half, x + half, y + columnHeight, z + half);
                LevelRenderer.renderLineBox(pose, lines, column, 0.25F, 0.92F, 1.0F, fullStyle ? 0.78F : 0.60F);
            } else {
                // Later waypoints get a smaller, fainter blue ring with no beam.
                AABB ring = new AABB(x - 0.75D, y + 0.03D, z - 0.75D, x + 0.75D, y + 0.14D, z + 0.75D);
                LevelRenderer.renderLineBox(pose, lines, ring, 0.25F, 0.78F, 0.95F, 0.45F);
            }
        }
        // Flushes the lines before the label text is batched into the same buffer source.
        buffer.endBatch(RenderType.lines());

        BlockPos next = waypoints.get(progress);
        double distSqr = minecraft.player.distanceToSqr(next.getX() + 0.5D, next.getY() + 0.5D, next.getZ() + 0.5D);
        if (distSqr <= LABEL_RANGE_SQR) {
            // Rounded to whole blocks; for example a squared distance of 50 gives 7.07, shown as
            // 7.
            int meters = (int) Math.round(Math.sqrt(distSqr));
            String label = ClientGuardData.labelAt(progress);
            // Numbering is one-based for display, and the plain key is used when the waypoint has
            // no label.
            Component text = label.isEmpty()
                    ? Component.translatable("gui.mcacrime.patrol.marker_plain", progress + 1, meters)
                    : Component.translatable("gui.mcacrime.patrol.marker", progress + 1, label, meters);
            double x = next.getX() + 0.5D - cam.x;
            // Raised higher in FULL style to sit above the taller marker.
            double y = next.getY() + (fullStyle ? 2.6D : 2.1D) - cam.y;
            double z = next.getZ() + 0.5D - cam.z;
            pose.pushPose();
            pose.translate(x, y, z);
            // Turns the text to face the camera, and the negative y scale flips font coordinates,
            // which grow downward, so the text stands upright.
            pose.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
            pose.scale(0.028F, -0.028F, 0.028F);
            Matrix4f matrix = pose.last().pose();
            // Offsets by half the text width so the label is centred on the waypoint.
            float centered = -minecraft.font.width(text) / 2.0F;
            // The opacity is moved into the alpha byte of an ARGB colour; an opacity of 0.35 gives
            // alpha 89.
            int background = (int) (minecraft.options.getBackgroundOpacity(0.35F) * 255.0F) << 24;
            // Faint pass visible through blocks, then the regular pass on top.
            minecraft.font.drawInBatch(text, centered, 0.0F, 0x55ffe082, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, background, LightTexture.FULL_BRIGHT);
            minecraft.font.drawInBatch(text, centered, 0.0F, 0xffffe082, false, matrix, buffer, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            // Restores the pose stack so later renderers are not affected by this translation and
            // rotation.
            pose.popPose();
        }
    }
}
