/*
 * Client-side reactions to server packets that open screens, kept in a client-only class so a
 * dedicated server never loads the screens: the royal decree menu, the field guide and a villager's
 * crime action menu. Each new screen remembers the screen it replaced and returns to it on close.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.client.screen.ActionMenuScreen;
import dev.selradex.mcacrime.client.screen.FieldGuideScreen;
import dev.selradex.mcacrime.client.screen.RoyalDecreeScreen;
import dev.selradex.mcacrime.help.GuideChapter;
import dev.selradex.mcacrime.network.ActionMenuS2CPacket;
import dev.selradex.mcacrime.network.DecreeMenuS2CPacket;
import dev.selradex.mcacrime.network.OpenGuideS2CPacket;

import net.minecraft.client.Minecraft;

/** Opens the screens that server packets ask for. */
public final class CrimeClientHandlers {
    private CrimeClientHandlers() {
    }

    /** Shows the decree menu snapshot the server sent. */
    public static void onDecreeMenu(DecreeMenuS2CPacket msg) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new RoyalDecreeScreen(msg, mc.screen));
    }

    /** Opens the field guide at the named chapter; an unknown name opens it at the bookmark. */
    public static void onOpenGuide(OpenGuideS2CPacket msg) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new FieldGuideScreen(GuideChapter.byName(msg.chapter()).orElse(null), mc.screen));
    }

    /** Keeps the villager action menu the server offered and shows it. */
    public static void onActionMenu(ActionMenuS2CPacket msg) {
        ClientActionData.update(msg);
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ActionMenuScreen(msg, mc.screen));
    }
}
