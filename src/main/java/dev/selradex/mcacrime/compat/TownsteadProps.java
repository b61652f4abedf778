/*
 * Decides whether an item stack is a Townstead display prop. isDisplayProp asks TownsteadBridge
 * first and combines its answer with carriesMarker. carriesMarker checks the stack's custom data
 * for the marker key, then a lazily looked-up component type registered as mca:temporary. The
 * looked-up type is cached in two volatile statics, and the flag is written last.
 */
package dev.selradex.mcacrime.compat;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Recognition of Townstead display props.
 *
 * <p>The adapter's answer is asked first and OR'd with a local reading of the
 * {@code townstead:prop} custom-data key and MCA's {@code mca:temporary}
 * component; when the adapter is unavailable or fails, the local reading alone
 * decides.
 */
public final class TownsteadProps {

    /** The custom-data key marking a prop. */
    public static final String MARKER = "townstead:prop";

    /** Whether the {@code mca:temporary} lookup has run. */
    private static volatile boolean temporaryResolved;
    /**
     * Lazily resolved {@code mca:temporary} component type. Stays null when the registry lookup
     * threw, or when it returned null.
     */
    @Nullable
    private static volatile DataComponentType<?> mcaTemporary;

    private TownsteadProps() {}

    /**
     * @return true when the stack is a Townstead display prop; false for null
     *         or empty stacks.
     */
    public static boolean isDisplayProp(@Nullable ItemStack stack) {
        // Null and empty stacks are rejected before the bridge is asked.
        if (stack == null || stack.isEmpty()) return false;
        // Ask the adapter first; fall back to the local marker reading.
        try {
            TownsteadQueryResult<Boolean> adapter = TownsteadBridge.isDisplayProp(stack);
            if (adapter.isAvailable()) {
                // The local marker is OR'd in, so a false from the adapter never overrides a
                // marked stack; the adapter can only add props.
                return Boolean.TRUE.equals(adapter.orThrow()) || carriesMarker(stack);
            }
        } catch (Throwable ignored) { }
        return carriesMarker(stack);
    }

    /**
     * Marker reading alone: the {@code townstead:prop} custom-data key, or MCA's
     * {@code mca:temporary} component set to true.
     */
    public static boolean carriesMarker(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // The key only has to be present; its stored value is not inspected.
        if (custom != null && custom.contains(MARKER)) return true;
        DataComponentType<?> temporary = mcaTemporary();
        // Boolean.TRUE.equals covers both an absent component (null) and a value that is not a
        // Boolean, treating either as not a prop.
        return temporary != null && Boolean.TRUE.equals(stack.get(temporary));
    }

    @Nullable
    private static DataComponentType<?> mcaTemporary() {
        // The type is written before the flag is set. A thread that sees the volatile flag true
        // therefore also sees the stored type, and after the first resolution the lookup is never
        // retried, even if it failed.
        if (!temporaryResolved) {
            try {
                mcaTemporary = BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                        ResourceLocation.fromNamespaceAndPath("mca", "temporary"));
            } catch (Throwable t) {
                mcaTemporary = null;
            }
            temporaryResolved = true;
        }
        return mcaTemporary;
    }
}
