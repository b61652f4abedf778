/* Plain stand-in for the host (NeoForge), written from the mod's callers: which side the game runs as (the stand-in holds server and client, so it reports the client). */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
