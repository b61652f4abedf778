/* Plain stand-in for the host (Minecraft), written from the mod's callers: picks the nearest entity a segment passes through. */
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        EntityHitResult hit = null;
        for (Entity e : shooter.level().getEntitiesOfClass(Entity.class, area, filter)) {
            if (e == shooter) continue;
            // Unlike the game, entity boxes here are not grown by their pick radius.
            AABB box = e.getBoundingBox();
            Optional<Vec3> at = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < best) { best = from.distanceToSqr(at.get()); hit = new EntityHitResult(e, at.get()); }
        }
        return hit;
    }
}
