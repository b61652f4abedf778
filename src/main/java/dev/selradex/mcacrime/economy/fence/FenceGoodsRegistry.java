/*
 * The goods a fence deals in, as contributed by IllicitGoodsProvider callbacks.
 */
package dev.selradex.mcacrime.economy.fence;

/** Where illicit goods providers put their goods. */
public final class FenceGoodsRegistry {
}
