package dev.selradex.mcacrime.menu;

import dev.selradex.mcacrime.frisk.FriskSession;
import dev.selradex.mcacrime.frisk.FriskingService;
import dev.selradex.mcacrime.restraint.SessionCancelCause;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only view of a frisked subject's inventory. Closing the menu on the server closes the
 * frisk session.
 */
public class FriskingMenu extends AbstractContainerMenu {

    /** The projection: server side reads the live session; client side is a fixed-size container. */
    private final Container projection;
    /** Server-side handle; null on the client. */
    @Nullable
    private final FriskSession session;

    /**
     * Kept on both sides, because the client copy has no session object to ask.
     */
    private final long sessionId;

    /** Server construction: binds the projection to the live session and registers the container. */
    public FriskingMenu(final int containerId, final Inventory searcherInventory, final FriskSession session) {
        super(CrimeMenus.FRISKING.get(), containerId);
        this.session = session;
        this.sessionId = session.id();
        // The subject is looked up through the searcher each time the projection asks,
        // so the GUI does not hold an entity reference.
        this.projection = new FriskProjection(session, () -> {
            // Read inside the supplier, so the viewer and subject are resolved again on every
            // access.
            Player viewer = searcherInventory.f_35978_;
            return viewer instanceof ServerPlayer searcher ? FriskingService.subjectOf(searcher, session) : null;
        });
        // The count comes from the live projection. visible() caps it at 54 slots, so a larger
        // inventory is partly not shown.
        addProjectionSlots(projection.m_6643_());
        // Called only after every slot exists, so the session is bound to a fully built menu.
        session.bindContainer(containerId);
    }

    /** Client construction: the projection is a fixed slot count. */
    public FriskingMenu(final int containerId, final Inventory searcherInventory,
                        final long sessionId, final int slotCount) {
        super(CrimeMenus.FRISKING.get(), containerId);
        this.session = null;
        this.sessionId = sessionId;
        // Clamped the same way as on the server. Both sides build matching slots only when the
        // slotCount sent equals the server projection's size.
        this.projection = new SimpleContainer(FriskingLayout.visible(slotCount));
        addProjectionSlots(projection.m_6643_());
    }

    private void addProjectionSlots(final int rawSlots) {
        int visible = FriskingLayout.visible(rawSlots);
        for (int index = 0; index < visible; index++) {
            m_38897_(new Slot(projection, index, FriskingLayout.x(index), FriskingLayout.y(index)) {
                @Override
                public boolean m_5857_(@Nonnull ItemStack stack) {
                    return false; // the subject's pockets cannot be filled
                }

                @Override
                public boolean m_8010_(@Nonnull Player player) {
                    return false; // no picking either; the click handler is inert anyway
                }
            });
        }
    }

    public long sessionId() {
        return sessionId;
    }

    public int slotCount() {
        return projection.m_6643_();
    }

    /** Inert by design. */
    @Override
    public void m_150399_(final int slotId, final int button, @Nonnull final ClickType clickType, @Nonnull final Player player) {
        // no-op; the subject's pockets are not ours
    }

    @Nonnull
    @Override
    public ItemStack m_7648_(@Nonnull final Player player, final int index) {
        return ItemStack.f_41583_; // no shift-click transfer
    }

    @Override
    public boolean m_5622_(@Nonnull final Slot slot) {
        return false;
    }

    @Override
    public boolean m_6875_(@Nonnull final Player player) {
        // When this flag is set the menu stays open without looking at the session, which is null
        // on that side.
        if (player.m_9236_().f_46443_) {
            return true;
        }
        // Otherwise only a ServerPlayer whose session is still valid keeps the menu open.
        return player instanceof ServerPlayer searcher && FriskingService.stillValid(searcher, session);
    }

    @Override
    public void m_6877_(@Nonnull final Player player) {
        // The base close runs before the session is ended.
        super.m_6877_(player);
        // The client copy has a null session, so only a server-side close reaches the frisking
        // service.
        if (player instanceof ServerPlayer && session != null) {
            FriskingService.close(null, session, SessionCancelCause.MENU_CLOSED);
        }
    }
}
