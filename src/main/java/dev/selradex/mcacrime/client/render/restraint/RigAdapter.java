package dev.selradex.mcacrime.client.render.restraint;

import dev.selradex.mcacrime.McaCrime;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Resolves which gear parts of a humanoid rig a restraint pose is allowed to drive.
 *
 * <p>The resolution is per <em>exact</em> model class, computed once per class behind a
 * {@link ClassValue} and cached.</p>
 *
 * <p>Recognised shapes:</p>
 * <ul>
 *   <li>{@link Family#PLAYER} — a player model with no extra limb parts.</li>
 *   <li>{@link Family#MCA_VILLAGER} — exactly four limb-wear parts ({@code rightArmwear},
 *       {@code leftArmwear}, {@code rightLegwear}, {@code leftLegwear}) on an MCA model.</li>
 * </ul>
 *
 * <p>Models with no such parts resolve to {@link Family#VANILLA}, {@link Family#MCA_PLAIN} or
 * {@link Family#CUSTOM_PLAIN}. An MCA model with an <em>incomplete</em> limb-wear set is declined,
 * and any unfamiliar part that looks like limb gear makes the whole class unsupported.</p>
 */
public final class RigAdapter {

    /** How a rig's gear is laid out. */
    public enum Family {
        /** Vanilla humanoid with no extra gear parts. */
        VANILLA,
        /** Player model with no extra gear parts. */
        PLAYER,
        /** MCA villager family: four limb-wear parts. */
        MCA_VILLAGER,
        /** Recognised MCA model with no limb parts. */
        MCA_PLAIN,
        /** A non-vanilla, non-MCA humanoid with no limb parts. */
        CUSTOM_PLAIN,
        /** Declined: incomplete limb gear, or a part we do not recognise. */
        UNSUPPORTED
    }

    /** A resolved gear layout plus the accessible parts a pose may drive. */
    public record Layout(Family family, List<Field> armwear, List<Field> legwear, String reason) {
        public boolean supported() {
            return family != Family.UNSUPPORTED;
        }
    }

    /** Model-class fragments naming MCA model packages. */
    private static final String[] MCA_MODEL_PACKAGES = {
            ".mca.client.model.",
            ".conczin.mca.client.model."
    };

    /** MCA parts that are not arms or legs; they are skipped before the limb check. */
    private static final Set<String> MCA_NON_LIMB = Set.of(
            "breasts", "breastsWear", "bodyWear", "scythe");

    /** Substrings that mark a {@link ModelPart} field as limb gear rather than torso or head. */
    private static final String[] LIMB_WORDS = {
            "arm", "leg", "sleeve", "pant", "hand", "foot", "wrist", "ankle"
    };

    /** Unsupported classes already reported, so a skipped rig logs once rather than per frame. */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    /**
     * ClassValue caches per exact Class, so each subclass of a model is resolved on its own.
     */
    private static final ClassValue<Layout> LAYOUTS = new ClassValue<>() {
        @Override
        protected Layout computeValue(Class<?> type) {
            return resolve(type);
        }
    };

    private RigAdapter() {
    }

    /**
     * Resolve the layout for a model instance. Cached per exact class; an unsupported class is
     * logged once.
     */
    public static Layout layout(HumanoidModel<?> model) {
        Layout layout = LAYOUTS.get(model.getClass());
        // REPORTED.add returns false for a name already present, so each unsupported class logs
        // once per run.
        if (!layout.supported() && REPORTED.add(model.getClass().getName())) {
            McaCrime.LOGGER.info("MCA: Crime - restraint poses are not drawn on {} ({}); "
                            + "its gear is still shown as a worn indicator.",
                    model.getClass().getName(), layout.reason());
        }
        return layout;
    }

    /**
     * True if the class name lies in one of the MCA model packages; {@code false} for null.
     */
    public static boolean mcaModelClass(@Nullable String className) {
        // This is a substring match, so a fragment anywhere in the name counts.
        if (className == null) return false;
        for (String fragment : MCA_MODEL_PACKAGES) {
            if (className.contains(fragment)) return true;
        }
        return false;
    }

    /** True if the field name contains one of the limb words, ignoring case. */
    static boolean limbLike(String fieldName) {
        // Locale.ROOT keeps the lowercasing independent of the default locale.
        String lower = fieldName.toLowerCase(Locale.ROOT);
        for (String word : LIMB_WORDS) {
            if (lower.contains(word)) return true;
        }
        return false;
    }

    /**
     * The first unfamiliar limb-like or unreadable part ends the walk with UNSUPPORTED. Otherwise
     * the family depends on how many limb-wear fields were found.
     */
    static Layout resolve(Class<?> type) {
        if (!HumanoidModel.class.isAssignableFrom(type)) {
            return new Layout(Family.UNSUPPORTED, List.of(), List.of(), "not a humanoid model");
        }
        boolean player = PlayerModel.class.isAssignableFrom(type);

        List<Field> armwear = new ArrayList<>(2);
        List<Field> legwear = new ArrayList<>(2);
        boolean mca = false;

        // Walk the class chain up to, but not including, HumanoidModel / PlayerModel. Fields
        // declared by net.minecraft classes are never treated as gear.
        for (Class<?> c = type;
             c != null && c != HumanoidModel.class && c != PlayerModel.class;
             c = c.getSuperclass()) {
            // Vanilla and MCA status are decided per declaring class, not from the model's own
            // class name.
            boolean vanilla = c.getName().startsWith("net.minecraft.");
            boolean mcaClass = mcaModelClass(c.getName());
            mca |= mcaClass;

            for (Field field : c.getDeclaredFields()) {
                // Only instance fields whose declared type is exactly ModelPart count. Subclasses
                // of ModelPart and collections of parts are ignored.
                if (Modifier.isStatic(field.getModifiers()) || field.getType() != ModelPart.class) {
                    continue;
                }
                String name = field.getName();
                if (vanilla) {
                    continue; // vanilla bones, never treated as gear
                }
                // Names in MCA_NON_LIMB are skipped before the readability check, so an unreadable
                // non-limb part never declines the class.
                if (mcaClass) {
                    if (MCA_NON_LIMB.contains(name)) {
                        continue; // not a limb
                    }
                    // Every other MCA part must be readable, even one that is not a limb and is
                    // then ignored.
                    Field accessible = accessible(field);
                    if (accessible == null) {
                        return new Layout(Family.UNSUPPORTED, List.of(), List.of(),
                                "MCA part " + name + " is not readable");
                    }
                    switch (name) {
                        case "rightArmwear", "leftArmwear" -> armwear.add(accessible);
                        case "rightLegwear", "leftLegwear" -> legwear.add(accessible);
                        default -> {
                            // This is a substring test, so a name such as "charm" contains "arm"
                            // and declines the class too.
                            if (limbLike(name)) {
                                return new Layout(Family.UNSUPPORTED, List.of(), List.of(),
                                        "unknown MCA limb part " + name);
                            }
                        }
                    }
                } else if (limbLike(name)) {
                    return new Layout(Family.UNSUPPORTED, List.of(), List.of(),
                            "unknown limb part " + name);
                }
            }
        }

        // The sort is stable: fields named "right…" come first, and the rest keep their relative
        // order.
        armwear.sort(RigAdapter::rightFirst);
        legwear.sort(RigAdapter::rightFirst);

        // The player check comes before the MCA check, so a PlayerModel subclass in an MCA package
        // with no limb wear resolves as PLAYER.
        if (armwear.isEmpty() && legwear.isEmpty()) {
            if (player) return new Layout(Family.PLAYER, List.of(), List.of(), "");
            if (mca) return new Layout(Family.MCA_PLAIN, List.of(), List.of(), "");
            // Without limb parts, the model's own package decides between vanilla and custom.
            return new Layout(type.getName().startsWith("net.minecraft.")
                    ? Family.VANILLA : Family.CUSTOM_PLAIN, List.of(), List.of(), "");
        }
        // Exactly two of each is required. A name declared in both a subclass and its superclass
        // is collected twice and makes the count wrong.
        if (armwear.size() == 2 && legwear.size() == 2) {
            return new Layout(Family.MCA_VILLAGER, List.copyOf(armwear), List.copyOf(legwear), "");
        }
        return new Layout(Family.UNSUPPORTED, List.of(), List.of(), "incomplete MCA limb wear");
    }

    private static int rightFirst(Field a, Field b) {
        // false sorts before true, so names starting with "right" come first.
        return Boolean.compare(!a.getName().startsWith("right"), !b.getName().startsWith("right"));
    }

    @Nullable
    private static Field accessible(Field field) {
        try {
            // setAccessible reports a refusal as a RuntimeException, which turns into null here.
            field.setAccessible(true);
            return field;
        } catch (RuntimeException denied) {
            return null;
        }
    }

    /** Read one part from a model, or {@code null} if it cannot be read. */
    @Nullable
    static ModelPart part(Field field, Object model) {
        // Callers must handle null, which covers a wrong model type as well as access failures.
        try {
            return (ModelPart) field.get(model);
        } catch (ReflectiveOperationException | RuntimeException failed) {
            return null;
        }
    }
}
