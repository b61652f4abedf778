/*
 * The karma band a player stands in, from a bad reputation (RED) through NEUTRAL to lawful (BLUE).
 */
package dev.selradex.mcacrime.crime;

/**
 * A player's karma band.
 */
public enum Band {
    RED,
    NEUTRAL,
    BLUE
}
