package dev.selradex.mcacrime.menu;

/**
 * Pure slot-to-pixel geometry for the frisking projection (no Minecraft bootstrap). The layout
 * never scrolls: {@link #visible} clamps to the 54-slot container ceiling.
 */
public final class FriskingLayout {

    public static final int COLUMNS = 9;
    public static final int SLOT = 18;
    public static final int LEFT = 8; // standard container inset
    public static final int TOP = 18;
    public static final int MAX_ROWS = 6;
    public static final int WIDTH = 176;

    private FriskingLayout() {
    }

    /** Rows needed for the given slot count, clamped to between one and the container ceiling. */
    public static int rows(int slotCount) {
        // Ceiling division into rows of nine, with negative counts taken as zero: 10 slots need 2
        // rows.
        int wanted = (Math.max(0, slotCount) + COLUMNS - 1) / COLUMNS;
        // Zero slots still get one row; anything past 54 slots stops at six rows.
        return Math.max(1, Math.min(MAX_ROWS, wanted));
    }

    /** Slots actually drawn - never more than the renderable 54. */
    public static int visible(int slotCount) {
        return Math.min(Math.max(0, slotCount), COLUMNS * MAX_ROWS);
    }

    public static int x(int slotIndex) {
        // Slot 10 sits in column 1 and row 1, so x is 26 and y is 36.
        return LEFT + (slotIndex % COLUMNS) * SLOT;
    }

    public static int y(int slotIndex) {
        return TOP + (slotIndex / COLUMNS) * SLOT;
    }

    /** Total screen height of a frisking container for the given slot count (title row + grid). */
    public static int height(int slotCount) {
        // For 27 slots the height is 18 + 3*18 + 18 = 90.
        return TOP + rows(slotCount) * SLOT + SLOT; // title row above, one slot's height below the grid
    }
}
