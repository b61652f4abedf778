/* Plain stand-in for the host (NeoForge), written from the mod's callers: what a payload handler gets (the player on this end; work runs at once). */
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable work);

    void reply(CustomPacketPayload payload);
}
