/* Plain stand-in for the host (Minecraft), written from the mod's callers: a shape held as a list of boxes in block units (0-1). */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public void forAllBoxes(Shapes.DoubleLineConsumer c) { boxes.forEach(b -> c.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ)); }
    public void m_83286_(Shapes.DoubleLineConsumer c) { forAllBoxes(c); }
    public VoxelShape move(double dx, double dy, double dz) { return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList()); }

    /** Drops boxes that lie wholly inside another box. */
    public VoxelShape optimize() {
        // Only drops boxes held inside another, keeping the first of exact duplicates; Minecraft's
        // optimize rebuilds the whole union, so its box list can differ.
        List<AABB> kept = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB b = boxes.get(i);
            boolean inside = false;
            for (int j = 0; j < boxes.size() && !inside; j++) {
                AABB o = boxes.get(j);
                inside = j != i && o.minX <= b.minX && o.minY <= b.minY && o.minZ <= b.minZ && o.maxX >= b.maxX && o.maxY >= b.maxY && o.maxZ >= b.maxZ
                        && (!o.equals(b) || j < i);
            }
            if (!inside) kept.add(b);
        }
        return new VoxelShape(kept);
    }
    public VoxelShape m_83296_() { return optimize(); }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x0 = Double.MAX_VALUE, y0 = x0, z0 = x0, x1 = -x0, y1 = -x0, z1 = -x0;
        for (AABB b : boxes) {
            x0 = Math.min(x0, b.minX); y0 = Math.min(y0, b.minY); z0 = Math.min(z0, b.minZ);
            x1 = Math.max(x1, b.maxX); y1 = Math.max(y1, b.maxY); z1 = Math.max(z1, b.maxZ);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    /** The nearest face of this shape (placed at pos) that the segment from-to hits, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestD = Double.MAX_VALUE;
        for (AABB b : boxes) {
            AABB box = b.move(pos.getX(), pos.getY(), pos.getZ());
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isEmpty() || from.distanceToSqr(hit.get()) >= bestD) continue;
            Vec3 h = hit.get();
            bestD = from.distanceToSqr(h);
            best = new BlockHitResult(h, face(box, h), pos, box.contains(from));
        }
        return best;
    }
    private static Direction face(AABB b, Vec3 h) {
        // Picks the face from the bound the hit point lies on, testing x, then y, then z, so an
        // edge hit reports the x face; Minecraft reports the face the ray crosses.
        double e = 1.0E-7;
        if (Math.abs(h.x - b.minX) < e) return Direction.WEST;
        if (Math.abs(h.x - b.maxX) < e) return Direction.EAST;
        if (Math.abs(h.y - b.minY) < e) return Direction.DOWN;
        if (Math.abs(h.y - b.maxY) < e) return Direction.UP;
        return Math.abs(h.z - b.minZ) < e ? Direction.NORTH : Direction.SOUTH;
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
