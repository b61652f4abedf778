package dev.selradex.mcacrime.menu;

/**
 * Fixed-pixel geometry of the mask-station GUI, shared by the menu (slot placement) and the
 * screen (background drawing).
 */
public final class MaskStationLayout {

    /** Panel pixel size. */
    public static final int WIDTH = 256;
    public static final int HEIGHT = 234;

    /** Input slots: material, binding and dye, on one row. */
    public static final int MATERIAL_X = 16;
    /**
     * The input slots are 26 px apart on one row: 16, 42 and 68.
     */
    public static final int BINDING_X = 42;
    public static final int DYE_X = 68;
    public static final int INPUT_Y = 55;

    /** Style buttons: one per recipe, stacked between the inputs and the result slot. */
    public static final int STYLES_X = 100;
    public static final int STYLES_Y = 20;
    public static final int STYLE_WIDTH = 100;
    public static final int STYLE_HEIGHT = 20;

    /** Result slot. */
    public static final int RESULT_X = 216;
    public static final int RESULT_Y = 88;

    /** Player inventory grid and hotbar. */
    public static final int INVENTORY_X = 47;
    public static final int INVENTORY_Y = 150;
    /**
     * 58 px below the inventory top: three rows of 18 take 54, and a 4 px gap follows.
     */
    public static final int HOTBAR_Y = 208;

    private MaskStationLayout() {
    }
}
