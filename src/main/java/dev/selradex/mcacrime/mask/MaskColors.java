/*
 * Converts between vanilla dye colours and the RGB value stored in a stack's dyed-colour
 * component, and builds tinted sample stacks. Stored colours are compared with alpha masked off
 * against the palette values from standardColor, so a stack matches a dye only on an exact RGB
 * match. Samples hand a fresh stack and the matching dye item to MaskCustomization.tint, and
 * catalogue repeats that for every style and dye in a fixed order.
 */
package dev.selradex.mcacrime.mask;

import dev.selradex.mcacrime.item.MaskVariant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for the mask dye colour: painting a swatch onto a mask stack and
 * reading it back. Samples are tinted through {@link MaskCustomization} so
 * every coloured mask goes through the same mechanism.
 */
public final class MaskColors {
    private MaskColors() {
    }

    /** Every vanilla dye colour, in enum order. */
    public static final List<DyeColor> STANDARD = List.of(DyeColor.values());

    /** The palette colour for {@code dye}, packed as {@code 0xRRGGBB}. */
    public static int standardColor(DyeColor dye) {
        // The diffuse colour is an ARGB int; only its red, green and blue bytes are repacked
        // below, so the alpha byte never reaches the result.
        int packed = dye.getTextureDiffuseColor();
        int r = FastColor.ARGB32.red(packed);
        int g = FastColor.ARGB32.green(packed);
        int b = FastColor.ARGB32.blue(packed);
        float mx = Math.max(r, Math.max(g, b));
        float h = Math.max(r, Math.max(g, b));
        r = (int) (r * mx / h);
        g = (int) (g * mx / h);
        b = (int) (b * mx / h);
        return (r << 16) | (g << 8) | b;
    }

    /** Whether {@code stack} has a dye colour stored on it. */
    public static boolean hasColor(@Nullable ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.has(DataComponents.DYED_COLOR);
    }

    /** The stored colour's RGB alone, or empty when uncoloured. */
    public static Optional<Integer> storedColor(@Nullable ItemStack stack) {
        if (!hasColor(stack)) {
            return Optional.empty();
        }
        // The mask strips alpha, so a stored 0xFF3C44AA is reported as 0x3C44AA and can equal a
        // palette value.
        return Optional.of(stack.get(DataComponents.DYED_COLOR).rgb() & 0xFFFFFF);
    }

    /** Which standard dye this stack carries, or empty if uncoloured or its colour is off-palette. */
    public static Optional<DyeColor> standardOf(@Nullable ItemStack stack) {
        return storedColor(stack).flatMap(MaskColors::standardOf);
    }

    /** The standard dye whose palette colour equals {@code rgb}, and empty otherwise. */
    public static Optional<DyeColor> standardOf(int rgb) {
        // Each palette colour is recomputed per call and the first match wins; an off-palette
        // value returns empty after all 16 are tried.
        int target = rgb & 0xFFFFFF;
        for (DyeColor dye : STANDARD) {
            if (standardColor(dye) == target) {
                return Optional.of(dye);
            }
        }
        return Optional.empty();
    }

    /** The vanilla translation key for the dye's colour name. */
    public static String colorNameKey(DyeColor dye) {
        return "color.minecraft." + dye.getName();
    }

    /** The {@code #RRGGBB} form of a packed {@code 0xRRGGBB} colour, formatted with a fixed locale. */
    public static String hex(int rgb) {
        // Upper-case and padded to six digits, so 0x0000FF gives #0000FF; Locale.ROOT keeps the
        // output independent of the system locale.
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /**
     * A sample stack of {@code item} tinted with {@code dye}, built with
     * {@link MaskCustomization#tint}.
     */
    public static ItemStack sample(Item item, DyeColor dye) {
        return MaskCustomization.tint(new ItemStack(item), DyeItem.byColor(dye));
    }

    /**
     * The sample list: for each style, ordered by family and then sort order,
     * its plain form followed by a swatch for every standard dye. The item for
     * each style is supplied by {@code itemOf}.
     */
    public static List<ItemStack> catalogue(Function<MaskVariant, Item> itemOf) {
        List<MaskVariant> ordered = new ArrayList<>(List.of(MaskVariant.values()));
        // A copy is sorted so the enum array is untouched; equal families fall back to sortOrder.
        ordered.sort(Comparator.comparing((MaskVariant v) -> v.family().ordinal())
                .thenComparingInt(MaskVariant::sortOrder));

        List<ItemStack> out = new ArrayList<>();
        // Each style adds 17 stacks, the plain one plus one per dye, so 5 styles give 85 entries;
        // itemOf is called once per style.
        for (MaskVariant variant : ordered) {
            Item item = itemOf.apply(variant);
            out.add(new ItemStack(item)); // uncoloured form first
            for (DyeColor dye : STANDARD) {
                out.add(sample(item, dye));
            }
        }
        return out;
    }
}
