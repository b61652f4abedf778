/*
 * The client's copy of the server's weapon policy (WeaponPolicySnapshot). It decides whether the
 * player holds a qualifying drawn weapon, which arms the crime button on the villager screen.
 * Until the server sends its policy the default applies: main hand only, a weapon required.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.item.weapon.WeaponPolicySnapshot;

import net.minecraft.world.entity.player.Player;

/** Client copy of the weapon policy. */
public final class ClientWeaponPolicy {
    private static volatile WeaponPolicySnapshot policy = WeaponPolicySnapshot.DEFAULT;

    private ClientWeaponPolicy() {
    }

    public static void update(WeaponPolicySnapshot snapshot) {
        policy = snapshot;
    }

    /** Whether the player holds a weapon the policy counts: in the main hand, or the off hand where allowed. */
    public static boolean hasQualifyingDrawnWeapon(Player player) {
        WeaponPolicySnapshot current = policy;
        return current.classify(player.getMainHandItem()).isWeapon()
                || current.allowOffHand() && current.classify(player.getOffhandItem()).isWeapon();
    }

    public static boolean allowOffHand() {
        return policy.allowOffHand();
    }

    public static boolean crimeMenuRequiresWeapon() {
        return policy.crimeMenuRequiresWeapon();
    }

    public static void clear() {
        policy = WeaponPolicySnapshot.DEFAULT;
    }
}
