/*
 * Joins the client side of the mod: the screens of the mod's menus, the entity renderers, the worn
 * mask model, the shift check behind the two-tier tooltips, the client countdowns run each client
 * tick, and the reset of every client cache (and the guide bookmark) when the player leaves a world.
 * McaCrime calls register on the client only.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.client.render.mask.MaskClientExtensions;
import dev.selradex.mcacrime.client.screen.FieldGuideScreen;
import dev.selradex.mcacrime.client.screen.FriskingScreen;
import dev.selradex.mcacrime.client.screen.MaskStationScreen;
import dev.selradex.mcacrime.entity.CrimeEntities;
import dev.selradex.mcacrime.help.TooltipHelp;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.menu.CrimeMenus;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-side registrations. */
public final class CrimeClientSetup {
    private CrimeClientSetup() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterMenuScreensEvent.class, event -> {
            event.register(CrimeMenus.FRISKING.get(), FriskingScreen::new);
            event.register(CrimeMenus.MASK_STATION.get(), MaskStationScreen::new);
        });
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            event.registerEntityRenderer(CrimeEntities.SAND_BOTTLE.get(), ThrownItemRenderer::new);
            event.registerEntityRenderer(CrimeEntities.PADLOCK.get(), NoopRenderer::new);
            event.registerEntityRenderer(CrimeEntities.CHAIN_KNOT.get(), NoopRenderer::new);
        });
        modBus.addListener(RegisterClientExtensionsEvent.class,
                event -> event.registerItem(new MaskClientExtensions(), CrimeItems.maskItems().toArray(Item[]::new)));
        modBus.addListener(FMLClientSetupEvent.class, event -> TooltipHelp.installExpandedCheck(Screen::hasShiftDown));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> {
            ClientGuardData.tick();
            ClientChallengeData.tick();
        });
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> {
            ClientCaches.clearAll();
            FieldGuideScreen.forgetBookmark();
        });
    }
}
