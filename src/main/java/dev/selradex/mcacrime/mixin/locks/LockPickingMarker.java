package dev.selradex.mcacrime.mixin.locks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Empty pseudo mixin targeting the optional lock picking container; it applies
 * nothing and only marks that target.
 */
@Pseudo
@Mixin(targets = "melonslise.locks.common.container.LockPickingContainer", remap = false)
public abstract class LockPickingMarker {
}
