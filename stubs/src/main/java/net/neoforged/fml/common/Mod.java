/* Plain stand-in for the host (NeoForge), written from the mod's callers: marks the mod's entry class. */
package net.neoforged.fml.common;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
