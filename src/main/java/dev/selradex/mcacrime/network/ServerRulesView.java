package dev.selradex.mcacrime.network;

import java.util.Optional;
import java.util.OptionalInt;

/**
 * Client-side home of the rules the server has declared.
 *
 * Absence is a valid answer: nothing is in effect until a server has sent rules.
 * The field is volatile and the record it points at is immutable, so no lock is
 * needed.
 */
public final class ServerRulesView {

    private static volatile ServerRulesS2CPacket rules;

    private ServerRulesView() {}

    public static void set(ServerRulesS2CPacket received) {
        rules = received;
    }

    /**
     * After clearing, every query returns empty until rules are sent again.
     */
    public static void clear() {
        rules = null;
    }

    public static boolean available() {
        return rules != null;
    }

    public static Optional<String> value(String key) {
        // The volatile field is read once, so the null check and the lookup see the same record
        // even if set or clear runs in between.
        ServerRulesS2CPacket current = rules;
        return current == null || key == null
                ? Optional.empty()
                : Optional.ofNullable(current.values().get(key));
    }

    public static OptionalInt maxKeysPerRing() {
        ServerRulesS2CPacket current = rules;
        return current == null ? OptionalInt.empty() : OptionalInt.of(current.maxKeysPerRing());
    }
}
