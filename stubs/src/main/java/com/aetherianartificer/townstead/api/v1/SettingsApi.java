/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: the world's Townstead systems, all switched on. */
package com.aetherianartificer.townstead.api.v1;

import java.util.List;

public final class SettingsApi {
    public List<String> systems() { return List.of("chronicles"); }
    public boolean systemEnabled(String system) { return systems().contains(system); }
}
