/*
 * The kinds of holder a custody record can name: player officers and bounty hunters, village guards
 * and jails (all lawful holders), and the unlawful captors - a villager kidnapper or a player.
 */
package dev.selradex.mcacrime.captivity;

/** Who holds a captive. */
public enum CustodyOwnerType {
    /** A player guard officer on duty. */
    OFFICER,
    /** A player hunting a bounty. */
    BOUNTY_HUNTER,
    /** A village guard. */
    GUARD,
    /** A jail cell. */
    JAIL,
    /** A villager kidnapper. */
    NPC_CAPTOR,
    /** A player holding someone without the law behind them. */
    PLAYER_CAPTOR
}
