/* Plain stand-in for the host (Minecraft), written from the mod's callers: base of list-like NBT values. */
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
}
