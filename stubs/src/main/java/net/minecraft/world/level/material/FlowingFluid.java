/* Plain stand-in for the host (Minecraft), written from the mod's callers: a fluid that has source and flowing states. */
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public FluidState getSource(boolean falling) { return source; }
    public FluidState m_76068_(boolean falling) { return getSource(falling); }
}
