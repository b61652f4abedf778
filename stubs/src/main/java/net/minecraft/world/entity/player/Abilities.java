/* Plain stand-in for the host (Minecraft), written from the mod's callers: what a player's game mode allows. */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
}
