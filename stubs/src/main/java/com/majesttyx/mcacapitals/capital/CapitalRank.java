/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: a player's rank in a capital. */
package com.majesttyx.mcacapitals.capital;

public enum CapitalRank { SOVEREIGN, COMMONER }
