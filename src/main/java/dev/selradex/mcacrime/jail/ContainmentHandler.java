/*
 * Enforces jail containment through two server event listeners that read the player's JailState
 * attachment and ignore players who have none. A block break is cancelled when refuses holds: the
 * position lies inside the jail region, cuff escape is off and the confine mode is not PHYSICAL. A
 * teleport under the same mode and cuff conditions is cancelled when its target lies outside the
 * region. Command-issued teleports are never checked.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.state.CrimeAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "mcacrime")
public final class ContainmentHandler {
    private ContainmentHandler() {}

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        JailState jail = CrimeAttachments.get(player).getJail();
        if (jail == null) {
            return;
        }
        ResourceLocation posDim = player.level().dimension().location();
        // The broken block is tested in the breaking player's current dimension, which is compared
        // with the jail's stored dimension.
        boolean inJail = JailRegion.contains(jail.getJailAnchor(), jail.getJailRadius(),
                jail.getJailDim(), event.getPos(), posDim);
        boolean escaping = refuses(JailConfine.mode(jail), jail.isCuffEscape(), inJail);
        if (escaping) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        // Command teleports are left alone.
        if (event instanceof EntityTeleportEvent.TeleportCommand
                || event instanceof EntityTeleportEvent.SpreadPlayersCommand) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        JailState jail = CrimeAttachments.get(player).getJail();
        // Cuff escapees and PHYSICAL mode are exempt, so only non-physical containment blocks
        // teleports.
        if (jail == null || jail.isCuffEscape() || JailConfine.mode(jail) == JailContainmentMode.PHYSICAL) {
            return;
        }
        ResourceLocation dim = player.level().dimension().location();
        // Target coordinates are doubles; containing floors each one to a block, so an x of -0.5
        // becomes block -1.
        BlockPos target = BlockPos.containing(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        if (!JailRegion.contains(jail.getJailAnchor(), jail.getJailRadius(), jail.getJailDim(), target, dim)) {
            event.setCanceled(true);
        }
    }

    /**
     * PHYSICAL mode returns false whatever the other flags are; with any other mode and no cuff
     * escape, it returns true only for a position inside the region.
     */
    public static boolean refuses(JailContainmentMode mode, boolean cuffEscape, boolean inRegion) {
        return inRegion && !cuffEscape && mode != JailContainmentMode.PHYSICAL;
    }
}
