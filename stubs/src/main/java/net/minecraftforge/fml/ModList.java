/* Plain stand-in for the host (Forge, older API), written from the mod's callers: the loaded mods, read from the same list as NeoForge's ModList. */
package net.minecraftforge.fml;

import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        String version = net.neoforged.fml.ModList.get().mods.get(modId);
        return version == null ? Optional.empty() : Optional.of(new ModContainer(version));
    }
}
