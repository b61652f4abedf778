/*
 * How a crime is noticed: the parameters of a witness scan around the offender.
 */
package dev.selradex.mcacrime.crime.type;

/**
 * Witness-scan parameters: the scan radius, the light level (0..1) a witness needs to see by, the
 * view-cone dot product a witness must face the offender within, whether sight passes through
 * walls, and the most witnesses counted.
 */
public record CrimeAwareness(double radius, double minLight, double viewCone, boolean throughWalls,
                             int maxWitnesses) {
}
