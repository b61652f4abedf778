/* Plain stand-in for the host (Minecraft), written from the mod's callers: the fluid in a block position (type and whether it is a source). */
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) { this.type = type; this.source = source; }

    public Fluid getType() { return type; }
    public Fluid m_76152_() { return getType(); }
    public boolean isSource() { return source && !isEmpty(); }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
}
