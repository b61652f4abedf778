/* Plain stand-in for the host (Minecraft), written from the mod's callers: builds and unites box-list shapes. */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape m_83040_() { return empty(); }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        // Inverted bounds give an empty shape here, where Minecraft's Shapes.box throws
        // IllegalArgumentException.
        return x0 < x1 && y0 < y1 && z0 < z1 ? new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1))) : EMPTY;
    }
    public static VoxelShape m_83048_(double x0, double y0, double z0, double x1, double y1, double z1) { return box(x0, y0, z0, x1, y1, z1); }
    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        // Keeps every box as given, overlaps included, whereas Minecraft joins the union into its
        // own grid, so toAabbs can list different boxes.
        List<AABB> all = new ArrayList<>(a.boxes);
        all.addAll(b.boxes);
        return new VoxelShape(all);
    }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { return or(a, b); }
    public static VoxelShape or(VoxelShape a, VoxelShape... more) {
        for (VoxelShape s : more) a = or(a, s);
        return a;
    }
    public static VoxelShape m_83124_(VoxelShape a, VoxelShape... more) { return or(a, more); }

    public interface DoubleLineConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
