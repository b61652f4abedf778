/*
 * Carries one decree lifecycle change on the NeoForge event bus: the offender's UUID, the decree
 * view and the kind of change. All three values are fixed at construction and only read back
 * through the getters, so every listener sees exactly what the poster passed in.
 */
package dev.selradex.mcacrime.api.event;

import dev.selradex.mcacrime.api.model.DecreeView;

import java.util.UUID;

import net.neoforged.bus.api.Event;

/**
 * Fired when a decree changes state: issued, withdrawn, fined, served, expired or voided.
 * {@link #getDecree()} returns the decree's view, {@link #getOffender()} the subject's UUID and
 * {@link #getChange()} the kind of change.
 */
public final class DecreeChangedEvent extends Event {

    /** Which state transition the decree underwent. */
    public enum Change {
        /** The decree was issued. */
        ISSUED,
        /** The decree was withdrawn. */
        WITHDRAWN,
        /** The decree was fined. */
        FINED,
        /** The decree was served. */
        SERVED,
        /** The decree expired. */
        EXPIRED,
        /** The decree was voided. */
        VOIDED
    }

    private final UUID offender;

    private final DecreeView decree;

    private final Change change;

    /**
     * Stores the arguments as given, without null checks or copying, so a null argument reaches
     * listeners unchanged.
     */
    public DecreeChangedEvent(UUID offender, DecreeView decree, Change change) {
        this.offender = offender;
        this.decree = decree;
        this.change = change;
    }

    /** The subject's UUID. */
    public UUID getOffender() {
        return offender;
    }

    /** The decree's view at the time of the event. */
    public DecreeView getDecree() {
        return decree;
    }

    /** Which lifecycle transition occurred. */
    public Change getChange() {
        return change;
    }
}
