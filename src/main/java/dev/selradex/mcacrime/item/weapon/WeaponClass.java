package dev.selradex.mcacrime.item.weapon;

/**
 * What kind of weapon a match represents. {@code NONE} is anything else a hand might hold.
 */
public enum WeaponClass {
    NONE,
    /**
     * Any constant other than NONE automatically counts as a weapon in isWeapon.
     */
    MELEE,
    RANGED,
    GUN;

    /** Anything but {@link #NONE} reads to a guard as a weapon. */
    public boolean isWeapon() { return this != NONE; }
}
