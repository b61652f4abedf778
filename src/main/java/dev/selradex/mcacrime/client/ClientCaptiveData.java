/*
 * The client-side cache of the local player's captivity state. The server sends no such data yet, so the cache holds
 * nothing; ClientCaches resets it with the others on logout.
 */
package dev.selradex.mcacrime.client;

/** Client copy of the captivity state. */
public final class ClientCaptiveData {
    private ClientCaptiveData() {
    }

    public static void clear() {
    }
}
