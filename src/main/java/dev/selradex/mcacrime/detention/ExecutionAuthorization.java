/*
 * Lawful execution orders for the capital devices: how long the blade takes to fall and how long an
 * armed order stays open before it lapses.
 */
package dev.selradex.mcacrime.detention;

/**
 * Execution orders bound to an occupant and a device.
 */
public final class ExecutionAuthorization {

    /** Ticks from the strike until the blade is down. */
    private static final int BLADE_TICKS = 20;
    /** Ticks an armed order stays open for its strike. */
    private static final int WINDOW_TICKS = 200;

    private ExecutionAuthorization() {
    }

    public static int bladeTicks() {
        return BLADE_TICKS;
    }

    public static int windowTicks() {
        return WINDOW_TICKS;
    }
}
