/* Plain stand-in for the host (Minecraft), written from the mod's callers: a fluid kind (water, or the empty fluid). */
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public abstract class Fluid {
    final FluidState source = new FluidState(this, true), flowing = new FluidState(this, false);

    public FluidState defaultFluidState() { return source; }
    public int getTickDelay(LevelReader level) { return 5; }
    public int m_6718_(LevelReader level) { return getTickDelay(level); }
}
