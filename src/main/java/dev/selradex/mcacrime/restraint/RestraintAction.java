/*
 * Lists mining, item, combat, interaction, inventory, movement and vehicle actions as distinct
 * constants with no attached data.
 */
package dev.selradex.mcacrime.restraint;

/** Physical actions that should be considered independently. */
public enum RestraintAction {
    MINE_BLOCKS,
    USE_ITEM,
    ATTACK,
    INTERACT_ENTITY,
    INTERACT_BLOCK,
    DROP_ITEM,
    MUTATE_INVENTORY,
    SWAP_OFFHAND,
    CHANGE_HOTBAR,
    VOLUNTARY_MOVEMENT,
    JUMP,
    SPRINT,
    STEER_VEHICLE,
    DISMOUNT
}
