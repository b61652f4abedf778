/* Plain stand-in for the villager mod (MCA), written from the names McaHandles looks up: the villages of one level. */
package net.conczin.mca.server.world.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

public class VillageManager {
    private static final Map<ServerLevel, VillageManager> MANAGERS = new WeakHashMap<>();

    private final List<Village> villages = new ArrayList<>();

    public static synchronized VillageManager get(ServerLevel level) { return MANAGERS.computeIfAbsent(level, l -> new VillageManager()); }

    public List<Village> getVillages() { return villages; }
    public void add(Village village) { villages.add(village); }
}
