/* Plain stand-in for the host (Minecraft), written from the mod's callers: the fluid constants (empty, water). */
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid() {};
    public static final FlowingFluid WATER = new FlowingFluid() {};
    public static final FlowingFluid f_76193_ = WATER;
}
