/* Plain stand-in for the host (Minecraft), written from the mod's callers: the context a shape is asked for in. */
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() {}; }
}
