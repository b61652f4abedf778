/*
 * Status of the Locks Reforged integration for the server rules and the guide: whether the mod is
 * installed, and what the lock-picking hook has seen.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.locks.ForeignPickHook;

import net.neoforged.fml.ModList;

/** The Locks Reforged integration's status line. */
public final class LocksReforgedBridge {

    private LocksReforgedBridge() {
    }

    /** The pick hook's state, for example "pick hook: not installed (Locks Reforged absent)". */
    public static String status() {
        return LocksPickHookStatus.describe(ModList.get().isLoaded(ForeignPickHook.PROVIDER));
    }
}
