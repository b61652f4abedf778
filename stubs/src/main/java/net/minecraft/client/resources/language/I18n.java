/* Plain stand-in for the host (Minecraft), written from the mod's callers: translation through the same lang lookup as Component. */
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public class I18n {
    public static String get(String key, Object... args) { return Component.translatable(key, args).getString(); }
}
