/*
 * The resolved outlaw facts for one subject: whether force against them is lawful, and whether
 * lethal force is. Lawful attack never implies a lawful kill.
 */
package dev.selradex.mcacrime.enforcement;

/** Whether force against a subject is lawful. */
public record OutlawStatus(boolean attackLawful, boolean killLawful) {}
