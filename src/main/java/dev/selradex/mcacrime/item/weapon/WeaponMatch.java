/*
 * The result of classifying a held stack against the weapon policy: which kind of weapon, if any,
 * the stack counts as.
 */
package dev.selradex.mcacrime.item.weapon;

/** A held stack's classification. */
public record WeaponMatch(WeaponClass weaponClass) {
    public static final WeaponMatch NONE = new WeaponMatch(WeaponClass.NONE);

    public boolean isWeapon() {
        return weaponClass.isWeapon();
    }
}
