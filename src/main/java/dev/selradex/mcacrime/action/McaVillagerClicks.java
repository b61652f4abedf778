/*
 * Keeps one recorded answer per route and player in a static concurrent map, so listeners handling
 * the same click on an MCA villager agree. decided must run before echo: it stores the target
 * UUID, the hand, the current game time and the result. echo returns that decision only when
 * target and hand match and no more than WINDOW_TICKS game ticks have passed. forget and clear
 * drop entries.
 */
package dev.selradex.mcacrime.action;

import dev.selradex.mcacrime.compat.McaCompat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * One answer per click on an MCA villager, for every listener that owes its caller one.
 *
 * <p>A listener records its decision with {@link #decided}, and a later listener for the same
 * click reads it back with {@link #echo} instead of deciding again. Decisions are keyed by route
 * and player, and only match the same target and hand within {@link #WINDOW_TICKS}.</p>
 */
public final class McaVillagerClicks {
    /** How many game ticks after a decision it may still be echoed. */
    static final long WINDOW_TICKS = 1L;

    /** Which consumer recorded the decision. */
    public enum Route {
        TETHER,
        ARMED_MENU,
        SAND_BOTTLE,
        MEMORY
    }

    /** The answer. {@code null} means the caller should fall through. */
    public record Decision(@Nullable InteractionResult result) {
        public boolean consumed() {
            return result != null;
        }

        public @Nullable InteractionResult result() {
            return result;
        }
    }

    private record Key(Route route, UUID player) {
    }

    private record Click(UUID target, InteractionHand hand, long tick, Decision decision) {
    }

    /**
     * A newer decided call for the same route and player overwrites the older entry; stale entries
     * only leave through echo, forget or clear.
     */
    private static final Map<Key, Click> DECIDED = new ConcurrentHashMap<>();

    private McaVillagerClicks() {
    }

    /**
     * Does {@code event} need deciding here at all? Only server players clicking an MCA villager.
     */
    public static boolean decidesHere(PlayerInteractEvent.EntityInteractSpecific event) {
        return event.getEntity() instanceof ServerPlayer && McaCompat.isMcaVillager(event.getTarget());
    }

    /** Record the answer a listener gave. {@code result} is {@code null} for a fall-through. */
    public static void decided(Route route, Player player, Entity target, InteractionHand hand,
            @Nullable InteractionResult result) {
        // The tick comes from the player's level game time, which echo compares against.
        DECIDED.put(new Key(route, player.getUUID()),
                new Click(target.getUUID(), hand, player.level().getGameTime(), new Decision(result)));
    }

    /**
     * The recorded decision for this route, player, target and hand, if it is still within the
     * window; {@code null} otherwise. Does not consume the entry; an expired one is removed.
     */
    public static @Nullable Decision echo(Route route, Player player, Entity target, InteractionHand hand) {
        Key key = new Key(route, player.getUUID());
        Click click = DECIDED.get(key);
        // A mismatched target or hand returns null but leaves the entry in place.
        if (click == null || !click.target().equals(target.getUUID()) || click.hand() != hand) {
            return null;
        }
        long elapsed = player.level().getGameTime() - click.tick();
        // A decision recorded at tick 100 echoes at ticks 100 and 101 and expires at 102; negative
        // elapsed time counts as expired. The two-argument remove only deletes the entry if it is
        // still this click, so a newer decision written in between survives.
        if (elapsed < 0 || elapsed > WINDOW_TICKS) {
            // Expired: drop it so stale entries do not accumulate.
            DECIDED.remove(key, click);
            return null;
        }
        return click.decision();
    }

    /**
     * Drop every pending decision recorded for {@code player}.
     */
    public static void forget(UUID player) {
        // Removes the player's entries on every route at once.
        DECIDED.keySet().removeIf(key -> key.player().equals(player));
    }

    /**
     * Drops every player's pending decisions.
     */
    public static void clear() {
        DECIDED.clear();
    }
}
