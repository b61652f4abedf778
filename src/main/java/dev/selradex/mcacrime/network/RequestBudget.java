/*
 * Per-player request budget for client-to-server packets, kept apart by category so that a burst of
 * frisk clicks cannot use up the allowance for decree actions or reports. Each category allows a
 * fixed number of requests per window of server ticks; the window restarts with the first request
 * after it has run out. The state lives in memory only and is dropped when the server stops.
 */
package dev.selradex.mcacrime.network;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** How many client requests of each kind a player may send per window of ticks. */
public final class RequestBudget {

    /** A kind of client request, with its allowance per window. */
    public enum Category {
        /** Decree and villager menu actions. */
        ACTION(6, 20),
        /** Player report refreshes and submissions. */
        REPORT(4, 20),
        /** Taking items from a frisked inventory, one request per slot click. */
        FRISK(20, 20),
        /** Acknowledging that a guard challenge is on screen. */
        CHALLENGE(4, 20),
        /** Asking for a villager's crime menu. */
        MENU(4, 20);

        private final int allowance;
        private final int windowTicks;

        Category(int allowance, int windowTicks) {
            this.allowance = allowance;
            this.windowTicks = windowTicks;
        }
    }

    /** One category's current window: when it began and how much of it is spent. */
    private static final class Window {
        long start;
        int spent;
    }

    private static final Map<UUID, Map<Category, Window>> WINDOWS = new ConcurrentHashMap<>();

    private RequestBudget() {
    }

    /**
     * Spends one request of {@code category} for {@code player} at server tick {@code now};
     * false when the current window's allowance is already spent.
     */
    static boolean charge(UUID player, Category category, long now) {
        Map<Category, Window> windows = WINDOWS.computeIfAbsent(player, id -> new EnumMap<>(Category.class));
        synchronized (windows) {
            Window window = windows.computeIfAbsent(category, c -> new Window());
            if (window.spent == 0 || now < window.start || now - window.start >= category.windowTicks) {
                window.start = now;
                window.spent = 0;
            }
            if (window.spent >= category.allowance) {
                return false;
            }
            window.spent++;
            return true;
        }
    }

    /** Drops every budget; called when the server stops. */
    public static void clear() {
        WINDOWS.clear();
    }
}
