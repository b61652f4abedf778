package dev.selradex.mcacrime.decree;

import java.util.Locale;

/**
 * Why a decree action was refused; every value maps to a message key.
 */
public enum DecreeRefusal {
    DISABLED,
    NOT_VERIFIABLE,
    NOT_A_CAPITAL,
    CAPITAL_INACTIVE,
    NOT_SOVEREIGN,
    NOT_IN_VILLAGE,
    TARGET_SELF,
    TARGET_NOBLE,
    TARGET_UNKNOWN,
    DUPLICATE,
    COOLDOWN,
    CAPITAL_FULL,
    STORE_FULL,
    READ_ONLY,
    NOT_FOUND,
    STALE,
    NOT_PAYABLE,
    CANNOT_PAY;

    public String id() { return name().toLowerCase(Locale.ROOT); }

    /**
     * For example, CAPITAL_FULL maps to "mcacrime.decree.refused.capital_full". Renaming a
     * constant changes its key.
     */
    public String messageKey() { return "mcacrime.decree.refused." + id(); }
}
