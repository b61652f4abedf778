/*
 * Owns the open frisks. open shows the searcher every slot the subject's providers offer, fixed for
 * the frisk's life, in the frisking menu; an officer's lawful search tells the guard service, which
 * settles a RECOVER task on that subject. The subject is looked up again on every use, and a frisk
 * stays valid while its subject is alive and within reach of its searcher; closing the menu ends
 * it. transfer answers a take request from the searcher's screen and tells the searcher the result.
 * The searcher's client is kept told of the frisk's id, duty and slot revisions, which its screen
 * sends back with every take.
 */
package dev.selradex.mcacrime.frisk;

import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.menu.FriskingLayout;
import dev.selradex.mcacrime.menu.FriskingMenu;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.FriskStateS2CPacket;
import dev.selradex.mcacrime.restraint.SessionCancelCause;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Opens, checks and closes frisks. */
public final class FriskingService {

    /** How far the searcher may stand from the subject. */
    static final double REACH = 4.0D;

    private static final List<InventoryProvider> PROVIDERS = List.of(
            new PocketsInventoryProvider(), new StolenGoodsInventoryProvider());
    private static final Map<Long, FriskSession> SESSIONS = new ConcurrentHashMap<>();

    private FriskingService() {
    }

    @Nullable
    public static InventoryProvider provider(String id) {
        return PROVIDERS.stream().filter(provider -> provider.id().equals(id)).findFirst().orElse(null);
    }

    /** Opens a frisk of {@code subject} by {@code searcher} under the given duty. */
    public static FriskSession open(ServerPlayer searcher, LivingEntity subject, SeizureKind kind) {
        List<FriskSlotRef> view = new ArrayList<>();
        for (InventoryProvider provider : PROVIDERS) {
            if (provider.supports(subject)) {
                view.addAll(provider.slots(subject));
            }
        }
        FriskSession session = new FriskSession(searcher.getUUID(), subject.getUUID(), kind, view);
        SESSIONS.put(session.id(), session);
        searcher.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("mcacrime.frisk.title", subject.getDisplayName());
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
                return new FriskingMenu(containerId, inventory, session);
            }
        }, buf -> {
            buf.writeLong(session.id());
            buf.writeVarInt(view.size());
        });
        sync(searcher, session);
        if (kind == SeizureKind.LAWFUL_SEARCH) {
            GuardService.onLawfulSearch(searcher, subject);
        }
        return session;
    }

    /** Tells the searcher's client the frisk's id, duty and the revisions of the slots it shows. */
    private static void sync(ServerPlayer searcher, FriskSession session) {
        List<Integer> revisions = session.revisions();
        CrimeNetwork.sendToPlayer(searcher, new FriskStateS2CPacket(session.id(), session.seizureKind(),
                revisions.subList(0, FriskingLayout.visible(revisions.size()))));
    }

    @Nullable
    public static LivingEntity subjectOf(ServerPlayer searcher, FriskSession session) {
        return searcher.serverLevel().getEntity(session.subject()) instanceof LivingEntity subject && subject.isAlive()
                ? subject : null;
    }

    public static boolean stillValid(ServerPlayer searcher, @Nullable FriskSession session) {
        LivingEntity subject = session == null ? null : subjectOf(searcher, session);
        return subject != null && SESSIONS.get(session.id()) == session && searcher.getUUID().equals(session.searcher())
                && searcher.distanceToSqr(subject) <= REACH * REACH;
    }

    /** Ends the frisk; {@code searcher} may be null when the closing player is not at hand. */
    public static void close(@Nullable ServerPlayer searcher, FriskSession session, SessionCancelCause cause) {
        if (SESSIONS.remove(session.id(), session)) {
            CrimeDebug.crime("frisk {} of {} by {} ended: {}", session.id(), session.subject(),
                    searcher == null ? session.searcher() : searcher.getUUID(), cause);
        }
    }

    /** A take request from the searcher's screen; the searcher is told the outcome. */
    public static FriskTransaction.Result transfer(ServerPlayer searcher, long sessionId, int slot, int revision,
            int amount) {
        FriskSession session = SESSIONS.get(sessionId);
        LivingEntity subject = session == null || !stillValid(searcher, session) ? null : subjectOf(searcher, session);
        FriskTransaction.Result result = subject == null
                ? FriskTransaction.Result.refused(FriskRefusal.NO_SESSION)
                : FriskTransaction.take(searcher, subject, session, slot, revision, amount,
                        searcher.serverLevel().getGameTime());
        if (result.refusal() == FriskRefusal.NONE) {
            sync(searcher, session);
        }
        searcher.displayClientMessage(Component.translatable(result.feedbackKey()), true);
        return result;
    }

    /** Forgets every frisk. */
    public static void clear() {
        SESSIONS.clear();
    }
}
