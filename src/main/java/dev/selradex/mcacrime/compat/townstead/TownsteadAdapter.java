/*
 * The live Townstead integration behind TownsteadBridge. It binds the v1 API manifest against the
 * given class loader and negotiates it, opens the event subscriptions that keep the caches fresh,
 * binds the internal hooks read outside the API, and answers the bridge's queries through them.
 * Building lookups by position go through TownsteadBuildingIndex, fed by the v1 village and
 * building enumeration.
 */
package dev.selradex.mcacrime.compat.townstead;

import dev.selradex.mcacrime.compat.TownsteadBuildingIndex;
import dev.selradex.mcacrime.compat.TownsteadBuildingView;
import dev.selradex.mcacrime.compat.TownsteadCapability;
import dev.selradex.mcacrime.compat.TownsteadPoliticalView;
import dev.selradex.mcacrime.compat.TownsteadQueryResult;
import dev.selradex.mcacrime.compat.TownsteadVillageView;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** One bound Townstead: the v1 API, its events and the internal hooks. */
public final class TownsteadAdapter implements TownsteadBuildingIndex.Source {

    private final ClassLoader loader;
    private final TownsteadV1Handles v1;
    private final TownsteadV1Events events = new TownsteadV1Events();
    private final TownsteadInternals.Resolution internals;

    public TownsteadAdapter(ClassLoader loader) {
        this.loader = loader;
        this.v1 = new TownsteadV1Handles(TownsteadV1Binding.resolveAgainst(loader).negotiate());
        this.internals = TownsteadInternals.resolveAgainst(loader);
        events.open(v1);
    }

    /** Every capability bound, from the API and from the internal hooks. */
    public Set<TownsteadCapability> capabilities() {
        EnumSet<TownsteadCapability> all = EnumSet.noneOf(TownsteadCapability.class);
        all.addAll(v1.resolution().capabilities());
        all.addAll(internals.capabilities());
        return all;
    }

    /** The binding's standing, for example "negotiated 1.2 (5 capabilities)". */
    public String status() {
        TownsteadV1Binding.Resolution resolution = v1.resolution();
        String line = resolution.status().name().toLowerCase(Locale.ROOT);
        if (resolution.status() == TownsteadV1Binding.Status.NEGOTIATED) {
            line += " " + resolution.generation() + "." + resolution.revision();
        }
        line += " (" + capabilities().size() + " capabilities)";
        return resolution.reason().isEmpty() ? line : line + ": " + resolution.reason();
    }

    /** Whether Townstead's own chronicle bridge for MCA: Crime is installed. */
    public boolean nativeChronicleBridge() {
        return TownsteadNativeIntegrations.chronicleBridgePresent(loader);
    }

    public TownsteadQueryResult<List<TownsteadBuildingView>> buildingsAt(ServerLevel level, BlockPos pos) {
        if (!v1.has(TownsteadCapability.BUILDING_ENUMERATION)) {
            return TownsteadQueryResult.missing(TownsteadCapability.BUILDING_ENUMERATION);
        }
        return TownsteadBuildingIndex.buildingsAt(level, pos, this);
    }

    public TownsteadQueryResult<TownsteadBuildingView> buildingAt(ServerLevel level, BlockPos pos) {
        return v1.buildingAt(level, pos);
    }

    public TownsteadQueryResult<OptionalLong> emitChronicle(ServerLevel level, LivingEntity actor,
                                                            @Nullable LivingEntity other, String verb,
                                                            float magnitude, Map<String, String> params) {
        return v1.emitChronicle(level, actor, other, verb, magnitude, params);
    }

    public TownsteadQueryResult<Boolean> isDisplayProp(ItemStack stack) {
        if (!internals.has(TownsteadCapability.PROP_DETECTION)) {
            return TownsteadQueryResult.missing(TownsteadCapability.PROP_DETECTION);
        }
        try {
            return TownsteadQueryResult.available((boolean) internals.isProp.invoke(stack));
        } catch (Throwable t) {
            return TownsteadQueryResult.failed("HandProps#isProp threw " + t.getClass().getSimpleName());
        }
    }

    public TownsteadQueryResult<List<String>> systems() {
        return v1.systems();
    }

    public TownsteadQueryResult<Boolean> systemEnabled(String system) {
        return v1.systemEnabled(system);
    }

    public TownsteadQueryResult<TownsteadPoliticalView> settlementPolitics(ServerLevel level, int villageId) {
        return v1.settlementPolitics(level, villageId);
    }

    @Override
    public TownsteadQueryResult<List<TownsteadVillageView>> villages(ServerLevel level) {
        return v1.villagesIn(level);
    }

    @Override
    public TownsteadQueryResult<List<TownsteadBuildingView>> buildings(ServerLevel level, int villageId) {
        return v1.buildingsOf(level, villageId);
    }

    /** Ends the event subscriptions. */
    public void close() {
        events.close();
    }
}
