/*
 * Client cache of restraint profiles that override a subject's computed rig; emptied when the
 * client leaves a world.
 */
package dev.selradex.mcacrime.restraint;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client-side rig overrides by subject. */
public final class RestraintProfileOverrides {

    private static final Map<UUID, RigProfile> OVERRIDES = new ConcurrentHashMap<>();

    private RestraintProfileOverrides() {
    }

    public static void clear() {
        OVERRIDES.clear();
    }
}
