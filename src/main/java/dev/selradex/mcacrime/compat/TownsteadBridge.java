/*
 * Soft-dependency anchor for Townstead: one static facade over the live adapter. bind() runs at
 * server start; when Townstead is installed it binds the adapter and records its status, otherwise
 * it records "not installed" and every query answers missing. release() at server stop closes the
 * event subscriptions and forgets the adapter and the caches built on it. Each query reads the
 * adapter once, and any Throwable from it becomes a failed result rather than reaching the caller.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.compat.townstead.TownsteadAdapter;

import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Soft-dependency anchor for Townstead; every query answers, none throws. */
public final class TownsteadBridge {

    public static final String MOD_ID = "townstead";

    @Nullable private static volatile TownsteadAdapter adapter;
    private static volatile String status = "not initialised";

    private TownsteadBridge() {
    }

    /** Binds Townstead when it is installed; repeated calls keep the first binding. */
    public static synchronized void bind() {
        if (adapter != null) {
            return;
        }
        if (!installed()) {
            status = "not installed";
            return;
        }
        try {
            TownsteadAdapter bound = new TownsteadAdapter(TownsteadBridge.class.getClassLoader());
            adapter = bound;
            status = bound.status();
            McaCrime.LOGGER.info("MCA: Crime — Townstead detected: {}", status);
        } catch (Throwable t) {
            status = "failed: " + t.getClass().getSimpleName();
            McaCrime.LOGGER.error("MCA: Crime — Townstead is installed but the integration could not start; the rest of the mod is unaffected.", t);
        }
    }

    /** Drops the adapter and its caches; the next {@link #bind()} binds afresh. */
    public static synchronized void release() {
        TownsteadAdapter current = adapter;
        adapter = null;
        status = "not initialised";
        if (current != null) {
            current.close();
        }
        TownsteadBuildingIndex.clearAll();
        TownsteadSettingsCache.clearAll();
        TownsteadInvalidation.clearAll();
    }

    public static boolean installed() {
        return ModList.get().isLoaded(MOD_ID);
    }

    public static String status() {
        return status;
    }

    public static boolean has(TownsteadCapability capability) {
        TownsteadAdapter current = adapter;
        return current != null && current.capabilities().contains(capability);
    }

    /** Whether Townstead's own chronicle bridge for MCA: Crime is installed. */
    public static boolean nativeChronicleBridge() {
        TownsteadAdapter current = adapter;
        return current != null && current.nativeChronicleBridge();
    }

    /** The buildings whose box holds {@code pos}, from the cached village enumeration. */
    public static TownsteadQueryResult<List<TownsteadBuildingView>> buildingsAt(ServerLevel level, BlockPos pos) {
        return query(TownsteadCapability.BUILDING_ENUMERATION, a -> a.buildingsAt(level, pos));
    }

    public static TownsteadQueryResult<TownsteadBuildingView> buildingAt(ServerLevel level, BlockPos pos) {
        return query(TownsteadCapability.READ_BUILDING, a -> a.buildingAt(level, pos));
    }

    public static TownsteadQueryResult<OptionalLong> emitChronicle(ServerLevel level, LivingEntity actor,
                                                                   @Nullable LivingEntity other, String verb,
                                                                   float magnitude, Map<String, String> params) {
        return query(TownsteadCapability.CHRONICLE_EMIT, a -> a.emitChronicle(level, actor, other, verb, magnitude, params));
    }

    public static TownsteadQueryResult<Boolean> isDisplayProp(ItemStack stack) {
        return query(TownsteadCapability.PROP_DETECTION, a -> a.isDisplayProp(stack));
    }

    public static TownsteadQueryResult<List<String>> systems() {
        return query(TownsteadCapability.WORLD_SETTINGS, TownsteadAdapter::systems);
    }

    public static TownsteadQueryResult<Boolean> systemEnabled(String system) {
        return query(TownsteadCapability.WORLD_SETTINGS, a -> a.systemEnabled(system));
    }

    public static TownsteadQueryResult<TownsteadPoliticalView> settlementPolitics(ServerLevel level, int villageId) {
        return query(TownsteadCapability.POLITICAL_CONTEXT, a -> a.settlementPolitics(level, villageId));
    }

    private static <T> TownsteadQueryResult<T> query(TownsteadCapability capability,
                                                     Function<TownsteadAdapter, TownsteadQueryResult<T>> call) {
        TownsteadAdapter current = adapter;
        if (current == null) {
            return TownsteadQueryResult.missing(capability);
        }
        try {
            return call.apply(current);
        } catch (Throwable t) {
            return TownsteadQueryResult.failed(t.getClass().getSimpleName());
        }
    }
}
