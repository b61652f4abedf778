/*
 * Lists the stages a player report can pass through, as plain constants.
 */
package dev.selradex.mcacrime.report;

public enum PlayerReportStatus {
    ELIGIBLE,
    ACCEPTED,
    AWAITING_GUARD,
    SEARCHING,
    IN_CUSTODY,
    SENTENCE_COMPLETED,
    CASE_CLOSED,
    EXPIRED
}
