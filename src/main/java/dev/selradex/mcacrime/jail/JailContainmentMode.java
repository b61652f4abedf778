/*
 * How a jail holds its prisoner: by its walls and doors alone, or by a region the prisoner may not
 * break out of or teleport out of.
 */
package dev.selradex.mcacrime.jail;

/** The containment mode of a jail. */
public enum JailContainmentMode {
    /** Walls and a locked door hold the prisoner; no block-break or teleport refusal. */
    PHYSICAL,
    /** The region around the anchor holds the prisoner: breaks inside and teleports out are refused. */
    REGION
}
