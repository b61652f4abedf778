/*
 * Builds a guard's patrol route for one village. generateRoute resolves the village and its center
 * through McaHandles, then fills a list of points and a parallel list of labels in three stages:
 * the snapped center, approach points outside seeded-then-ranked buildings, and perimeter ring
 * points, with a looser-spacing perimeter pass as a last resort. Every stage snaps candidates
 * through findWalkableNear, which scans nearby loaded columns vertically and checks each spot with
 * isWalkableSpot. Stages also share the farEnough spacing test and the insideVillageIfKnown
 * membership test. resnapIfNeeded, cardinalDirection and humanizeBuildingType are standalone
 * helpers for callers that already hold a route.
 */
package dev.selradex.mcacrime.guard;

import dev.selradex.mcacrime.compat.mca.McaHandles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.MagmaBlock;
import net.minecraft.world.level.block.PowderSnowBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Computes a guard's patrol route: the village center, then approach points
 * just outside village buildings, then perimeter points around the center
 * (with a relaxed spacing pass when too few points were found). Every candidate
 * is snapped to a safe, standable position inside the village, and points that
 * lie too close to each other are filtered out.
 */
public final class PatrolPointFinder {

    /** Minimum horizontal separation between patrol points (squared blocks). */
    private static final double MIN_SPACING_SQR = 100.0; // ~10 blocks
    /** Minimum horizontal separation used by the relaxed perimeter pass (squared blocks). */
    private static final double RELAXED_SPACING_SQR = 25.0; // ~5 blocks (relaxed pass)

    /** Higher-value civic buildings get hotspot priority over plain houses. */
    private static final Set<String> CIVIC_PRIORITY = Set.of(
            "prison", "guardhouse", "armory", "town_hall", "inn", "tavern",
            "market", "library", "blacksmith", "church"
    );

    /**
     * Patrol-route points paired with short, player-readable labels describing
     * what the guard stops at ("Village Center", a humanized building name, or a
     * perimeter direction). {@code points} and {@code labels} are parallel lists.
     */
    public record Route(List<BlockPos> points, List<String> labels) {}

    /** Internal candidate pairing a position with its descriptive label and priority. */
    private record Candidate(BlockPos anchor, String label, int priority) {}

    private PatrolPointFinder() {}

    /**
     * Generates a patrol route for {@code villageId} limited to at most {@code count}
     * points. The center comes first when it can be snapped; the remaining points
     * are building approaches or perimeter spots picked deterministically from
     * {@code shiftSeed}. Returns an empty route if the level is null, {@code count}
     * is not positive, or the village cannot be resolved.
     */
    public static Route generateRoute(ServerLevel level, int villageId, long shiftSeed, int count) {
        // Both lists are immutable and empty, so callers can treat a rejected request like a
        // village with no usable points.
        if (level == null || count <= 0) return new Route(List.of(), List.of());

        Object village = McaHandles.village(level, villageId);
        // center is null both when the village is unknown and when McaHandles reports no center,
        // so every center-based stage below is skipped in either case.
        BlockPos center = village == null ? null : McaHandles.villageCenter(village).orElse(null);

        List<BlockPos> points = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (center != null) {
            // The center's own Y is the preferred floor, and the search radius of 5 lets the point
            // drift off a blocked center column.
            BlockPos snapped = findWalkableNear(level, center.getX(), center.getZ(), center.getY(), 5);
            if (snapped != null) {
                points.add(snapped);
                labels.add("Village Center");
            }
        }
        // An unresolved village also leaves center null, so in practice this returns an empty
        // route.
        if (village == null) return new Route(List.copyOf(points), List.copyOf(labels));

        if (points.size() < count) {
            // Shuffle first, then a STABLE priority sort: ties keep the seeded random
            // order, so the output stays deterministic per seed while civic buildings
            // (lower rank) still outrank plain houses.
            List<McaHandles.BuildingView> buildings = new ArrayList<>(McaHandles.villageBuildings(village));
            // The multiply is done in long arithmetic, so villageId * 31 cannot overflow int.
            // Equal seeds and village ids give the same shuffle for the same incoming building
            // order.
            Random rng = new Random(shiftSeed ^ (villageId * 31L));
            Collections.shuffle(buildings, rng);
            // The ranks are 0 for civic types, 1 for any other named type, and 2 for "house" or a
            // null type.
            buildings.sort(Comparator.comparingInt(b -> priorityRank(b.type())));
            for (McaHandles.BuildingView building : buildings) {
                if (points.size() >= count) break;
                // Spacing is measured against every point accepted so far, including the center,
                // so two adjacent buildings usually yield only one approach.
                BlockPos picked = pickBuildingApproach(level, building, villageId, points, MIN_SPACING_SQR);
                if (picked != null) {
                    points.add(picked);
                    labels.add(humanizeBuildingType(building.type()));
                }
            }
        }
        // Perimeter points are computed around the center, so without one this stage and the
        // relaxed pass both do nothing.
        if (center != null && points.size() < count) {
            addPerimeterFallbacks(level, center, villageId, shiftSeed, count, points, labels, MIN_SPACING_SQR);
        }
        // The relaxed pass runs when the route still has fewer than two points (or fewer than
        // count when count is 1). It may then fill all the way up to count, not just to two. For
        // example, with count 5 and only the center found, it can add four points spaced about 5
        // blocks apart.
        if (center != null && points.size() < Math.min(2, count)) {
            addPerimeterFallbacks(level, center, villageId, shiftSeed, count, points, labels, RELAXED_SPACING_SQR);
        }
        return new Route(List.copyOf(points), List.copyOf(labels));
    }

    /**
     * Picks one safe approach point just outside a building — the first
     * candidate clear of the footprint, walkable, at least {@code minSpacingSqr}
     * away from every point in {@code existing}, and still inside the owning
     * village. Considers every building type; the caller drives ordering via its
     * priority sort. Returns null if no candidate qualifies.
     */
    @Nullable
    private static BlockPos pickBuildingApproach(ServerLevel level, McaHandles.BuildingView building,
                                                 int villageId, List<BlockPos> existing,
                                                 double minSpacingSqr) {
        // Integer division truncates toward zero, so for min X -5 and max X -2 the midpoint is -7
        // / 2 = -3.
        int midX = (building.min().getX() + building.max().getX()) / 2;
        int midZ = (building.min().getZ() + building.max().getZ()) / 2;
        // The footprint's lowest Y serves as the assumed ground level for all four probes.
        int groundY = building.min().getY();

        // Candidate approach positions just outside each facade, in a fixed order.
        List<BlockPos> approaches = List.of(
                new BlockPos(midX, groundY, building.max().getZ() + 2), // south
                new BlockPos(midX, groundY, building.min().getZ() - 2), // north
                new BlockPos(building.max().getX() + 2, groundY, midZ), // east
                new BlockPos(building.min().getX() - 2, groundY, midZ)  // west
        );

        for (BlockPos probe : approaches) {
            // Only the probe column is checked here; an unloaded facade is skipped even if nearby
            // columns within the search radius are loaded.
            if (!level.isLoaded(probe)) continue;
            BlockPos walkable = findWalkableNear(level, probe.getX(), probe.getZ(), probe.getY(), 3);
            if (walkable == null) continue;
            // A 3-block search that starts 2 blocks outside the wall can land back inside the
            // footprint, so such results are discarded.
            if (building.contains(walkable)) continue;
            if (!farEnough(walkable, existing, minSpacingSqr)) continue;
            if (!insideVillageIfKnown(level, walkable, villageId)) continue;
            return walkable;
        }
        return null;
    }

    /**
     * Adds up to {@code count - points.size()} safe positions on rings around the
     * center at increasing radii, rotated by the shift seed so different shifts get
     * different perimeter samples. {@code minSpacingSqr} is the minimum squared
     * horizontal distance a new point must keep from every existing point.
     */
    private static void addPerimeterFallbacks(ServerLevel level, BlockPos center, int villageId,
                                             long shiftSeed, int count,
                                             List<BlockPos> points, List<String> labels,
                                             double minSpacingSqr) {
        // Compass order (N, NE, E, SE, S, SW, W, NW).
        int[][] dirs = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
        String[] dirNames = {"North Perimeter", "Northeast Perimeter", "East Perimeter",
                "Southeast Perimeter", "South Perimeter", "Southwest Perimeter",
                "West Perimeter", "Northwest Perimeter"};
        // The long is truncated to its low 32 bits, and floorMod keeps negative values in 0..7.
        // For example, a mix of -3 gives offset 5, so sampling starts at Southwest.
        int offset = Math.floorMod((int) (shiftSeed ^ villageId), dirs.length);
        // Diagonal samples sit farther out than the radius, for example 14 * √2 ≈ 19.8 blocks for
        // the first ring.
        int[] radii = {14, 20, 26};
        for (int radius : radii) {
            // Once count is reached, the remaining radii still loop but add nothing.
            for (int i = 0; i < dirs.length && points.size() < count; i++) {
                int idx = (i + offset) % dirs.length;
                int x = center.getX() + dirs[idx][0] * radius;
                int z = center.getZ() + dirs[idx][1] * radius;
                BlockPos probe = new BlockPos(x, center.getY(), z);
                if (!level.isLoaded(probe)) continue;
                BlockPos walkable = findWalkableNear(level, x, z, center.getY(), 3);
                if (walkable == null) continue;
                // Points added earlier in this same call count toward spacing, so a point accepted
                // on ring 14 can block the same direction on ring 20.
                if (!farEnough(walkable, points, minSpacingSqr)) continue;
                if (!insideVillageIfKnown(level, walkable, villageId)) continue;
                points.add(walkable);
                labels.add(dirNames[idx]);
            }
        }
    }

    /**
     * Only a position that McaHandles assigns to a different village is rejected; positions in no
     * known village pass.
     */
    private static boolean insideVillageIfKnown(ServerLevel level, BlockPos pos, int villageId) {
        OptionalInt found = McaHandles.villageAt(level, pos);
        return found.isEmpty() || found.getAsInt() == villageId;
    }

    /**
     * Only horizontal distance is tested, and an empty list always passes. The test is strict, so
     * dx=6, dz=8 gives exactly 100 and is accepted at the default spacing.
     */
    private static boolean farEnough(BlockPos candidate, List<BlockPos> existing, double minDistSqr) {
        for (BlockPos other : existing) {
            double dx = candidate.getX() - other.getX();
            double dz = candidate.getZ() - other.getZ();
            if (dx * dx + dz * dz < minDistSqr) return false;
        }
        return true;
    }

    /**
     * Finds a safe standable position at or near {@code (x, z)}. Checks loaded
     * columns in square rings of growing radius up to {@code maxRadius}, scanning
     * each vertically near {@code preferredY} (the intended floor first, then
     * small offsets up/down). Otherwise falls back to the terrain surface at
     * {@code (x, z)} in dimensions without a ceiling, when it lies within 24
     * blocks of the preferred level.
     */
    @Nullable
    public static BlockPos findWalkableNear(ServerLevel level, int x, int z, int preferredY, int maxRadius) {
        // Ring r is the set of columns at Chebyshev distance r, so r=0 is the column itself and
        // radius 3 visits up to 49 columns.
        for (int r = 0; r <= maxRadius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Interior cells were already tried on smaller rings; this keeps each column
                    // to a single scan.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int px = x + dx;
                    int pz = z + dz;
                    BlockPos columnProbe = new BlockPos(px, preferredY, pz);
                    if (!level.isLoaded(columnProbe)) continue;

                    BlockPos local = scanVerticalNear(level, px, pz, preferredY);
                    if (local != null) return local;
                }
            }
        }

        // Reached only when no ring column produced a spot, for example because every candidate
        // column was unloaded.
        BlockPos probe = new BlockPos(x, preferredY, z);
        // A dimension with a ceiling would report its roof height rather than a floor near
        // preferredY, so the surface fallback is limited to open-sky dimensions.
        if (level.isLoaded(probe) && !level.dimensionType().hasCeiling()) {
            // The heightmap value is the first Y above the top motion-blocking non-leaf block, so
            // it is used directly as a feet position.
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(surfaceY - preferredY) <= 24) {
                BlockPos surface = new BlockPos(x, surfaceY, z);
                if (isWalkableSpot(level, surface)) return surface;
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos scanVerticalNear(ServerLevel level, int x, int z, int preferredY) {
        // The +1 keeps the floor block at y-1 within build height. The -2 caps keep the head block
        // at y+1 below the top, and ceiling dimensions are also capped by their logical height.
        int minY = level.getMinBuildHeight() + 1;
        int maxY = level.dimensionType().hasCeiling()
                ? Math.min(level.getMaxBuildHeight() - 2, level.dimensionType().logicalHeight() - 3)
                : level.getMaxBuildHeight() - 2;
        // Nearest offsets come first, alternating up and down to ±4 and then favouring upward
        // pairs, covering -8..+8 in 17 probes. For preferredY 64 the order starts 64, 65, 63, 66,
        // 62.
        int[] offsets = {0, 1, -1, 2, -2, 3, -3, 4, -4, 5, 6, -5, -6, 7, 8, -7, -8};
        for (int dy : offsets) {
            int y = preferredY + dy;
            if (y < minY || y > maxY) continue;
            BlockPos candidate = new BlockPos(x, y, z);
            if (isWalkableSpot(level, candidate)) return candidate;
        }
        return null;
    }

    /**
     * Snaps {@code current} to a nearby safe, standable position when it is
     * loaded but no longer walkable (for example, its support block was removed).
     * Walkable, unloaded or null positions are returned unchanged, and so is
     * {@code current} if no walkable spot is found within 4 blocks.
     */
    public static BlockPos resnapIfNeeded(ServerLevel level, BlockPos current) {
        // The search runs only for a loaded position that has stopped being walkable; a null level
        // or position comes back as given.
        if (level == null || current == null || !level.isLoaded(current)
                || isWalkableSpot(level, current)) return current;
        // The current Y is the preferred floor, so a guard standing where a block was removed is
        // moved to the nearest level spot first.
        BlockPos safer = findWalkableNear(level, current.getX(), current.getZ(), current.getY(), 4);
        return safer != null ? safer : current;
    }

    /**
     * True if {@code feetPos} is a spot a guard can stand on: a fluid-free floor
     * directly below whose top face is sturdy, which is not a fence, wall,
     * campfire, fire, leaves or hazard block (cactus, magma, sweet berry bush,
     * powder snow), and with no fluid and no collision at {@code feetPos} and
     * the block above it.
     */
    public static boolean isWalkableSpot(BlockGetter level, BlockPos feetPos) {
        // A missing level or position is simply reported as not walkable.
        if (level == null || feetPos == null) return false;
        BlockPos below = feetPos.below();
        BlockPos head = feetPos.above();
        BlockState floor = level.getBlockState(below);
        // A waterlogged or liquid floor fails here, as does any floor without a full, sturdy top
        // face such as slabs placed at the bottom half.
        if (!floor.getFluidState().isEmpty()
                || !floor.isFaceSturdy(level, below, Direction.UP)) return false;
        // Reject obstacle and hazard floors.
        if (floor.is(BlockTags.FENCES)
                || floor.is(BlockTags.WALLS)
                || floor.is(BlockTags.CAMPFIRES)
                || floor.is(BlockTags.FIRE)
                || floor.is(BlockTags.LEAVES)) return false;
        // These classes are tested by type, in addition to the tags above.
        Block floorBlock = floor.getBlock();
        if (floorBlock instanceof CactusBlock
                || floorBlock instanceof CampfireBlock
                || floorBlock instanceof MagmaBlock
                || floorBlock instanceof SweetBerryBushBlock
                || floorBlock instanceof PowderSnowBlock) return false;
        // Both the standing block and the head block must be free of fluid
        // and have no collision shape.
        return isPassable(level, feetPos) && isPassable(level, head);
    }

    /**
     * A spot counts as passable only when it has both no fluid and an empty collision shape, so
     * water and blocks such as open trapdoors or snow layers are treated differently depending on
     * their shapes.
     */
    private static boolean isPassable(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getFluidState().isEmpty()
                && state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Returns a short cardinal/intercardinal direction ("N", "NE", "E", ...)
     * for heading from {@code from} toward {@code to} on the XZ plane, ignoring
     * vertical distance. When the horizontal distance is under 1 block, returns
     * "•" instead.
     */
    public static String cardinalDirection(BlockPos from, BlockPos to) {
        // The coordinates are integers, so the squared distance below is under 1 only when both dx
        // and dz are 0.
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        if (dx * dx + dz * dz < 1.0) return "•";
        // Minecraft: +X is east, +Z is south. Angle measured clockwise from
        // north: north = 0, east = 90, south = 180, west = 270.
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        if (angle < 0) angle += 360.0;
        // Each sector covers 45 degrees centred on its direction, and the modulo folds 337.5
        // degrees and above back to N. For example, 350 / 45 = 7.78 rounds to 8, which becomes
        // sector 0.
        int sector = (int) Math.round(angle / 45.0) % 8;
        return switch (sector) {
            case 0 -> "N";
            case 1 -> "NE";
            case 2 -> "E";
            case 3 -> "SE";
            case 4 -> "S";
            case 5 -> "SW";
            case 6 -> "W";
            default -> "NW";
        };
    }

    /**
     * Humanizes an MCA building blueprint type ("house", "town_hall", "inn")
     * into a friendly display string ("House", "Town Hall", "Inn") for patrol
     * labels. Null/blank falls back to "Building".
     */
    public static String humanizeBuildingType(@Nullable String raw) {
        if (raw == null || raw.isBlank()) return "Building";
        // Trimming happens before the replacement, so "_inn" becomes " inn" and splits into an
        // empty token and "inn".
        String clean = raw.trim().replace('_', ' ').replace('-', ' ');
        StringBuilder out = new StringBuilder();
        for (String part : clean.split("\\s+")) {
            // Leading whitespace produces an empty first token from split, which is skipped here.
            if (part.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            // Locale.ROOT keeps casing independent of the server's locale, so "TOWN_HALL" always
            // becomes "Town Hall".
            out.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            if (part.length() > 1) out.append(part.substring(1).toLowerCase(Locale.ROOT));
        }
        // An input made only of separators, such as "_", leaves the builder empty and falls back
        // to "Building".
        return out.isEmpty() ? "Building" : out.toString();
    }

    private static int priorityRank(@Nullable String type) {
        // A missing type ranks with plain houses, after every named non-house building.
        if (type == null) return 2;
        // Lowercasing lets "Town_Hall" match the lowercase entries in CIVIC_PRIORITY.
        String t = type.toLowerCase(Locale.ROOT);
        if (CIVIC_PRIORITY.contains(t)) return 0;
        return "house".equals(t) ? 2 : 1;
    }
}
