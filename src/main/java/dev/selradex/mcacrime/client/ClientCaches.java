/*
 * Keeps a single fixed list of clear operations, one per client-side crime cache, so that one call
 * resets all of them together. The list is the only place that ties these caches together, so any
 * cache left out of it is not reset by clearAll.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.compat.TownsteadDialogueState;
import dev.selradex.mcacrime.network.ServerRulesView;
import dev.selradex.mcacrime.restraint.RestraintProfileOverrides;

import java.util.List;

/**
 * Single choke point for resetting client-side cached state. Each entry is the
 * {@code clear()} of one client cache.
 */
public final class ClientCaches {

    /**
     * List.of gives an immutable list that rejects null entries. The caches are cleared in the
     * order they appear here.
     */
    public static final List<Runnable> ALL = List.of(
            ClientSelfData::clear,
            ClientBandData::clear,
            ClientCaptiveData::clear,
            ClientGuardData::clear,
            ClientActionData::clear,
            ClientChallengeData::clear,
            ClientCaseData::clear,
            ClientFriskData::clear,
            ClientPhysicalRestraintData::clear,
            ClientRestraintRig::clear,
            ClientWeaponPolicy::clear,
            ServerRulesView::clear,
            ClientCriminalJobData::clear,
            ClientVillageSecurityData::clear,
            RestraintProfileOverrides::clear,
            TownsteadDialogueState::clear
    );

    private ClientCaches() {}

    /** Reset every client-side crime cache. Idempotent. */
    public static void clearAll() {
        // Runs each clear in list order. If one of them throws, the caches after it are left
        // uncleared.
        for (Runnable clear : ALL) clear.run();
    }
}
