/*
 * Status of the MCA quests add-on for the server rules: MCA: Crime reads nothing from it and only
 * reports whether it is installed.
 */
package dev.selradex.mcacrime.compat;

import net.neoforged.fml.ModList;

/** Whether the MCA quests add-on is installed. */
public final class McaQuestsBridge {

    public static final String MOD_ID = "mcaquests";

    private McaQuestsBridge() {
    }

    public static String status() {
        return ModList.get().isLoaded(MOD_ID) ? "installed" : "absent";
    }
}
