package dev.selradex.mcacrime.frisk;

/**
 * The kind of slot a frisk ref names; STOLEN has no real container slot behind it.
 */
public enum FriskSlotKind {
    HOTBAR,
    MAIN,
    ARMOUR,
    OFFHAND,
    EQUIPMENT,
    /**
     * A record-backed stolen item the thief carries outside any wearer
     * container. Transfers work on the record rather than on a real slot.
     */
    STOLEN
}
