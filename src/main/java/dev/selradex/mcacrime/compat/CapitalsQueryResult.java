/*
 * The outcome of one MCA Capitals query. An answer is Available; Absent is an answer too (the
 * query was understood and there is nothing, for example no capital at this village); Missing,
 * Failed and Unavailable say why there is no answer at all: the capability is not bound, the call
 * failed, or the question could not be asked.
 */
package dev.selradex.mcacrime.compat;

import java.util.NoSuchElementException;
import java.util.Optional;

/** An answer from Capitals, an answered "none", or why there is no answer. */
public sealed interface CapitalsQueryResult<T> {

    /** The answer. */
    record Available<T>(T value) implements CapitalsQueryResult<T> {
    }

    /** Answered: there is nothing. */
    record Absent<T>() implements CapitalsQueryResult<T> {
    }

    /** Not asked: the capability this query needs is not bound. */
    record Missing<T>(CapitalsCapability capability) implements CapitalsQueryResult<T> {
    }

    /** Asked, and the call failed. */
    record Failed<T>(String reason) implements CapitalsQueryResult<T> {
    }

    /** Not asked: the question could not be put. */
    record Unavailable<T>(String reason) implements CapitalsQueryResult<T> {
    }

    static <T> CapitalsQueryResult<T> available(T value) {
        return new Available<>(value);
    }

    static <T> CapitalsQueryResult<T> absent() {
        return new Absent<>();
    }

    static <T> CapitalsQueryResult<T> missing(CapitalsCapability capability) {
        return new Missing<>(capability);
    }

    static <T> CapitalsQueryResult<T> failed(String reason) {
        return new Failed<>(reason);
    }

    static <T> CapitalsQueryResult<T> unavailable(String reason) {
        return new Unavailable<>(reason);
    }

    /** Whether Capitals gave an answer, a value or an answered "none". */
    default boolean answered() {
        return this instanceof Available<T> || this instanceof Absent<T>;
    }

    default boolean isAbsent() {
        return this instanceof Absent<T>;
    }

    default boolean isAvailable() {
        return this instanceof Available<T>;
    }

    default T orThrow() {
        if (this instanceof Available<T> available) {
            return available.value();
        }
        throw new NoSuchElementException("no Capitals answer: " + describe());
    }

    default T orElse(T fallback) {
        return this instanceof Available<T> available ? available.value() : fallback;
    }

    default Optional<T> asOptional() {
        return this instanceof Available<T> available ? Optional.ofNullable(available.value()) : Optional.empty();
    }

    /** One line for diagnostics and logs. */
    default String describe() {
        if (this instanceof Available<T> available) {
            return "available: " + available.value();
        }
        if (this instanceof Missing<T> missing) {
            return "missing capability " + missing.capability().id();
        }
        if (this instanceof Failed<T> failed) {
            return "failed: " + failed.reason();
        }
        if (this instanceof Unavailable<T> unavailable) {
            return "unavailable: " + unavailable.reason();
        }
        return "absent";
    }
}
