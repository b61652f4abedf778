/* Plain stand-in for the host (NeoForge), written from the mod's callers: a kind of data attached to entities, with its default value. */
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> factory;
    /** Host-internal: null when the attachment is not saved (then it does not survive a relog). */
    public final IAttachmentSerializer<?, T> serializer;
    /** Host-internal. */
    public final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) { factory = builder.factory; serializer = builder.serializer; copyOnDeath = builder.copyOnDeath; }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(holder -> defaultValue.get()); }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) { return new Builder<>(defaultValue); }

    /** Host-internal: the default value for a holder (an entity). */
    public T createDefault(Object holder) { return factory.apply(holder instanceof IAttachmentHolder h ? h : null); }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> factory;
        private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> factory) { this.factory = factory; }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) { this.serializer = serializer; return this; }

        public Builder<T> copyOnDeath() { copyOnDeath = true; return this; }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
