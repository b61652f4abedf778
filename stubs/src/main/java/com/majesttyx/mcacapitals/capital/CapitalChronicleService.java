/* Plain stand-in for MCA Capitals, written from the names CapitalsBinding looks up: appends to a capital's chronicle; the herald also cries the line to the level's players. */
package com.majesttyx.mcacapitals.capital;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public final class CapitalChronicleService {
    private CapitalChronicleService() {}

    public static void addEntry(ServerLevel level, CapitalRecord record, String entry) {
        addEntryWithoutHerald(record, entry);
        level.players().forEach(p -> p.sendSystemMessage(Component.literal("Herald: " + entry)));
    }

    public static void addEntryWithoutHerald(CapitalRecord record, String entry) { record.chronicle.add(entry); }
}
