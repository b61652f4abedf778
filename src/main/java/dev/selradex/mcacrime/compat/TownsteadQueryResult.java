/*
 * The outcome of one Townstead query: an answer, or why there is none. Missing means the capability
 * is not bound, Unavailable that the question could not be put (no level, off the server thread,
 * nothing registered there), and Failed that Townstead was asked and the call went wrong. Only
 * Failed counts as a failure, so callers can cache "nothing there" but not a broken call.
 */
package dev.selradex.mcacrime.compat;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;

/** An answer from Townstead, or why there is none. */
public sealed interface TownsteadQueryResult<T> {

    /** The answer. */
    record Available<T>(T value) implements TownsteadQueryResult<T> {
    }

    /** Not asked: the capability this query needs is not bound. */
    record Missing<T>(TownsteadCapability capability) implements TownsteadQueryResult<T> {
    }

    /** Not asked, or nothing to answer with. */
    record Unavailable<T>(String reason) implements TownsteadQueryResult<T> {
    }

    /** Asked, and the call failed. */
    record Failed<T>(String reason) implements TownsteadQueryResult<T> {
    }

    static <T> TownsteadQueryResult<T> available(T value) {
        return new Available<>(value);
    }

    static <T> TownsteadQueryResult<T> missing(TownsteadCapability capability) {
        return new Missing<>(capability);
    }

    static <T> TownsteadQueryResult<T> unavailable(String reason) {
        return new Unavailable<>(reason);
    }

    static <T> TownsteadQueryResult<T> failed(String reason) {
        return new Failed<>(reason);
    }

    default boolean isAvailable() {
        return this instanceof Available<T>;
    }

    default boolean isFailed() {
        return this instanceof Failed<T>;
    }

    default T orThrow() {
        if (this instanceof Available<T> available) {
            return available.value();
        }
        throw new NoSuchElementException("no Townstead answer: " + describe());
    }

    default T orElse(T fallback) {
        return this instanceof Available<T> available ? available.value() : fallback;
    }

    default Optional<T> asOptional() {
        return this instanceof Available<T> available ? Optional.ofNullable(available.value()) : Optional.empty();
    }

    /** The answer mapped; every other kind passes through unchanged. */
    @SuppressWarnings("unchecked")
    default <R> TownsteadQueryResult<R> map(Function<? super T, ? extends R> mapper) {
        return this instanceof Available<T> available
                ? new Available<>(mapper.apply(available.value())) : (TownsteadQueryResult<R>) this;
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
        return "unavailable: " + ((Unavailable<T>) this).reason();
    }
}
