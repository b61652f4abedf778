/*
 * The mask styles. Each names its texture base (textures/models/armor/<textureName>...), the
 * family it is grouped under in the creative catalogue, and its order within that family. The
 * texture name is also the id of the style's item.
 */
package dev.selradex.mcacrime.item;

/** A mask style. */
public enum MaskVariant {
    CLAY_MASK("clay_mask", Family.HARD, 0),
    HALF_MASK("half_mask", Family.HARD, 1),
    BANDANA("bandana", Family.CLOTH, 0),
    BALACLAVA("balaclava", Family.CLOTH, 1),
    HOOD("hood", Family.CLOTH, 2);

    /** How the styles are grouped: moulded masks, then cloth coverings. */
    public enum Family { HARD, CLOTH }

    private final String textureName;
    private final Family family;
    private final int sortOrder;

    MaskVariant(String textureName, Family family, int sortOrder) {
        this.textureName = textureName;
        this.family = family;
        this.sortOrder = sortOrder;
    }

    public String textureName() {
        return textureName;
    }

    public Family family() {
        return family;
    }

    public int sortOrder() {
        return sortOrder;
    }
}
