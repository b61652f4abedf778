/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: whether a capital is in force. */
package com.majesttyx.mcacapitals.capital;

public enum CapitalState { ACTIVE, FALLEN }
