/* Plain stand-in for the host, written from the mod's callers: a three-argument function (used by a three-field stream codec). */
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
