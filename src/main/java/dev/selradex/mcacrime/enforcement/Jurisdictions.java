package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.compat.mca.McaHandles;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Player-facing jurisdiction naming. {@link CrimeCommunityKey} IDs are not shown raw; this resolves a
 * jurisdiction to the village's display name through {@link McaHandles}, falling back to
 * wilderness/unnamed labels.
 */
public final class Jurisdictions {

    private Jurisdictions() {}

    /** Resolve by server + stored key, looking up the key's dimension. */
    public static Component label(@Nullable final MinecraftServer server,
                                  @Nullable final CrimeCommunityKey key) {
        // A null server or key means no jurisdiction at all, shown as wilderness. A key whose
        // dimension isn't loaded shows as unnamed.
        if (server == null || key == null) return wilderness();
        final ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, key.dimension()));
        if (level == null) return unnamed();
        return McaHandles.villageName(level, key.villageId())
                .<Component>map(Component::m_237113_)
                .orElseGet(Jurisdictions::unnamed);
    }

    /** Resolve with an already-loaded level when it matches the key's dimension. */
    public static Component label(@Nullable final ServerLevel level,
                                  @Nullable final CrimeCommunityKey key) {
        if (level == null || key == null) return wilderness();
        final ResourceKey<Level> dim = level.m_46472_();
        // Dimensions are compared by location. A level in another dimension is resolved through
        // its server instead, which also falls back to unnamed if no village name is found.
        if (dim.m_135782_().equals(key.dimension())) {
            return McaHandles.villageName(level, key.villageId())
                    .<Component>map(Component::m_237113_)
                    .orElseGet(Jurisdictions::unnamed);
        }
        return label(level.m_7654_(), key);
    }

    private static Component wilderness() {
        return Component.m_237115_("gui.mcacrime.jurisdiction.wilderness");
    }

    private static Component unnamed() {
        return Component.m_237115_("gui.mcacrime.jurisdiction.unnamed");
    }
}
