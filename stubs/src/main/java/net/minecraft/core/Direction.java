/* Plain stand-in for the host (Minecraft), written from the mod's callers: the six block faces with rotations and unit steps. */
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int stepX, stepY, stepZ, data2d;

    Direction(int x, int y, int z, int data2d) {
        this.stepX = x;
        this.stepY = y;
        this.stepZ = z;
        this.data2d = data2d;
    }

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
    private static Direction from2DDataValue(int v) { return BY_2D[Math.floorMod(v, 4)]; }
    public float toYRot() { return (float) ((data2d & 3) * 90); }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    public Direction getClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return from2DDataValue(data2d + 1);
    }
    public Axis getAxis() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; }
    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    public Direction m_122424_() { return getOpposite(); }
    public Axis m_122434_() { return getAxis(); }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X, Y, Z;
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final List<Direction> faces;
        Plane(Direction... faces) { this.faces = List.of(faces); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
        @Override public boolean test(Direction d) { return faces.contains(d); }
    }
}
