package dev.selradex.mcacrime.crime;

/**
 * What moved a player's karma.
 */
public enum KarmaSource {
    DECAY,
    ADMIN,
    RECONCILE,
    CRIME,
    REWARD,
    QUEST,
    RANSOM,
    BOUNTY
}
