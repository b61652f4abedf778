package dev.selradex.mcacrime.client.render.mask;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.item.MaskVariant;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Where a mask's artwork lives. One table per texture role across all variants:
 *
 * <ul>
 *   <li>{@code _layer_1} — the original texture;</li>
 *   <li>{@code _dyed} — the recoloured base that the dye tint is applied to;</li>
 *   <li>{@code _dyed_detail} — the detail overlay drawn on top of the tinted base.</li>
 * </ul>
 */
final class MaskArt {

    /**
     * Each table is built once, when the class initialises, and holds an entry for every variant.
     */
    private static final Map<MaskVariant, ResourceLocation> ORIGINAL = table("_layer_1");
    private static final Map<MaskVariant, ResourceLocation> DYED = table("_dyed");
    private static final Map<MaskVariant, ResourceLocation> DETAIL = table("_dyed_detail");

    private MaskArt() {
    }

    /**
     * The path is "textures/models/armor/" + textureName() + suffix + ".png". For a textureName of
     * "x" and suffix "_dyed", that is textures/models/armor/x_dyed.png, passed through
     * McaCrime.id. Every variant gets an entry, so lookups on a non-null variant never return
     * null. The map is unmodifiable.
     */
    private static Map<MaskVariant, ResourceLocation> table(String suffix) {
        EnumMap<MaskVariant, ResourceLocation> table = new EnumMap<>(MaskVariant.class);
        for (MaskVariant variant : MaskVariant.values()) {
            table.put(variant, McaCrime.id(
                    "textures/models/armor/" + variant.textureName() + suffix + ".png"));
        }
        return Collections.unmodifiableMap(table);
    }

    static ResourceLocation original(MaskVariant variant) {
        return ORIGINAL.get(variant);
    }

    static ResourceLocation dyed(MaskVariant variant) {
        return DYED.get(variant);
    }

    static ResourceLocation detail(MaskVariant variant) {
        return DETAIL.get(variant);
    }
}
