/*
 * Binds a fixed set of static Townstead methods by reflection against a given class loader and
 * packs them into a Resolution. resolveAgainst calls bindStatic once per member. Each miss is
 * recorded in an unresolved list, and capability flags are derived from which members bound. Every
 * handle that did not bind is replaced with an empty handle of the same erased shape, so callers
 * can always invoke all seven handles without referring to Townstead types. absent() builds the
 * same object with every handle empty and no capabilities.
 */
package dev.selradex.mcacrime.compat.townstead;

import dev.selradex.mcacrime.compat.TownsteadCapability;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Reflective binding of the Townstead members this mod uses
 * ({@code villager.HandProps}, {@code needs.Consumables} and {@code hunger.diet.Diets}).
 *
 * <p>Every member is described as data — owner, name, parameter types, expected return
 * type — never as a compile-time reference, and none is assumed present. A member that
 * does not bind is replaced by an empty stub handle.
 */
public final class TownsteadInternals {

    /**
     * The prefix is also stripped when building unresolved labels.
     */
    private static final String PACKAGE = "com.aetherianartificer.townstead.";
    private static final String HAND_PROPS = PACKAGE + "villager.HandProps";
    private static final String CONSUMABLES = PACKAGE + "needs.Consumables";
    private static final String DIETS = PACKAGE + "hunger.diet.Diets";
    /**
     * Passed to bindStatic as a class name string rather than a Class, so the nested type is
     * loaded through the target loader only during binding.
     */
    private static final String NOURISHMENT = DIETS + "$Nourishment";

    /**
     * The bound feature set plus one {@link MethodHandle} per member, each adapted to a
     * Townstead-type-free shape ({@code (ItemStack)boolean}, {@code (Object)int},
     * {@code (Object,Object)boolean}, …). Every handle is non-null: a missing member gets a
     * {@linkplain MethodHandles#empty(MethodType) empty} handle instead.
     */
    public static final class Resolution {
        /**
         * Always the unmodifiable set built in resolveAgainst, or an empty set.
         */
        private final Set<TownsteadCapability> capabilities;
        private final List<String> unresolved;

        /** {@code (ItemStack) -> boolean} — {@code HandProps.isProp}. */
        final MethodHandle isProp;
        /** {@code (ItemStack) -> boolean} — {@code Consumables.hasEffects}. */
        final MethodHandle hasEffects;
        /** {@code (ItemStack) -> boolean} — {@code Consumables.suppliesHydration}. */
        final MethodHandle suppliesHydration;
        /** {@code (LivingEntity, ItemStack) -> boolean} — {@code Consumables.permitsConsumer}. */
        final MethodHandle permitsConsumer;
        /** {@code (ItemStack) -> int} — {@code Consumables.servings}. */
        final MethodHandle servings;
        /** {@code (LivingEntity, ItemStack) -> Nourishment} — {@code Diets.nourishment}. */
        final MethodHandle nourishment;
        /** {@code (LivingEntity, ItemStack) -> boolean} — {@code Diets.refusesNativeFood}. */
        final MethodHandle refusesNativeFood;

        private Resolution(Set<TownsteadCapability> capabilities, List<String> unresolved,
                           MethodHandle isProp, MethodHandle hasEffects, MethodHandle suppliesHydration,
                           MethodHandle permitsConsumer, MethodHandle servings,
                           MethodHandle nourishment, MethodHandle refusesNativeFood) {
            this.capabilities = capabilities;
            // Copied so that later changes to the caller's list cannot alter the recorded misses.
            this.unresolved = List.copyOf(unresolved);
            this.isProp = isProp;
            this.hasEffects = hasEffects;
            this.suppliesHydration = suppliesHydration;
            this.permitsConsumer = permitsConsumer;
            this.servings = servings;
            this.nourishment = nourishment;
            this.refusesNativeFood = refusesNativeFood;
        }

        public Set<TownsteadCapability> capabilities() {
            return capabilities;
        }

        public boolean has(TownsteadCapability capability) {
            return capabilities.contains(capability);
        }

        /** Members that were looked for but did not bind — empty on a fully supported build. */
        public List<String> unresolved() {
            return unresolved;
        }
    }

    /** Bind the Townstead members against {@code loader}. */
    public static Resolution resolveAgainst(ClassLoader loader) {
        // Gathers labels such as villager.HandProps#isProp for every member that was looked for
        // and did not bind.
        List<String> unresolved = new ArrayList<>();
        EnumSet<TownsteadCapability> bound = EnumSet.noneOf(TownsteadCapability.class);
        // Members that fail to bind are replaced with empty stubs below, which return
        // false/0/null instead of throwing.
        MethodType predicate = MethodType.methodType(boolean.class, ItemStack.class);

        // Prop detection depends on this one member only, independent of the consumable group.
        MethodHandle isProp = bindStatic(loader, HAND_PROPS, "isProp", boolean.class,
                unresolved, ItemStack.class);
        if (isProp != null) {
            bound.add(TownsteadCapability.PROP_DETECTION);
        }

        MethodHandle hasEffects = bindStatic(loader, CONSUMABLES, "hasEffects", boolean.class,
                unresolved, ItemStack.class);
        MethodHandle hydration = bindStatic(loader, CONSUMABLES, "suppliesHydration", boolean.class,
                unresolved, ItemStack.class);
        MethodHandle permits = bindStatic(loader, CONSUMABLES, "permitsConsumer", boolean.class,
                unresolved, LivingEntity.class, ItemStack.class);
        MethodHandle servings = bindStatic(loader, CONSUMABLES, "servings", int.class,
                unresolved, ItemStack.class);
        MethodHandle nourishment = bindStatic(loader, DIETS, "nourishment", NOURISHMENT,
                unresolved, LivingEntity.class, ItemStack.class);
        MethodHandle refuses = bindStatic(loader, DIETS, "refusesNativeFood", boolean.class,
                unresolved, LivingEntity.class, ItemStack.class);

        // CONSUMABLE_SELECTION is all-or-nothing: it needs every one of these members.
        if (hasEffects != null && hydration != null && permits != null
                && servings != null && nourishment != null && refuses != null) {
            bound.add(TownsteadCapability.CONSUMABLE_SELECTION);
        }

        // Members that did bind keep their real handles even when the consumable capability is
        // withheld. Each stub type must equal the shape bindStatic produces: the single-ItemStack
        // boolean members stay ItemStack predicates, while servings becomes (Object)int and
        // nourishment becomes (Object,Object)Object.
        return new Resolution(Collections.unmodifiableSet(bound), unresolved,
                orStub(isProp, predicate), orStub(hasEffects, predicate),
                orStub(hydration, predicate),
                orStub(permits, MethodType.methodType(boolean.class, Object.class, Object.class)),
                orStub(servings, MethodType.methodType(int.class, Object.class)),
                orStub(nourishment, MethodType.methodType(Object.class, Object.class, Object.class)),
                orStub(refuses, MethodType.methodType(boolean.class, Object.class, Object.class)));
    }

    /** The all-unsupported set — what a missing or incompatible mod yields. */
    public static Resolution absent() {
        MethodType predicate = MethodType.methodType(boolean.class, ItemStack.class);
        // Nothing is looked up here, so the unresolved list is empty. The empty handles return
        // false, 0 or null for their return types.
        return new Resolution(Set.of(), List.of(), MethodHandles.empty(predicate),
                MethodHandles.empty(predicate), MethodHandles.empty(predicate),
                MethodHandles.empty(MethodType.methodType(boolean.class, Object.class, Object.class)),
                MethodHandles.empty(MethodType.methodType(int.class, Object.class)),
                MethodHandles.empty(MethodType.methodType(Object.class, Object.class, Object.class)),
                MethodHandles.empty(MethodType.methodType(boolean.class, Object.class, Object.class)));
    }

    private static MethodHandle orStub(@Nullable MethodHandle bound, MethodType type) {
        // Substitutes an empty handle, which returns the default value of its return type, for a
        // member that did not bind.
        return bound != null ? bound : MethodHandles.empty(type);
    }

    /**
     * Bind one {@code static} member. When both the owner and the member resolve, the
     * returned handle is either the plain {@code (ItemStack)boolean} predicate or adapted to
     * a signature with every parameter erased to {@code Object} (and a non-primitive return
     * erased to {@code Object}). Returns {@code null} on any miss (owner absent, no matching
     * method, wrong return type, non-static, or a failed lookup).
     */
    @Nullable
    private static MethodHandle bindStatic(ClassLoader loader, String owner, String name,
                                           Object returnType, List<String> unresolved,
                                           Class<?>... javaParams) {
        // A null owner ends the bind without adding an unresolved entry.
        Class<?> ownerClass = TownsteadV1Binding.loadOrNull(loader, owner);
        if (ownerClass == null) {
            // Owner not on the classpath: capability off, not an error to report. A mod that is
            // not installed produces no unresolved entry, so a clean run is silent.
            return null;
        }
        // HAND_PROPS with isProp produces the label villager.HandProps#isProp.
        String label = owner.substring(PACKAGE.length()) + "#" + name;
        try {
            // Finds only public methods with exactly these parameter types; a
            // NoSuchMethodException lands in the catch below and is recorded as unresolved.
            Method method = ownerClass.getMethod(name, javaParams);
            // The return type is given either as a Class or as a class name loaded through the
            // same loader; a name that fails to load rejects the member.
            Class<?> wantReturn = returnType instanceof Class<?> c
                    ? c : TownsteadV1Binding.loadOrNull(loader, (String) returnType);
            // The return type must match exactly, and instance methods are rejected even when
            // their name and parameters match.
            if (wantReturn == null || method.getReturnType() != wantReturn
                    || !Modifier.isStatic(method.getModifiers())) {
                unresolved.add(label);
                return null;
            }
            try {
                // Any failure here is ignored; unreflect below fails on its own if access is
                // really denied.
                method.setAccessible(true);
            } catch (Throwable ignored) {
                // A real access failure surfaces from unreflect below.
            }
            MethodHandle handle = MethodHandles.lookup().unreflect(method);
            // Adapt to a uniformly Townstead-type-free shape.
            boolean isBooleanish = javaParams.length == 1 && javaParams[0] == ItemStack.class
                    && method.getReturnType() == boolean.class;
            if (isBooleanish) {
                return handle; // already (ItemStack)boolean
            }
            // Every parameter becomes Object, so callers pass plain values and asType inserts the
            // casts. A wrongly typed argument fails with ClassCastException when the handle is
            // invoked.
            List<Class<?>> erased = new ArrayList<>();
            for (int i = 0; i < javaParams.length; i++) {
                erased.add(Object.class);
            }
            // Primitive returns such as boolean and int are kept, while the Nourishment return
            // becomes Object.
            Class<?> erasedReturn = method.getReturnType().isPrimitive()
                    ? method.getReturnType() : Object.class;
            return handle.asType(MethodType.methodType(erasedReturn, erased));
        } catch (Throwable t) {
            // Any Throwable, linkage errors included, marks the member unresolved instead of
            // propagating.
            unresolved.add(label);
            return null;
        }
    }

    private TownsteadInternals() {
    }
}
