/*
 * The client's copy of the restraint state of the subjects it tracks, by subject UUID: who is
 * restrained and which entity leads them. The device-spot renderer reads it to find the subject the
 * local player is leading.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.restraint.PhysicalRestraintView;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client copy of tracked subjects' restraint state. */
public final class ClientPhysicalRestraintData {
    private static final Map<UUID, PhysicalRestraintView> VIEWS = new ConcurrentHashMap<>();

    private ClientPhysicalRestraintData() {
    }

    public static Map<UUID, PhysicalRestraintView> all() {
        return VIEWS;
    }

    public static void remove(UUID subject) {
        VIEWS.remove(subject);
    }

    public static void clear() {
        VIEWS.clear();
    }
}
