/* Plain stand-in for the host (NeoForge), written from the mod's callers: one loaded mod and its configs. */
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    /** Host-internal: the registered config specs (values answer get() with their default until set()). */
    public final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) { configs.put(type, spec); if (spec instanceof net.neoforged.neoforge.common.ModConfigSpec s) s.load(); }
}
