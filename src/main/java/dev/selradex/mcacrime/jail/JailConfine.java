/*
 * Confinement rules of a jail sentence: which containment mode holds the prisoner, and whether an
 * escaped prisoner is back in lawful custody inside the jail.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Containment mode and lawful-custody test for a jail sentence. */
public final class JailConfine {

    private JailConfine() {}

    /** A permanent cell holds by its walls and locked door; a temporary hold by its region. */
    public static JailContainmentMode mode(JailState jail) {
        return jail.isTemporaryCell() ? JailContainmentMode.REGION : JailContainmentMode.PHYSICAL;
    }

    /** Lawfully held again and standing inside the jail region. */
    public static boolean backInLawfulCustody(MinecraftServer server, ServerPlayer player, JailState jail) {
        CustodyRecord custody = CrimeWorldData.get(server).getCustody(player.getUUID());
        return custody != null && custody.isLawful()
                && JailRegion.contains(jail.getJailAnchor(), jail.getJailRadius(), jail.getJailDim(),
                        player.blockPosition(), player.level().dimension().location());
    }
}
