/* Plain stand-in for the host (Minecraft), written from the mod's callers: walks a mob in a straight line to a reachable target. */
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double RANGE = 64.0;
    protected final Mob mob;
    @Nullable private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** A target is reachable when it is within 64 blocks; the path is the straight line to it. */
    @Nullable public Path createPath(BlockPos pos, int accuracy) {
        return new Path(pos, mob.blockPosition().distSqr(pos) <= RANGE * RANGE);
    }
    @Nullable public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(BlockPos.containing(x, y, z), 0), speed); }
    public boolean moveTo(@Nullable Path path, double speed) {
        if (path == null || !path.canReach()) return false;
        BlockPos t = path.getTarget();
        target = new Vec3(t.getX() + 0.5, t.getY(), t.getZ() + 0.5);
        this.speed = speed;
        return true;
    }
    public boolean isDone() { return target == null; }
    public void stop() { target = null; }

    /** Host-internal, called from Mob.tick: one step of 0.2 blocks times the speed towards the target. */
    public void tick() {
        if (target == null) return;
        Vec3 to = target.subtract(mob.position());
        double step = 0.2 * speed, len = to.length();
        if (len <= step) { mob.setPos(target.x, target.y, target.z); target = null; return; }
        Vec3 next = mob.position().add(to.scale(step / len));
        mob.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        mob.setPos(next.x, next.y, next.z);
    }
}
