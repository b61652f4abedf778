/*
 * The client-side copy of the local player's case dossier: the crime reports the server last sent
 * for the player to pick from.
 */
package dev.selradex.mcacrime.client;

import dev.selradex.mcacrime.report.PlayerCrimeReportService;

import java.util.List;

/** Client copy of the case dossier. */
public final class ClientCaseData {
    private static volatile List<PlayerCrimeReportService.Choice> reports = List.of();

    private ClientCaseData() {
    }

    public static void update(List<PlayerCrimeReportService.Choice> choices) {
        reports = List.copyOf(choices);
    }

    public static List<PlayerCrimeReportService.Choice> reports() {
        return reports;
    }

    public static void clear() {
        reports = List.of();
    }
}
