/*
 * Server-to-client snapshot of a decree menu: its id, revision, host, village, up to 32 candidate
 * rows and up to 32 open decree rows, plus duration, fine and whether it is payable. On the client
 * it is passed to the crime client handlers on the main thread.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.client.CrimeClientHandlers;
import dev.selradex.mcacrime.decree.DecreeMenuService;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record DecreeMenuS2CPacket(DecreeMenuService.Menu menu) {

    public static void encode(DecreeMenuS2CPacket msg, FriendlyByteBuf buf) {
        DecreeMenuService.Menu menu = msg.menu;
        buf.m_130077_(menu.id());
        buf.m_130130_(menu.revision());
        buf.m_130077_(menu.hostId());
        buf.m_130083_(menu.village());
        // Lists longer than 32 entries are cut here to match decode's bound of 32. Example: a menu
        // with 40 candidates sends its first 32 and writes 32 as the count.
        List<DecreeMenuService.Candidate> candidates = menu.candidates().stream()
                .limit(32).toList();
        buf.m_130130_(candidates.size());
        for (DecreeMenuService.Candidate candidate : candidates) {
            buf.m_130077_(candidate.player());
            buf.m_130083_(candidate.name());
            buf.writeBoolean(candidate.eligible());
            buf.m_130072_(candidate.reasonKey(), PacketBounds.MAX_ID_LENGTH);
        }
        List<DecreeMenuService.OpenRow> open = menu.open().stream()
                .limit(32).toList();
        buf.m_130130_(open.size());
        for (DecreeMenuService.OpenRow row : open) {
            buf.m_130077_(row.decree());
            buf.m_130083_(row.name());
            buf.m_130072_(row.reasonId(), PacketBounds.MAX_ID_LENGTH);
            // Negative remaining times are sent as 0, so the client never receives a negative
            // countdown.
            buf.m_130103_(Math.max(0, row.remainingTicks()));
        }
        buf.m_130103_(Math.max(0, menu.durationTicks()));
        buf.m_130083_(menu.fine());
        buf.writeBoolean(menu.payable());
    }

    /**
     * Reads fields in the same order encode writes them, so any change to one side must be
     * mirrored in the other.
     */
    public static DecreeMenuS2CPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        int revision = buf.m_130242_();
        UUID host = buf.m_130259_();
        Component village = buf.m_130238_();
        List<DecreeMenuService.Candidate> candidates = PacketBounds.readBoundedList(
                buf, 32,
                in -> new DecreeMenuService.Candidate(in.m_130259_(), in.m_130238_(),
                        in.readBoolean(), PacketBounds.readId(in)));
        List<DecreeMenuService.OpenRow> open = PacketBounds.readBoundedList(
                buf, 32,
                in -> new DecreeMenuService.OpenRow(in.m_130259_(), in.m_130238_(),
                        PacketBounds.readId(in), in.m_130258_()));
        long duration = buf.m_130258_();
        Component fine = buf.m_130238_();
        boolean payable = buf.readBoolean();
        return new DecreeMenuS2CPacket(new DecreeMenuService.Menu(id, revision, host, village,
                candidates, open, duration, fine, payable));
    }

    public static void handle(DecreeMenuS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.setPacketHandled(true);
        // The packet is marked handled even when it arrives on the server, where it is then
        // ignored.
        if (!context.getDirection().getReceptionSide().isClient()) {
            return;
        }
        // enqueueWork defers the call to the main thread, and DistExecutor runs it only on a
        // client distribution, so a dedicated server never touches the client handler class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CrimeClientHandlers.onDecreeMenu(msg)));
    }
}
