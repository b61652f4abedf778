/*
 * The client-side cache of the restraint rig of the models the local client draws. The server sends no such data yet, so the cache holds
 * nothing; ClientCaches resets it with the others on logout.
 */
package dev.selradex.mcacrime.client;

/** Client copy of restraint rig data. */
public final class ClientRestraintRig {
    private ClientRestraintRig() {
    }

    public static void clear() {
    }
}
