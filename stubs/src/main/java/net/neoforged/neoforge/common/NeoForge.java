/* Plain stand-in for the host (NeoForge), written from the mod's callers: the game event bus (a real bus, rebuilt by the loader on each start). */
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static IEventBus EVENT_BUS = newBus();

    /** Host-internal: a real bus from the served jar; listener failures are rethrown by post, not logged. */
    public static IEventBus newBus() {
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        return BusBuilder.builder().setExceptionHandler((bus, event, listeners, index, error) -> {}).build();
    }
}
