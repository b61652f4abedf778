package dev.selradex.mcacrime.compat;

/**
 * What a restrained villager has been handed: whether it is food or drink,
 * whether it is permitted, and how many servings it holds.
 */
public record TownsteadConsumable(
        boolean food,
        boolean drink,
        boolean permitted,
        int servings,
        String reason
) {
    public TownsteadConsumable {
        reason = reason == null ? "" : reason;
        // Negative servings clamp to 0, and a null reason becomes "".
        servings = Math.max(0, servings);
    }

    /**
     * Whether to offer the original stack.
     *
     * <p>It must be permitted food or drink, and a stack of more than one is
     * never offered.
     */
    public boolean offerable() {
        // Zero or one serving passes. A permitted drink of 3 servings is refused, and so is a
        // permitted item that is neither food nor drink.
        return permitted && (food || drink) && servings <= 1;
    }
}
