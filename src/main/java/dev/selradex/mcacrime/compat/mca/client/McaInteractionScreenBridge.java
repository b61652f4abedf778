/*
 * Puts an extra crime button on MCA's villager-interaction screen and keeps it in place for as
 * long as that screen is open. Every init and every render pre-event runs tryPlace. It checks the
 * screen class and the client config, and finds MCA's main column by the button's translatable
 * message. It then locates the villager by reflection, computes a free slot, and either creates
 * the button or moves and refreshes the one already cached. The static fields host, button and
 * target hold the single current attachment. They are cleared when that screen closes, when the
 * player logs out, or when the main column disappears.
 */
package dev.selradex.mcacrime.compat.mca.client;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.client.ClientCriminalJobData;
import dev.selradex.mcacrime.client.ClientWeaponPolicy;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.job.CriminalJob;
import dev.selradex.mcacrime.mixin.client.ScreenAccessor;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.RequestActionMenuC2SPacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side bridge that adds the {@code MCA: Crime} button to MCA's ordinary
 * villager-interaction screen (any screen class ending in {@code .client.gui.InteractScreen}).
 *
 * <p>This adds no Java dependency on MCA. The button is registered directly in the
 * screen's renderable, children and narratable lists through {@link ScreenAccessor},
 * and MCA's layout is discovered by screen class name, button translation keys and a
 * reflective search for the villager field.
 */
@EventBusSubscriber(modid = "mcacrime", value = Dist.CLIENT)
public final class McaInteractionScreenBridge {
    /**
     * Set only when a new button is first created and never reset afterwards, so wasApplied
     * reports whether attachment has happened at least once since the class loaded.
     */
    private static volatile boolean applied;
    /**
     * Makes warnOnce log a single time per class lifetime; logging out does not reset it.
     */
    private static volatile boolean warned;

    private static final String INTERACT_SCREEN_SUFFIX = ".client.gui.InteractScreen";

    /**
     * The main InteractScreen layout is the vertical column that begins with
     * {@code gui.button.interact} and contains {@code gui.button.talk}.
     */
    private static final String MAIN_LAYOUT_MARKER = "gui.button.interact";
    private static final String TALK_BUTTON = "gui.button.talk";
    private static final Component CRIME_LABEL = Component.translatable("gui.mcacrime.crime.button");
    private static final int DEFAULT_WIDTH = 80;
    private static final int DEFAULT_HEIGHT = 20;
    private static final int TOP_MARGIN = 6;
    private static final int SCREEN_EDGE_MARGIN = 4;

    /**
     * The screen that currently owns the button; tryPlace compares it by identity with the screen
     * it is given to decide whether the cached button and villager belong to it.
     */
    @Nullable private static Screen host;
    @Nullable private static Button button;
    @Nullable private static UUID target;

    private McaInteractionScreenBridge() {}

    /** A normalized non-crime widget rectangle considered during placement. */
    public record Bounds(int x, int y, int width, int height, boolean visible) {
        /**
         * Uses strict comparisons, so rectangles that only share an edge do not overlap: a widget
         * at x=10 and width 80 covers 10 to 89, and a candidate starting at x=90 is free.
         * Invisible bounds never overlap anything.
         */
        boolean overlaps(int ox, int oy, int ow, int oh) {
            return visible && x < ox + ow && x + width > ox && y < oy + oh && y + height > oy;
        }
    }

    /** Pure active/tooltip state for a selected villager and drawn-weapon gating. */
    public record ButtonState(boolean active, @Nullable String tooltipKey) {
        /**
         * The four-argument form always treats a weapon as required.
         */
        public static ButtonState compute(boolean targetFound, boolean armed, boolean fence, boolean allowOffHand) {
            return compute(targetFound, armed, fence, allowOffHand, true);
        }

        public static ButtonState compute(boolean targetFound, boolean armed, boolean fence, boolean allowOffHand,
                                          boolean weaponRequired) {
            // When no weapon is required, every player counts as armed and no tooltip is shown.
            // Active depends only on whether a target was found. For example, targetFound=true,
            // armed=false, fence=true and weaponRequired=true give an active button with the
            // fence_trade tooltip.
            boolean effectivelyArmed = armed || !weaponRequired;
            boolean active = targetFound;
            // An unarmed player facing a fence gets the fence-trade hint instead
            // of the peaceful one.
            if (effectivelyArmed) return new ButtonState(active, null);
            if (fence) return new ButtonState(active, "gui.mcacrime.crime.fence_trade");
            return new ButtonState(active, "gui.mcacrime.crime.peaceful");
        }

        @Nullable public String tooltipKey() {
            return tooltipKey;
        }
    }

    public static boolean shouldAttach(String screenClass,
                                       BooleanSupplier configLoaded,
                                       BooleanSupplier enabled) {
        // The config value is only read once the client config has loaded.
        return isInteractScreen(screenClass)
                && configLoaded.getAsBoolean()
                && enabled.getAsBoolean();
    }

    public static boolean isInteractScreen(@Nullable String screenClass) {
        // Matches on the end of the fully qualified name, so the check does not depend on the
        // package prefix in front of it; a null name gives false.
        return screenClass != null && screenClass.endsWith(INTERACT_SCREEN_SUFFIX);
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // The first placement happens here. The render hook repeats it every frame, which is
        // harmless because an existing button is reused and only moved when its slot changes.
        tryPlace(event.getScreen());
    }

    /** Keeps placement, state and tooltip refreshed every frame. */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Pre event) {
        tryPlace(event.getScreen());
    }

    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        Screen screen = event.getScreen();
        // Drop the cached screen, button and villager once their screen closes.
        if (screen == host) {
            // Only the cached references are dropped; the button is not removed from the screen's
            // lists here.
            clearAttachment();
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAttachment();
    }

    private static void clearAttachment() {
        host = null;
        button = null;
        target = null;
    }

    /**
     * A null button makes this a no-op. Otherwise the button is removed from all three lists so it
     * is neither drawn, clicked nor narrated.
     */
    private static void detach(Screen screen, @Nullable Button targetButton) {
        if (targetButton == null) return;
        // Remove the button from every list the screen keeps.
        ScreenAccessor lists = (ScreenAccessor) screen;
        lists.mcacrime$getRenderables().remove(targetButton);
        lists.mcacrime$getChildren().remove(targetButton);
        lists.mcacrime$getNarratables().remove(targetButton);
    }

    private static void tryPlace(Screen screen) {
        if (screen == null) return;
        String screenClass = screen.getClass().getName();
        if (!shouldAttach(screenClass, McaCrimeConfig::clientLoaded,
                () -> McaCrimeConfig.CLIENT.showButtonOnMcaScreen.get())) return;

        // Address MCA's buttons by translation key. Fail quietly if the main
        // layout is not present.
        Button interact = findButton(screen, MAIN_LAYOUT_MARKER);
        if (interact == null || !interact.visible) {
            // If MCA hides the main buttons after we have been placed, remove ours
            // until the main layout is visibly present again.
            if (host == screen) {
                detach(screen, button);
                clearAttachment();
            }
            return;
        }

        // Returning when no villager is found leaves any button that is already attached
        // untouched.
        Entity villager = findVillager(screen);
        if (villager == null) {
            // The lack of a villager is logged once and then ignored on later frames.
            warnOnce(screenClass);
            return;
        }
        UUID villagerId = villager.getUUID();

        Button talk = findButton(screen, TALK_BUTTON);
        // The cached button is reused only while it is still in this screen's children. Otherwise
        // the screen is searched for a button carrying the crime label, so a button that is
        // already present is reused rather than duplicated.
        Button existingCrime = host == screen && button != null && screen.children().contains(button)
                ? button : findButton(screen, CRIME_LABEL);
        List<Bounds> others = new ArrayList<>();
        // Collects every visible widget except the crime button itself, so placement never
        // collides with its own old position; the interact and talk buttons are included.
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget != existingCrime && widget.visible) {
                others.add(new Bounds(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), true));
            }
        }
        Slot slot = computeSlot(screen.width, screen.height,
                new Bounds(interact.getX(), interact.getY(), interact.getWidth(), interact.getHeight(), interact.visible),
                talk == null ? null : new Bounds(talk.getX(), talk.getY(), talk.getWidth(), talk.getHeight(), talk.visible),
                others, McaCrimeConfig.CLIENT.crimeButtonAnchor.get());

        if (existingCrime == null) {
            // The lambda captures the villager UUID at creation, so clicks always target that
            // villager even if the cached target changes later.
            Button crime = Button.builder(CRIME_LABEL, b -> {
                // Requests the action menu for the villager this button was created for.
                if (b.active) {
                    CrimeNetwork.sendToServer(new RequestActionMenuC2SPacket(villagerId));
                }
            }).bounds(slot.x(), slot.y(), slot.width(), slot.height()).build();
            // State is refreshed before the button is registered, so it is never shown with the
            // builder's default active state or tooltip.
            refresh(crime, villagerId);
            // Register the button directly in all three screen lists.
            ScreenAccessor lists = (ScreenAccessor) screen;
            lists.mcacrime$getRenderables().add(crime);
            lists.mcacrime$getChildren().add(crime);
            lists.mcacrime$getNarratables().add(crime);
            host = screen;
            button = crime;
            target = villagerId;
            applied = true;
        } else {
            // Move the existing button back to the computed slot if it differs.
            if (existingCrime.getX() != slot.x() || existingCrime.getY() != slot.y()
                    || existingCrime.getWidth() != slot.width() || existingCrime.getHeight() != slot.height()) {
                // Geometry is written only when some value differs, so the per-frame calls do not
                // touch an already placed button.
                existingCrime.setPosition(slot.x(), slot.y());
                existingCrime.setWidth(slot.width());
                existingCrime.setHeight(slot.height());
            }
            // Runs every frame, so the active flag and tooltip follow weapon draws and job data as
            // they change.
            refresh(existingCrime, villagerId);
            // Re-assign every cached identity so a stale screen or villager
            // never remains attached.
            host = screen;
            button = existingCrime;
            target = villagerId;
        }
    }

    /** Computes where the crime button goes, given the other widgets on the screen. */
    public static Slot computeSlot(int screenWidth, int screenHeight, Bounds interact,
                                   @Nullable Bounds talk, List<Bounds> others,
                                   McaCrimeConfig.CrimeButtonAnchor anchor) {
        // Copies MCA's button size, falling back to 80 by 20 when the interact button reports a
        // non-positive size.
        int width = interact.width() > 0 ? interact.width() : DEFAULT_WIDTH;
        int height = interact.height() > 0 ? interact.height() : DEFAULT_HEIGHT;

        // The row pitch is the vertical gap between interact and talk, for example 72 - 50 = 22.
        // If there is no talk button, or it sits on the same row, the pitch is height + 2.
        int rowStride = talk != null && talk.y() != interact.y()
                ? Math.abs(interact.y() - talk.y()) : height + 2;
        // A pitch smaller than the button would make stepped rows overlap. For example, a 10-pixel
        // gap with height 20 becomes 22.
        if (rowStride < height) rowStride = height + 2;

        if (anchor == McaCrimeConfig.CrimeButtonAnchor.TOP_RIGHT) {
            // Start near the top-right corner and step down while another
            // widget occupies the slot.
            int x = Math.max(SCREEN_EDGE_MARGIN, screenWidth - width - TOP_MARGIN);
            int y = TOP_MARGIN;
            // Steps down while the slot is occupied, but only while the next row still fits above
            // the bottom margin, so the result can still overlap when the screen is full.
            while (overlapsAny(x, y, width, height, others)
                    && y + rowStride + height <= screenHeight - SCREEN_EDGE_MARGIN) {
                y += rowStride;
            }
            return new Slot(x, y, width, height);
        }

        // The default anchor starts one row below the interact button in the same column.
        int x = interact.x();
        int y = interact.y() + rowStride;
        // This loop has no bottom limit; it ends once y passes every widget, and the check below
        // handles running off the screen.
        while (overlapsAny(x, y, width, height, others)) {
            y += rowStride;
        }

        if (y + height > screenHeight - SCREEN_EDGE_MARGIN) {
            // The fallback column sits one button width plus margin to the left, clamped to the
            // edge: x=160 and width 80 give 76.
            int altX = Math.max(SCREEN_EDGE_MARGIN, x - (width + SCREEN_EDGE_MARGIN));
            int altY = interact.y();
            while (overlapsAny(altX, altY, width, height, others)
                    && altY + rowStride + height <= screenHeight - SCREEN_EDGE_MARGIN) {
                altY += rowStride;
            }
            // The left column is used only if its final row is both free and above the bottom
            // margin.
            if (!overlapsAny(altX, altY, width, height, others)
                    && altY + height <= screenHeight - SCREEN_EDGE_MARGIN) {
                return new Slot(altX, altY, width, height);
            }
            // Last resort: place it low enough to remain visible.
            y = Math.max(SCREEN_EDGE_MARGIN, screenHeight - height - SCREEN_EDGE_MARGIN);
        }
        return new Slot(x, y, width, height);
    }

    public record Slot(int x, int y, int width, int height) {}

    private static boolean overlapsAny(int x, int y, int width, int height,
                                       List<Bounds> others) {
        for (Bounds other : others) {
            if (other.overlaps(x, y, width, height)) return true;
        }
        return false;
    }

    @Nullable
    private static Button findButton(Screen screen, String translationKey) {
        // Builds a translatable component from the key so that it compares equal to the message of
        // MCA's button.
        return findButton(screen, Component.translatable(translationKey));
    }

    @Nullable
    private static Button findButton(Screen screen, Component message) {
        // Match by message equality, so a translatable key identifies the button
        // without referencing MCA's button classes.
        for (GuiEventListener child : screen.children()) {
            // Returns the first matching button in children order.
            if (child instanceof Button candidate && message.equals(candidate.getMessage())) return candidate;
        }
        return null;
    }

    private static void refresh(Button crime, @Nullable UUID villagerId) {
        // The current player is passed as is to the weapon policy, without a null check here.
        Player player = Minecraft.getInstance().player;
        boolean armed = ClientWeaponPolicy.hasQualifyingDrawnWeapon(player);
        // Uses the job data already held on the client; no packet is sent here.
        boolean fence = villagerId != null && ClientCriminalJobData.job(villagerId) == CriminalJob.FENCE;
        ButtonState state = ButtonState.compute(
                villagerId != null,
                armed,
                fence,
                ClientWeaponPolicy.allowOffHand(),
                ClientWeaponPolicy.crimeMenuRequiresWeapon());
        // A null tooltip key clears any tooltip that an earlier frame set.
        crime.active = state.active();
        crime.setTooltip(state.tooltipKey() == null
                ? null : Tooltip.create(Component.translatable(state.tooltipKey())));
    }

    /** True once the button has been attached in this session. */
    public static boolean wasApplied() { return applied; }

    private static void warnOnce(String screenClass) {
        if (warned) return;
        warned = true;
        McaCrime.LOGGER.warn("No villager field found on {}; the MCA: Crime button is not being added. "
                + "MCA's interaction screen has probably changed shape.", screenClass);
    }

    /**
     * Finds the selected villager without a compile-time MCA dependency.
     * Each field of the screen's class hierarchy is checked as an {@code Entity}
     * first, then through an {@code asEntity()} accessor; the entity must be an
     * MCA villager.
     */
    @Nullable
    private static Entity findVillager(Screen screen) {
        // Walks up the class hierarchy, stopping before Object, and checks declared fields of
        // every visibility.
        for (Class<?> type = screen.getClass(); type != null && type != Object.class;
             type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    // If setAccessible or get throws, only this field is skipped.
                    field.setAccessible(true);
                    Object value = field.get(screen);
                    // An Entity that is not an MCA villager falls through, and the asEntity probe
                    // is skipped for it.
                    if (value instanceof Entity candidate && McaCompat.isMcaVillager(candidate)) {
                        return candidate;
                    }
                    if (value != null && !(value instanceof Entity)) {
                        try {
                            // getMethod sees only public methods, so only a public no-argument
                            // asEntity is tried. Any failure means the object is not a facade.
                            Object maybeEntity = value.getClass().getMethod("asEntity").invoke(value);
                            if (maybeEntity instanceof Entity candidate
                                    && McaCompat.isMcaVillager(candidate)) {
                                return candidate;
                            }
                        } catch (ReflectiveOperationException | RuntimeException ignored) {
                            // Not a villager facade; keep searching.
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // Inaccessible field; skip it.
                }
            }
        }
        // A null result makes tryPlace warn once and leave the screen unchanged.
        return null;
    }
}
