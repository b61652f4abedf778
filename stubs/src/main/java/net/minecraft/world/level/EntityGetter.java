/* Plain stand-in for the host (Minecraft), written from the mod's callers: finds entities in a box. */
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        return getEntities(null, box, e -> clazz.isInstance(e) && filter.test(clazz.cast(e))).stream().map(clazz::cast).toList();
    }
    /**
     * Keeps spectators, unlike Minecraft, whose two-argument form filters them out.
     */
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box, e -> true); }
    default <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box); }
}
