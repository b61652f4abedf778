/*
 * The registry of money backends. Emeralds are the built-in backend and the active one.
 */
package dev.selradex.mcacrime.economy;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Currency backends by id, and the active one. */
public final class Currencies {

    private static final Currency EMERALDS = new EmeraldCurrency();
    private static final Map<ResourceLocation, Currency> BY_ID = Map.of(EMERALDS.id(), EMERALDS);

    private Currencies() {
    }

    public static Currency active() {
        return EMERALDS;
    }

    public static Optional<Currency> byId(ResourceLocation id) {
        return Optional.ofNullable(BY_ID.get(id));
    }
}
