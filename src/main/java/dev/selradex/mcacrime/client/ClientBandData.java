/*
 * The client-side cache of the local player's karma band. The server sends no such data yet, so the cache holds
 * nothing; ClientCaches resets it with the others on logout.
 */
package dev.selradex.mcacrime.client;

/** Client copy of the karma band. */
public final class ClientBandData {
    private ClientBandData() {
    }

    public static void clear() {
    }
}
