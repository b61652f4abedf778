/*
 * Callback that adds its goods to the FenceGoodsRegistry passed to it.
 */
package dev.selradex.mcacrime.economy.fence;

/** Contributes goods to the fence registry. */
@FunctionalInterface
public interface IllicitGoodsProvider {
    void contribute(FenceGoodsRegistry registry);
}
