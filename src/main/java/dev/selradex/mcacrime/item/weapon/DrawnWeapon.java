package dev.selradex.mcacrime.item.weapon;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** A weapon the player actually has in hand, classified. */
public record DrawnWeapon(InteractionHand hand, ItemStack stack, WeaponMatch match) {}
