/* Plain stand-in for the host (Minecraft), written from the mod's callers: a kind of entity with its factory and size. */
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Entity kinds are plain objects in this stub, and nothing registers them in a registry.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = Builder.<Player>of(null, MobCategory.MISC).sized(0.6F, 1.8F).build("player");
    public static final EntityType<Villager> VILLAGER = Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F).build("villager");
    public static final EntityType<ItemEntity> ITEM = Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("item");

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String id;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory; this.category = category; this.width = width; this.height = height; this.id = id;
    }

    @Nullable public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float m_20678_() { return getWidth(); }
    public float getHeight() { return height; }
    public float m_20679_() { return getHeight(); }
    /**
     * Builds a literal from the id, not Minecraft's translatable entity name, so "villager" shows
     * as "Villager" and "item_frame" as "Item Frame".
     */
    public Component getDescription() {
        StringBuilder b = new StringBuilder();
        for (String w : id.split("_")) if (!w.isEmpty()) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.literal(b.toString());
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return of(factory, category); }
        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> m_20699_(float width, float height) { return sized(width, height); }
        /**
         * The tracking range here, and the update interval below, are dropped, whereas Minecraft's
         * builder stores them.
         */
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, id); }
        public EntityType<T> m_20712_(String id) { return build(id); }
    }
}
