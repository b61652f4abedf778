/*
 * Detects and repairs mismatches between one player's jail state, holding cell, custody record,
 * worn restraints and arrest phase. inspect reads the player's crime data and the world data and
 * builds an ordered set of findings without changing anything. repair runs inspect again, checks
 * the server mutation gate, then handles each finding in turn through jail, holding-cell, custody,
 * restraint or arrest-state calls. The jail state is read again for each finding, so a later case
 * sees any change an earlier repair made. orphanedLawfulCustody and orphanRestraints are shared by
 * both phases, so inspection and repair apply the same tests.
 */
package dev.selradex.mcacrime.jail;

import dev.selradex.mcacrime.captivity.CustodyOwnerType;
import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.captivity.CustodyReleaseReason;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.enforcement.ArrestPhase;
import dev.selradex.mcacrime.enforcement.ArrestPhases;
import dev.selradex.mcacrime.enforcement.ArrestStates;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.restraint.AppliedRestraint;
import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.PlayerCrimeData;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Jail self-healing: an inspection that maps one player's jail, holding-cell, custody,
 * restraint and arrest-phase state to concrete inconsistencies, plus a repair that fixes
 * them through the existing jail, custody and restraint services. The server is looked up
 * per call.
 */
public final class JailRecovery {

    /**
     * The concrete inconsistencies inspection can report. {@link #AWAITING_RECAPTURE} is
     * reported but never repaired.
     */
    public enum Finding {
        /** The jail anchor is invalid or its level and the configured fallback anchor are both unavailable. */
        JAIL_UNREACHABLE(true, true),
        /** Escaped, yet the subject is back in lawful custody — the escape state is stale. */
        STALE_ESCAPE(true, true),
        /** The jail was already resolved elsewhere and should be released with that reason. */
        RESOLVED_ELSEWHERE(true, true),
        /** The sentence has run out while the subject is still jailed. */
        OVERDUE(true, true),
        /** A holding cell exists that the current jail state does not account for. */
        ORPHAN_HOLDING_CELL(true, true),
        /** A lawful jail or guard custody record with no arrest in progress. */
        ORPHAN_CUSTODY(true, true),
        /** The arrest phase still says JAILED although the subject is not held. */
        STALE_ARREST_PHASE(true, true),
        /** A worn restraint belongs to a custody other than the live one. */
        ORPHAN_RESTRAINT(true, true),
        /** An escaped subject from a temporary cell whose holding cell is gone — left for recapture. */
        AWAITING_RECAPTURE(false, false),
        /** The jail's cell is missing. */
        CELL_MISSING(true, true);

        /**
         * repairable controls whether repair acts at all, while automatic controls whether an
         * automaticOnly pass may act. Every constant except AWAITING_RECAPTURE sets both flags to
         * true, so automaticOnly currently skips nothing that repairable does not already skip.
         */
        private final boolean repairable;
        private final boolean automatic;

        Finding(boolean repairable, boolean automatic) {
            this.repairable = repairable;
            this.automatic = automatic;
        }

        public boolean repairable() {
            return repairable;
        }

        /** True when an automatic-only repair pass may fix this finding. */
        public boolean automatic() {
            return automatic;
        }

        /**
         * For example, CELL_MISSING gives "mcacrime.repair.finding.cell_missing". Locale.ROOT
         * keeps the lowercasing independent of the server's default locale.
         */
        public String messageKey() {
            return "mcacrime.repair.finding." + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private JailRecovery() {
    }

    /**
     * Inspect one player's jail state for inconsistencies without changing it. Returns an
     * empty set for a null player or when no server or crime data is available.
     */
    public static Set<Finding> inspect(ServerPlayer player) {
        // A LinkedHashSet keeps findings in detection order, and repair later acts on them in that
        // same order.
        Set<Finding> found = new LinkedHashSet<>();
        MinecraftServer server = player == null ? null : player.getServer();
        PlayerCrimeData data = player == null ? null : CrimeAttachments.get(player);
        // A null player yields a null server, so this single check covers the null-player case
        // too.
        if (server == null || data == null) {
            return found;
        }
        CrimeWorldData world = CrimeWorldData.get(server);
        JailState jail = data.getJail();
        // The custody record is read once and used by both branches and by the final restraint
        // check.
        CustodyRecord custody = world.getCustody(player.getUUID());

        if (jail != null) {
            // While not escaped, the jail needs a valid anchor and either a resolvable level
            // or a configured fallback anchor.
            if (!jail.isEscaped() && (!jail.hasValidAnchor()
                    || (JailService.resolveLevel(server, jail.getJailDim()) == null
                            && JailService.configFallbackAnchor().isEmpty()))) {
                found.add(Finding.JAIL_UNREACHABLE);
            }
            // The phase and the cell are computed once and shared by the escaped and non-escaped
            // checks.
            ArrestPhase phase = ArrestStates.phaseOf(player);
            HoldingCell cell = HoldingCellService.existingFor(server, player.getUUID());
            if (jail.isEscaped()) {
                // When the subject is back in lawful custody, only STALE_ESCAPE is reported from
                // this branch, and the cell, phase and custody checks are skipped.
                if (JailConfine.backInLawfulCustody(server, player, jail)) {
                    found.add(Finding.STALE_ESCAPE);
                } else {
                    // A holding cell is kept only while the subject is restrained and the
                    // cell is the temporary one matching the jail anchor.
                    boolean cellObsolete = cell != null && (!ArrestPhases.isRestrained(phase)
                            || !jail.isTemporaryCell()
                            || !cell.matchesAnchor(jail.getJailAnchor(), jail.getJailDim()));
                    if (cellObsolete) {
                        found.add(Finding.ORPHAN_HOLDING_CELL);
                    }
                    // This cannot occur together with the cell check above, because one needs a
                    // missing cell and the other an existing one.
                    if (jail.isTemporaryCell() && cell == null) {
                        found.add(Finding.AWAITING_RECAPTURE);
                    }
                    if (phase == ArrestPhase.JAILED) {
                        found.add(Finding.STALE_ARREST_PHASE);
                    }
                    if (custody != null && custody.isLawful() && orphanedLawfulCustody(custody, phase)) {
                        found.add(Finding.ORPHAN_CUSTODY);
                    }
                }
            } else if (cell != null && (!jail.isTemporaryCell()
                    || !cell.matchesAnchor(jail.getJailAnchor(), jail.getJailDim()))) {
                found.add(Finding.ORPHAN_HOLDING_CELL);
            }
            // resolvedElsewhere returns a release reason or null, and repair calls it again to
            // obtain that reason.
            if (JailService.resolvedElsewhere(server, player, jail) != null) {
                found.add(Finding.RESOLVED_ELSEWHERE);
            }
            // An escaped subject is never reported as overdue.
            if (jail.getRemainingOnlineTicks() <= 0L && !jail.isEscaped()) {
                found.add(Finding.OVERDUE);
            }
            if (JailService.cellMissing(server, player, jail)) {
                found.add(Finding.CELL_MISSING);
            }
        } else {
            // Not jailed: a holding cell without custody, a JAILED phase or a lingering
            // lawful custody record are leftovers.
            if (HoldingCellService.existingFor(server, player.getUUID()) != null && custody == null) {
                found.add(Finding.ORPHAN_HOLDING_CELL);
            }
            ArrestPhase phase = ArrestStates.phaseOf(player);
            if (phase == ArrestPhase.JAILED) {
                found.add(Finding.STALE_ARREST_PHASE);
            }
            if (custody != null && custody.isLawful() && orphanedLawfulCustody(custody, phase)) {
                found.add(Finding.ORPHAN_CUSTODY);
            }
        }
        // The restraint check runs whether or not the player is jailed.
        if (!orphanRestraints(world, player.getUUID(), custody).isEmpty()) {
            found.add(Finding.ORPHAN_RESTRAINT);
        }
        return found;
    }

    /**
     * Repair inconsistencies for one player through the existing jail, custody and restraint
     * services. {@code automaticOnly} restricts the pass to {@link Finding#automatic()}
     * findings.
     *
     * @return the findings of the inspection; nothing is repaired when there is no server or
     *         the mutation gate is closed.
     */
    public static Set<Finding> repair(ServerPlayer player, boolean automaticOnly) {
        // Inspection runs before the gate check, so callers still get the findings when nothing
        // may be changed.
        Set<Finding> found = inspect(player);
        MinecraftServer server = player == null ? null : player.getServer();
        if (server == null || !ServerMutationGate.allows(server)) {
            return found;
        }
        // If data were null, inspect would already have returned an empty set, so the loop below
        // would not run.
        PlayerCrimeData data = CrimeAttachments.get(player);
        for (Finding finding : found) {
            // AWAITING_RECAPTURE always stops here, because it is not repairable.
            if (!finding.repairable() || (automaticOnly && !finding.automatic())) {
                continue;
            }
            // The jail state is read again for each finding, because a release earlier in this
            // pass may have changed it.
            JailState jail = data == null ? null : data.getJail();
            switch (finding) {
                // Several findings can each lead to a release in one pass, for example
                // JAIL_UNREACHABLE followed by OVERDUE.
                case JAIL_UNREACHABLE -> JailService.release(player, ReleaseReason.INVALID_JAIL);
                case STALE_ESCAPE -> {
                    if (jail != null) {
                        jail.setEscaped(false);
                        CrimeNetwork.sendSelfStatus(player);
                    }
                }
                // The reason is computed again. If an earlier repair has changed the state so that
                // it is now null, nothing is released.
                case RESOLVED_ELSEWHERE -> {
                    ReleaseReason reason = jail == null ? null
                            : JailService.resolvedElsewhere(server, player, jail);
                    if (reason != null) {
                        JailService.release(player, reason);
                    }
                }
                case OVERDUE -> JailService.release(player, ReleaseReason.SENTENCE_SERVED);
                case ORPHAN_HOLDING_CELL -> HoldingCellService.releaseAndDismantle(server, player);
                // An escaped jail goes through the lawful-escape release; any other case is
                // released with the ADMIN reason.
                case ORPHAN_CUSTODY -> {
                    if (jail != null && jail.isEscaped()) {
                        CustodyService.releaseLawfulEscape(server, player.getUUID());
                    } else {
                        CustodyService.release(server, player.getUUID(), CustodyReleaseReason.ADMIN);
                    }
                }
                case STALE_ARREST_PHASE -> ArrestStates.clear(player);
                case ORPHAN_RESTRAINT -> {
                    // Orphans are recomputed against the current custody record, which an
                    // ORPHAN_CUSTODY repair earlier in the pass may have changed, since inspect
                    // always adds ORPHAN_RESTRAINT last.
                    CrimeWorldData world = CrimeWorldData.get(server);
                    for (UUID custodyId
                            : orphanRestraints(world, player.getUUID(), world.getCustody(player.getUUID()))) {
                        RestraintService.releaseFor(server, player.getUUID(), custodyId);
                    }
                }
                case CELL_MISSING -> {
                    // Release when the jail cannot be rehomed.
                    if (jail != null && !JailService.rehome(player, jail)) {
                        JailService.release(player, ReleaseReason.CELL_RECLAIMED);
                    }
                }
                // Only AWAITING_RECAPTURE could reach this case, and the repairable check already
                // skips it.
                default -> { }
            }
        }
        return found;
    }

    /**
     * A custody record owned by the jail or a guard while no arrest is in progress is
     * orphaned. A record without an owner is not reported here.
     */
    static boolean orphanedLawfulCustody(CustodyRecord custody, ArrestPhase phase) {
        // A record with no owner cannot be classified as a jail or guard custody, so it is never
        // orphaned here.
        if (custody.getOwner() == null) {
            return false;
        }
        CustodyOwnerType type = custody.getOwner().type();
        // Example: a GUARD-owned record while the phase is not in progress returns true; a record
        // with any other owner type returns false.
        return (type == CustodyOwnerType.JAIL || type == CustodyOwnerType.GUARD)
                && !ArrestPhases.inProgress(phase);
    }

    /**
     * Distinct custody ids on worn restraints that differ from the subject's live custody id
     * (every recorded id when there is no live custody).
     */
    static List<UUID> orphanRestraints(CrimeWorldData world, UUID subject, CustodyRecord custody) {
        List<UUID> orphaned = new ArrayList<>();
        PhysicalRestraintState state = world.physicalRestraint(subject);
        if (state == null) {
            return orphaned;
        }
        // With no live custody, live is null and every recorded id differs from it, so all of them
        // are returned.
        java.util.UUID live = custody == null ? null : custody.getCustodyId();
        for (RestraintSlot slot : RestraintSlot.values()) {
            AppliedRestraint worn = state.slot(slot).orElse(null);
            // The contains check removes duplicates. Two slots tied to the same custody id give
            // one entry, so repair releases each custody once.
            if (worn != null && worn.custodyId() != null && !worn.custodyId().equals(live)
                    && !orphaned.contains(worn.custodyId())) {
                orphaned.add(worn.custodyId());
            }
        }
        return orphaned;
    }
}
