/*
 * Names one slot a frisk can look into: the provider that owns it, the kind of slot, and the
 * provider's own index for it.
 */
package dev.selradex.mcacrime.frisk;

/** One slot of a frisked subject. */
public record FriskSlotRef(String providerId, FriskSlotKind kind, int index) {
}
