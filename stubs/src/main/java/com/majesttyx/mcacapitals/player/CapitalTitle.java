/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: a noble title. */
package com.majesttyx.mcacapitals.player;

public enum CapitalTitle { LORD, LADY }
