/* Plain stand-in for the host (NeoForge), written from the mod's callers: the loaded mods (id -> version). */
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Host-internal: the loader adds each @Mod id; add other mod ids here before the start to make them "loaded". */
    public final Map<String, String> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
}
