/*
 * Turns a provider name into a status text for display. An "exposure" provider reads
 * ExposureBridge.status(), an "evidence" provider gets the fixed unverified statement, and any
 * other name reads "absent". summary() shortens the raw bridge status by matching its prefix,
 * while status() returns it unchanged.
 */
package dev.selradex.mcacrime.evidence;

import dev.selradex.mcacrime.compat.ExposureBridge;

/**
 * Optional forensic hooks: Exposure (photograph evidence) and Evidence.
 * Unverified or unsupported integrations are reported as such, and their
 * output stays a claim.
 */
public final class EvidenceAdapters {
    /** The fixed statement while Evidence has no verified build. */
    public static final String EVIDENCE_UNVERIFIED = "unverified: no Evidence mod build was verified for this release;"
            + " samples can be attached as items (claims), never as admissible facts";

    private EvidenceAdapters() {
    }

    /** A short human-readable summary line for one provider. */
    public static String summary(String provider) {
        if ("evidence".equals(provider)) {
            return "unverified: items only, never admissible";
        }
        if ("exposure".equals(provider)) {
            String status = ExposureBridge.status();
            // Statuses are matched by prefix only ("ready", "unverified", "unsupported"), so any
            // text after the prefix does not change the summary.
            if (status.startsWith("ready")) {
                return "verified captures; the image is never read";
            }
            if (status.startsWith("unverified")) {
                return "unverified on NeoForge: photographs are claims";
            }
            // A status that matches none of the known prefixes is shown as it is instead of being
            // hidden.
            return status.startsWith("unsupported") ? "unsupported here: photographs are claims" : status;
        }
        return "absent";
    }

    /** The raw bridge status of one provider. */
    public static String status(String provider) {
        if ("exposure".equals(provider)) {
            return ExposureBridge.status();
        }
        if ("evidence".equals(provider)) {
            return EVIDENCE_UNVERIFIED;
        }
        return "absent";
    }
}
