/*
 * The outcome of CrimeActionHandler.start: accepted or rejected, with a translation key and its
 * arguments for the player.
 */
package dev.selradex.mcacrime.action;

import net.minecraft.network.chat.Component;

/** What starting an action came to. */
public record ActionResult(boolean accepted, String key, Object[] args) {

    public static ActionResult accepted(String key) {
        return new ActionResult(true, key, new Object[0]);
    }

    public static ActionResult rejected(String key, Object... args) {
        return new ActionResult(false, key, args);
    }

    public Component message() {
        return Component.translatable(key, args);
    }
}
