/*
 * Arithmetic for currencies paid out as item stacks.
 */
package dev.selradex.mcacrime.economy;

/** Stack counting for item currencies. */
public final class ItemCurrencyMath {

    private ItemCurrencyMath() {
    }

    /** Stacks of {@code stackSize} needed to hold {@code amount}, rounded up; 0 for nothing. */
    public static long stacksNeeded(long amount, int stackSize) {
        if (amount <= 0L) return 0L;
        return amount / stackSize + (amount % stackSize == 0L ? 0L : 1L);
    }
}
