/*
 * Chooses and builds a permanent jail for a village. A periodic tick picks one dimension per poll
 * and one eligible village in it, and commission either adopts an existing mapped prison or
 * searches for a site and builds there. The layout is a fixed template of placements mapped into
 * the world by an origin and a facing, so the site check, the build and the rollback all walk the
 * same list in the same order. A build is stored as BUILDING with a journal of each position's
 * original and intended state. It is then placed, shape-settled, verified and neighbour-notified,
 * and only after that stored as ACTIVE; any failure replays the journal backwards and drops the
 * record. Villages whose attempt failed wait on a shared static cooldown map, and villages that
 * got a jail are marked provisioned in the store so the tick skips them.
 */
package dev.selradex.mcacrime.facility;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.block.BunkBlock;
import dev.selradex.mcacrime.block.CrimeBlocks;
import dev.selradex.mcacrime.compat.TownsteadBridge;
import dev.selradex.mcacrime.compat.TownsteadBuildingView;
import dev.selradex.mcacrime.compat.TownsteadCapability;
import dev.selradex.mcacrime.compat.TownsteadQueryResult;
import dev.selradex.mcacrime.compat.mca.McaHandles;
import dev.selradex.mcacrime.jail.SafeCustodyDestination;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;

/**
 * Commissions a permanent jail at an MCA village.
 *
 * <p>A mapped MCA prison is adopted when the village has one; otherwise Crime
 * builds its own structure. The site is a deterministic search around the
 * village centre, the layout a pure function of the site, and every block the
 * build touches is recorded before it is set and is restored if anything later
 * goes wrong. A jail that cannot be built leaves no trace.
 */
public final class JailCommissioning {

    // The planned volume: 7 wide, 6 deep, and 4 tall including the roof layer.
    static final int WIDTH = 7;
    /**
     * Template x runs 0..6 and z runs 0..5, so WIDTH / 2 = 3 is the centre column that holds both
     * the entrance and the dividing wall.
     */
    static final int DEPTH = 6;
    static final int HEIGHT = 4;

    /** What a single planned position is for. */
    enum Role {
        /**
         * The two-block parts come in pairs (entrance and cell door lower/upper, bunk foot/head),
         * and build places the second part of each pair together with the first.
         */
        FLOOR, WALL, ROOF, LAMP, AIR, ENTRANCE_LOWER, ENTRANCE_UPPER,
        CELL_DOOR_LOWER, CELL_DOOR_UPPER, BARS, BUNK_FOOT, BUNK_HEAD
    }

    /** One planned position in the template's own coordinates (x across, z deep, y up). */
    record Placement(int x, int y, int z, Role role) {}

    /** Why a commission was not built. */
    public enum Refusal { NONE, UNAVAILABLE, NO_VILLAGE, NO_SITE, UNANSWERABLE, ALREADY, READ_ONLY, FAILED, FULL }

    /**
     * In every return shown here, jail is non-null exactly when refusal is NONE, so callers can
     * test either one.
     */
    public record Outcome(@Nullable PermanentJail jail, Refusal refusal) {}

    /**
     * Only static members; there is nothing to instantiate.
     */
    private JailCommissioning() {
    }

    // ---------------------------------------------------------- layout (pure)

    /**
     * The whole building as a pure list of positions - the testable core. Nothing
     * here reads a level; the placer walks this list.
     */
    static List<Placement> plan() {
        // The list holds one layer of floor, three wall layers and one roof layer, 42 positions
        // each, for 210 placements in all. Its order is the journal order, and rollback later
        // undoes it in reverse.
        List<Placement> out = new ArrayList<>();
        // The floor layer first, one block below the origin, replacing the ground.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                out.add(new Placement(x, -1, z, Role.FLOOR));
            }
        }
        // Layers y = 0, 1 and 2 come from roleAt; the roof at y = 3 is handled separately below.
        for (int y = 0; y < HEIGHT - 1; y++) {
            for (int x = 0; x < WIDTH; x++) {
                for (int z = 0; z < DEPTH; z++) {
                    out.add(new Placement(x, y, z, roleAt(x, y, z)));
                }
            }
        }
        // The roof layer, with lamps over the corridor and the cells.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                // With WIDTH 7 and DEPTH 6 this lights (1,1) and (5,1) over the corridor and (2,3)
                // and (5,3) over the two cells.
                boolean lamp = (z == 1 && (x == 1 || x == WIDTH - 2)) || (z == DEPTH - 3 && (x == 2 || x == WIDTH - 2));
                out.add(new Placement(x, HEIGHT - 1, z, lamp ? Role.LAMP : Role.ROOF));
            }
        }
        return out;
    }

    /**
     * The checks run in precedence order: the entrance column wins over the edge walls, the edge
     * over the corridor, and the corridor over the dividing wall. So (3,0,0) is a door, while
     * (3,0,1) is corridor air rather than wall.
     */
    static Role roleAt(int x, int y, int z) {
        boolean edge = x == 0 || x == WIDTH - 1 || z == 0 || z == DEPTH - 1;
        // The entrance is two door halves at y 0 and 1 with wall above at y 2, in the middle of
        // the front edge z = 0.
        if (z == 0 && x == WIDTH / 2) {
            return y == 0 ? Role.ENTRANCE_LOWER : y == 1 ? Role.ENTRANCE_UPPER : Role.WALL;
        }
        if (edge) {
            return Role.WALL;
        }
        if (z == 1) {
            return Role.AIR; // the corridor in front of the cells
        }
        // x = 3 past the corridor separates the left cell (x 1..2) from the right cell (x 4..5).
        if (x == WIDTH / 2) {
            return Role.WALL; // the dividing wall
        }
        // z = 2 is the cell front: bars throughout, except a door at x 1 and x 4 with bars over it
        // at y 2.
        if (z == 2) {
            if (x == 1 || x == 4) {
                return y == 0 ? Role.CELL_DOOR_LOWER : y == 1 ? Role.CELL_DOOR_UPPER : Role.BARS;
            }
            return Role.BARS;
        }
        // Only the y = 0 row at z = 4 gets bunks: foot at x 1 and 4, head at x 2 and 5, since x 3
        // was already taken by the dividing wall.
        if (z == DEPTH - 2 && y == 0) {
            // One bunk per cell along the back wall.
            return x == 1 || x == 4 ? Role.BUNK_FOOT : Role.BUNK_HEAD;
        }
        // What remains is z = 3 at every height and z = 4 above the bunks, which is open cell
        // space.
        return Role.AIR;
    }

    /** Translates a template position into its world position for a facing. */
    static BlockPos world(BlockPos origin, Direction facing, int x, int y, int z) {
        // The entrance faces the village; the room extends back from it.
        Direction back = facing.getOpposite();
        // Example: with facing NORTH, back is SOUTH (+z) and across is EAST (+x), so template (x,
        // y, z) lands at origin + (x, y, z); z = -1 lies one block toward the village.
        Direction across = facing.getClockWise();
        return origin.relative(back, z).relative(across, x).above(y);
    }

    static BlockState stateFor(Role role, Direction facing) {
        // across is the same clockwise turn that world uses for template +x, which ties the bunk
        // orientation to the layout.
        Direction across = facing.getClockWise();
        return switch (role) {
            case FLOOR -> CrimeBlocks.REINFORCED_SMOOTH_STONE.get().defaultBlockState();
            case WALL, ROOF -> CrimeBlocks.REINFORCED_STONE.get().defaultBlockState();
            case LAMP -> CrimeBlocks.REINFORCED_LAMP.get().defaultBlockState();
            case AIR -> Blocks.AIR.defaultBlockState();
            case ENTRANCE_LOWER -> Blocks.OAK_DOOR.defaultBlockState()
                    .setValue(DoorBlock.FACING, facing)
                    .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER)
                    .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT);
            case ENTRANCE_UPPER -> Blocks.OAK_DOOR.defaultBlockState()
                    .setValue(DoorBlock.FACING, facing)
                    .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER)
                    .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT);
            case CELL_DOOR_LOWER -> CrimeBlocks.CELL_DOOR.get().defaultBlockState()
                    .setValue(DoorBlock.FACING, facing)
                    .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
            case CELL_DOOR_UPPER -> CrimeBlocks.CELL_DOOR.get().defaultBlockState()
                    .setValue(DoorBlock.FACING, facing)
                    .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);
            case BARS -> CrimeBlocks.REINFORCED_BARS.get().defaultBlockState();
            // The bunk faces along template +x, and build places the head at
            // foot.relative(facing.getClockWise()), which is the same x + 1 cell that roleAt
            // assigns BUNK_HEAD.
            case BUNK_FOOT -> CrimeBlocks.BUNK.get().defaultBlockState()
                    .setValue(BunkBlock.FACING, across)
                    .setValue(BunkBlock.PART, BedPart.FOOT);
            case BUNK_HEAD -> CrimeBlocks.BUNK.get().defaultBlockState()
                    .setValue(BunkBlock.FACING, across)
                    .setValue(BunkBlock.PART, BedPart.HEAD);
        };
    }

    // ------------------------------------------------------- worker-thread tick

    /** Candidate sites probed per search at most - the search stays bounded on large radii. */
    static final int MAX_PROBES = 256;
    /** Ticks a village waits after a commission that built nothing. */
    private static final long RETRY_TICKS = 24_000L;
    private static final Map<String, Long> NEXT_TRY = new LinkedHashMap<>();
    private static int levelCursor;

    /**
     * Commissions a jail at the first populous, unprovisioned village of one
     * dimension per poll, at most one attempt per poll. A village whose attempt
     * built nothing waits {@link #RETRY_TICKS} before it is tried again.
     */
    public static void tick(MinecraftServer server) {
        // Any missing store, legacy policy, disabled switch or unavailable village geometry makes
        // the poll a no-op, before any level is read.
        PermanentJailStore store = PermanentJails.store(server);
        if (store == null || store.policy() == JailProvisioning.LEGACY_TEMPORARY
                || !store.autoCommission() || !autoCommissionAllowed() || !McaHandles.villageGeometryAvailable()) {
            return;
        }
        List<ServerLevel> levels = new ArrayList<>();
        // A fresh list is built on every poll, so the round-robin index below always matches the
        // current number of levels.
        server.getAllLevels().forEach(levels::add);
        if (levels.isEmpty()) {
            return;
        }
        // Round-robin across dimensions: each poll looks at one dimension only.
        ServerLevel level = levels.get(Math.floorMod(levelCursor++, levels.size()));
        // Cooldowns are compared against this dimension's own game time. The cursor above goes
        // through floorMod, so it stays a valid index even after the int counter wraps negative.
        long now = level.getGameTime();
        for (Object village : McaHandles.villagesIn(level)) {
            // Villages with fewer than three residents, and handles that are not real villages,
            // are passed over without using up the poll's single attempt.
            if (!McaHandles.isRealVillage(village) || McaHandles.villagePopulation(village) < 3) {
                continue; // a single house is never a jail's host
            }
            int id = McaHandles.villageIdOf(village);
            // The key combines dimension and village id, so equal ids in different dimensions cool
            // down and provision independently.
            String key = PermanentJails.villageKey(level.dimension().location(), id);
            Long next = NEXT_TRY.get(key);
            // Provisioned marks the end of the matter, a pending cooldown defers the village, and
            // a live jail in the store also counts as settled even if the key was never marked.
            if (store.provisioned(key) || (next != null && now < next && next - now <= RETRY_TICKS)
                    || hasJail(store, level, id)) {
                continue; // settled for good, or cooling down after a failure
            }
            BlockPos center = McaHandles.villageCenter(village).orElse(null);
            // An unloaded centre would make the ring search read unloaded columns, so such
            // villages are skipped until their centre is loaded.
            if (center == null || !level.isLoaded(center)) {
                continue;
            }
            // An empty name lets commission and build fall back to their own defaults, "prison" or
            // "jail".
            Outcome outcome = commission(level, id, center, ""); // marks the key as done on success/adoption
            if (outcome.jail() != null) {
                McaCrime.LOGGER.info(
                        "MCA: Crime commissioned a jail for village {} in {} at {}",
                        id, level.dimension().location(), outcome.jail().entrance());
            } else {
                // Example: a failed attempt at game time 100,000 blocks this village until
                // 124,000, one in-game day later.
                NEXT_TRY.put(key, now + RETRY_TICKS); // retry on its own cooldown
                // LinkedHashMap iterates in insertion order, so the oldest-inserted key is
                // evicted. Re-putting an existing key does not move it to the end.
                if (NEXT_TRY.size() > 4096) {
                    NEXT_TRY.remove(NEXT_TRY.keySet().iterator().next()); // bounded memory
                }
            }
            // The poll ends after the first village that reaches commission, whether or not that
            // attempt built anything.
            return; // one attempt per poll - the poll stays cheap
        }
    }

    /** True when this village already owns a live jail of ours. */
    static boolean hasJail(PermanentJailStore store, ServerLevel level, int villageId) {
        // Any state other than RETIRED counts, including a BUILDING record left over from an
        // interrupted construction.
        for (PermanentJail jail : store.jails()) {
            if (jail.villageId() == villageId && jail.dimension().equals(level.dimension().location())
                    && jail.state() != PermanentJail.State.RETIRED) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when both construction opt-ins are enabled; the mutation gate is
     * checked by {@code commission} itself.
     */
    static boolean autoCommissionAllowed() {
        // A config read that throws IllegalStateException, as before the config is loaded, counts
        // as both switches off.
        try {
            return McaCrimeConfig.COMMON.autoCommissionVillageJails.get()
                    && McaCrimeConfig.COMMON.buildHoldingCell.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    static int searchRadius() {
        // The radius is the outer ring limit in blocks of Chebyshev distance from the centre.
        try {
            return McaCrimeConfig.COMMON.commissionSearchRadius.get();
        } catch (IllegalStateException notLoaded) {
            return 40;
        }
    }

    // -------------------------------------------------------------- commissioning

    /**
     * Commissions a jail for the given village: adopts a mapped MCA prison when one
     * registers, otherwise builds at the nearest viable site. At most one live jail
     * claims a village; a negative {@code villageId} builds without a village claim.
     */
    public static Outcome commission(ServerLevel level, int villageId, BlockPos center, String name) {
        // A read-only server or a missing store refuses before anything is looked up, so nothing
        // here ever mutates a gated world.
        PermanentJailStore preCheck = PermanentJails.store(level.getServer());
        if (preCheck == null || !ServerMutationGate.allows(level.getServer())) {
            return new Outcome(null, Refusal.READ_ONLY);
        }
        // A negative id skips this check, so such calls can create any number of unclaimed jails.
        if (villageId >= 0 && hasJail(preCheck, level, villageId)) {
            return new Outcome(null, Refusal.ALREADY);
        }
        // First choice: adopt a mapped MCA prison. The building already exists, so
        // Crime places nothing at all.
        Object village = villageId < 0 ? null : McaHandles.village(level, villageId);
        // Without a village, the building list is empty, so no prison can be adopted and findSite
        // has no mapped buildings to avoid.
        List<McaHandles.BuildingView> buildings = village == null ? List.of() : McaHandles.villageBuildings(village);
        String villageKey = villageId < 0 ? null : PermanentJails.villageKey(level.dimension().location(), villageId);
        // Only buildings typed "prison" are tried. If registering one yields no jail, the loop
        // moves to the next prison, and after the last one the code falls through to building a
        // new jail.
        for (McaHandles.BuildingView building : buildings) {
            if (!"prison".equals(building.type())) {
                continue;
            }
            var adopted = PermanentJails.register(level, building.min(), building.max(),
                    name.isEmpty() ? "prison" : name, PermanentJail.Origin.MCA_PRISON);
            if (adopted.jail() != null) {
                if (villageKey != null) {
                    preCheck.markProvisioned(villageKey);
                }
                return new Outcome(adopted.jail(), Refusal.NONE);
            }
        }
        // The same building list doubles as the set of footprints the new site must keep clear of.
        Site site = findSite(level, center, buildings);
        if (site.origin() == null) {
            return new Outcome(null, site.refusal());
        }
        // build stores the jail itself, so the only thing left here is the village's provisioned
        // mark.
        Outcome built = build(level, preCheck, villageId, site.origin(), site.facing(), name);
        // A failed build leaves the key unmarked, which lets tick retry after its cooldown.
        if (built.jail() != null && villageKey != null) {
            preCheck.markProvisioned(villageKey);
        }
        return built;
    }

    /**
     * origin is null whenever refusal is not NONE; facing is only meaningful alongside a non-null
     * origin.
     */
    record Site(@Nullable BlockPos origin, Direction facing, Refusal refusal) {}

    /**
     * Finds the nearest buildable site by walking expanding square rings around the
     * centre - deterministic, and bounded by {@link #MAX_PROBES}.
     */
    static Site findSite(ServerLevel level, BlockPos center, List<McaHandles.BuildingView> buildings) {
        // The ring walk is bounded by the configured search radius (40 when no
        // config is loaded yet).
        int radius = searchRadius();
        // With a radius below 6 the ring loop never runs and the search ends with NO_SITE.
        int probes = 0;
        Refusal worst = Refusal.NO_SITE;
        // Rings and offsets step by 2, so ring r has 4r candidate points: 24 at ring 6, then 32,
        // 40, 48, 56 and 64. The cumulative count reaches 200 after ring 14, so the 256-probe
        // budget runs out partway through ring 16.
        for (int ring = 6; ring <= radius; ring += 2) {
            for (int dx = -ring; dx <= ring; dx += 2) {
                for (int dz = -ring; dz <= ring; dz += 2) {
                    // Only points on the ring's border count as probes. Once the budget is spent,
                    // the remaining iterations do nothing, and probes of unloaded columns still
                    // count against it.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring || ++probes > MAX_PROBES) {
                        continue;
                    }
                    BlockPos column = new BlockPos(center.getX() + dx, center.getY(), center.getZ() + dz);
                    if (!level.isLoaded(column)) {
                        continue;
                    }
                    // The column's own surface, not the centre's altitude.
                    Integer y = findGroundY(level, column.getX(), column.getZ(), center.getY());
                    if (y == null) {
                        continue;
                    }
                    // The origin is the template's y = 0 layer, one above the ground the floor
                    // layer will replace.
                    BlockPos origin = new BlockPos(column.getX(), y, column.getZ());
                    // The first acceptable point in ring order wins, so "nearest" means the
                    // smallest ring, with ties broken by dx, then dz.
                    Direction facing = facingToward(origin, center);
                    Refusal refusal = check(level, origin, facing, buildings);
                    if (refusal == Refusal.NONE) {
                        return new Site(origin, facing, Refusal.NONE);
                    }
                    // An unanswerable query stops the whole search rather than trying further
                    // points.
                    if (refusal == Refusal.UNANSWERABLE) {
                        return new Site(null, facing, Refusal.UNANSWERABLE); // another mod's facade is down: retry later
                    }
                }
            }
        }
        // Reached when every probe was refused or the budget ran out.
        return new Site(null, Direction.NORTH, worst);
    }

    /**
     * The Y a room would stand on in this column: walking down from six above the
     * reference to eight below it, the first plain, solid ground with air or a
     * replaceable block above. Outside a ceilinged dimension the heightmap is the
     * fallback when it lies within 16 blocks of the reference. {@code null} when
     * the column has no usable ground.
     */
    @Nullable
    private static Integer findGroundY(ServerLevel level, int x, int z, int referenceY) {
        // The scan covers 15 heights, from reference + 6 down to reference - 8, top first, so the
        // highest qualifying surface in that window is chosen.
        for (int y = referenceY + 6; y >= referenceY - 8; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos above = pos.above();
            if (level.isOutsideBuildHeight(pos) || level.isOutsideBuildHeight(above)) {
                continue;
            }
            // Under a ceiling, the floor must stay below the dimension's logical height.
            if (level.dimensionType().hasCeiling()
                    && above.getY() >= level.dimensionType().logicalHeight() - 1) {
                // This skips any height whose room layer would touch the row just under the
                // logical height.
                continue;
            }
            BlockState groundState = level.getBlockState(pos);
            BlockState aboveState = level.getBlockState(above);
            // The ground block must render solid and be plain terrain, and the block above must be
            // air or replaceable.
            if (groundState.isSolidRender(level, pos) && plainTerrain(groundState)
                    && (aboveState.isAir() || aboveState.canBeReplaced())) {
                // The result is the first open Y, not the ground block's own Y.
                return above.getY();
            }
        }
        if (!level.dimensionType().hasCeiling()) {
            // Example: with reference 64 and no match in 70..56, a heightmap value of 75 is
            // accepted because |75 - 64| = 11. This fallback skips the plainness test, and check
            // still verifies the floor layer.
            int floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(floor - referenceY) <= 16) {
                return floor;
            }
        }
        return null;
    }

    /** The cardinal facing that points from the structure back toward the village centre. */
    static Direction facingToward(BlockPos from, BlockPos to) {
        // The larger axis decides. When |dx| equals |dz|, as at ring corners, the z axis wins, and
        // equal positions give NORTH.
        int dx = to.getX() - from.getX();
        int dz = to.getZ() - from.getZ();
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        }
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * The verdict for a candidate spot: {@code NONE} when the whole footprint is
     * loaded, dry and free of blocks, block entities, living entities, mapped
     * buildings, our own jails and Townstead buildings. An unanswerable Townstead
     * query is reported as such instead of passing the footprint as free.
     */
    static Refusal check(ServerLevel level, BlockPos origin, Direction facing, List<McaHandles.BuildingView> buildings) {
        // The floor layer is always y = -1 from the origin, so its world Y must equal origin Y
        // minus one.
        int ground = origin.getY() - 1;
        BlockPos min = null;
        BlockPos max = null;
        // This walks the same plan the build will place, so every block the build would touch is
        // checked first.
        for (Placement placement : plan()) {
            BlockPos pos = world(origin, facing, placement.x(), placement.y(), placement.z());
            // The bounding box is grown point by point; on an early refusal it is partial, but it
            // is only used once the loop finishes.
            min = min == null ? pos : new BlockPos(Math.min(min.getX(), pos.getX()),
                    Math.min(min.getY(), pos.getY()), Math.min(min.getZ(), pos.getZ()));
            max = max == null ? pos : new BlockPos(Math.max(max.getX(), pos.getX()),
                    Math.max(max.getY(), pos.getY()), Math.max(max.getZ(), pos.getZ()));
            // Unloaded, out-of-height and outside-border positions are refused before any block
            // state is read.
            if (!level.isLoaded(pos) || level.isOutsideBuildHeight(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
                return Refusal.NO_SITE;
            }
            // Under a ceiling, no part of the structure may reach the logical height.
            if (level.dimensionType().hasCeiling() && pos.getY() >= level.dimensionType().logicalHeight() - 1) {
                return Refusal.NO_SITE;
            }
            BlockState state = level.getBlockState(pos);
            // Fluid or a block entity at any position, including the floor layer, refuses the
            // site.
            if (!state.getFluidState().isEmpty() || level.getBlockEntity(pos) != null) {
                return Refusal.NO_SITE;
            }
            if (placement.role() == Role.FLOOR) {
                // The floor replaces the ground, so instead of needing to be open it must be
                // solid, plain terrain at exactly the ground level.
                if (pos.getY() != ground || !state.isSolidRender(level, pos) || !plainTerrain(state)) {
                    return Refusal.NO_SITE; // the room must sit on natural, dry ground
                }
                continue;
            }
            // Every other layer must be open, because the build overwrites whatever is there.
            if (!state.isAir() && !state.canBeReplaced()) {
                return Refusal.NO_SITE; // only air or replaceable blocks may be built over
            }
        }
        // The spot just outside the entrance must be a safe place to stand.
        BlockPos outside = world(origin, facing, 3, 0, -1);
        // The standing spot is template (3, 0, -1), the same square build records as the entrance,
        // one step outside the door.
        if (SafeCustodyDestination.validate(level, outside, 0).isEmpty()) {
            return Refusal.NO_SITE;
        }
        // Keep a one-block margin around the footprint.
        AABB box = AABB.encapsulatingFullBlocks(min, max).inflate(1.0);
        // The box is inflated by one block on all six sides, so a mapped building merely touching
        // the footprint also refuses it.
        for (McaHandles.BuildingView building : buildings) {
            if (box.intersects(AABB.encapsulatingFullBlocks(building.min(), building.max()))) {
                return Refusal.NO_SITE; // under/on an existing building
            }
        }
        // Any living entity inside the margin box refuses the site, so no mob or villager ends up
        // inside a wall.
        if (!level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive).isEmpty()) {
            return Refusal.NO_SITE;
        }
        // Our own jails in this dimension must not overlap the footprint either.
        for (PermanentJail other : PermanentJails.store(level.getServer()).jails()) {
            // Only jails in this dimension are compared, and the raw footprint is used here,
            // without the one-block margin.
            if (other.dimension().equals(level.dimension().location())
                    && PermanentJails.overlaps(other.min(), other.max(), min, max)) {
                return Refusal.NO_SITE;
            }
        }
        // The external query runs last, only after every local check has passed.
        return townstead(level, min, max);
    }

    /**
     * Townstead's answer for the footprint when it is installed: probes four corners
     * of the box and refuses the site when a Townstead building occupies it, or
     * reports {@code UNANSWERABLE} when a query fails.
     */
    static Refusal townstead(ServerLevel level, BlockPos min, BlockPos max) {
        // Without the integration installed, or without either query capability, the footprint is
        // treated as free.
        if (!TownsteadBridge.installed()) {
            return Refusal.NONE;
        }
        boolean enumeration = TownsteadBridge.has(TownsteadCapability.BUILDING_ENUMERATION);
        boolean facade = TownsteadBridge.has(TownsteadCapability.READ_BUILDING);
        if (!enumeration && !facade) {
            return Refusal.NONE; // no building query is offered: nothing to ask
        }
        // Four probes: the bottom-low corner, the top-high corner, and two other bottom corners.
        for (BlockPos probe : List.of(min, max,
                new BlockPos(min.getX(), min.getY(), max.getZ()),
                new BlockPos(max.getX(), min.getY(), min.getZ()))) {
            // When both capabilities exist, enumeration is used, because it can tell buildings
            // that merely touch a probe from ones that cross the box.
            if (enumeration) {
                TownsteadQueryResult<List<TownsteadBuildingView>> result = TownsteadBridge.buildingsAt(level, probe);
                List<TownsteadBuildingView> here = result.orElse(null);
                // A null list means the query failed, which is reported rather than read as empty.
                if (here == null) {
                    return Refusal.UNANSWERABLE;
                }
                // Any building found at the probe refuses the site only if it
                // actually intersects the footprint's box.
                for (TownsteadBuildingView building : here) {
                    if (building != null && building.intersects(min.getX(), min.getY(), min.getZ(),
                            max.getX(), max.getY(), max.getZ())) {
                        return Refusal.NO_SITE;
                    }
                }
            } else {
                // The single-building query cannot test intersection, so any building found at a
                // probe refuses the site.
                TownsteadQueryResult<TownsteadBuildingView> here = TownsteadBridge.buildingAt(level, probe);
                if (here.isFailed()) {
                    return Refusal.UNANSWERABLE;
                }
                if (here.isAvailable()) {
                    return Refusal.NO_SITE;
                }
            }
        }
        return Refusal.NONE;
    }

    /** True for surfaces that pass as natural ground a player would not object to losing. */
    static boolean plainTerrain(BlockState state) {
        // Vanilla tags and blocks cover the base game, and the common tags cover other mods;
        // anything outside them is never treated as a floor to replace.
        return state.is(BlockTags.DIRT) || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(BlockTags.SAND) || state.is(BlockTags.TERRACOTTA) || state.is(BlockTags.NYLIUM)
                || state.is(BlockTags.SOUL_SPEED_BLOCKS) || state.is(Blocks.END_STONE) || state.is(Blocks.PACKED_MUD)
                || state.is(Blocks.MUD) || state.is(Blocks.CLAY) || state.is(Blocks.MYCELIUM) || state.is(Blocks.PODZOL)
                || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.CALCITE) || state.is(Blocks.DRIPSTONE_BLOCK)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.DIRT_PATH)
                // Modded naturals answer through the common cross-mod tags.
                || state.is(Tags.Blocks.STONES) || state.is(Tags.Blocks.COBBLESTONES)
                || state.is(Tags.Blocks.END_STONES) || state.is(Tags.Blocks.NETHERRACKS)
                || state.is(Tags.Blocks.SANDSTONE_BLOCKS);
    }

    // -------------------------------------------------------------------- build

    /**
     * Builds the jail. Every position is recorded before it is set, the build is one
     * unit that rolls back on any failure, and the finished {@link PermanentJail} is
     * stored as active last.
     */
    static Outcome build(ServerLevel level, PermanentJailStore store, int villageId,
                         BlockPos origin, Direction facing, String name) {
        // Journal every position with its current state and the state the build
        // will place there.
        List<Placement> plan = plan();
        // Each entry stores the position, its pre-build state and its intended state as NBT, so
        // the record can outlive this call and still drive a rollback.
        List<PermanentJail.Placement> journal = new ArrayList<>(plan.size());
        BlockPos min = null;
        BlockPos max = null;
        for (Placement placement : plan) {
            BlockPos pos = world(origin, facing, placement.x(), placement.y(), placement.z());
            BlockState target = stateFor(placement.role(), facing);
            journal.add(new PermanentJail.Placement(pos,
                    NbtUtils.writeBlockState(level.getBlockState(pos)),
                    NbtUtils.writeBlockState(target)));
            min = min == null ? pos : new BlockPos(Math.min(min.getX(), pos.getX()),
                    Math.min(min.getY(), pos.getY()), Math.min(min.getZ(), pos.getZ()));
            max = max == null ? pos : new BlockPos(Math.max(max.getX(), pos.getX()),
                    Math.max(max.getY(), pos.getY()), Math.max(max.getZ(), pos.getZ()));
        }

        // One slot per configured cell, at most the template's two: the bunk position and the cell
        // door position.
        List<PermanentJail.Slot> slots = new ArrayList<>();
        // Slot 0 is the left cell and slot 1 the right cell.
        int cells = cellsPerJail();
        // Each row holds the x and z of the slot's first position, then the x of its cell door.
        // The first position is the open cell square (x, 0, 3) in front of the foot of the bunk,
        // and the door sits at (x, 0, 2).
        int[][] cellAt = {{1, 3, 1}, {4, 3, 4}};
        for (int i = 0; i < cells && i < cellAt.length; i++) {
            slots.add(new PermanentJail.Slot(i,
                    world(origin, facing, cellAt[i][0], 0, cellAt[i][1]),
                    world(origin, facing, cellAt[i][2], 0, 2), true));
        }
        // The entrance is recorded as the square just outside the door, the same spot check
        // required to be safe to stand on.
        BlockPos entrance = world(origin, facing, WIDTH / 2, 0, -1);
        PermanentJail jail = new PermanentJail(
                UUID.randomUUID(), level.dimension().location(), villageId,
                PermanentJail.Origin.COMMISSIONED,
                min, max, entrance, slots, 0, PermanentJail.State.BUILDING,
                name.isEmpty() ? "jail" : name, level.getGameTime(), journal);
        // Stored as BUILDING before a single block is placed, so an interrupted
        // build can be recovered; a full store refuses the build.
        if (!store.put(jail)) {
            // The store refuses before any block is set, so a full store leaves the world
            // untouched.
            return new Outcome(null, Refusal.FULL);
        }

        // placed lists only positions actually set, in placement order, for the settle and notify
        // passes.
        List<BlockPos> placed = new ArrayList<>();
        try {
            for (Placement placement : plan) {
                // Upper door halves and bunk heads are skipped here, so they are never set twice.
                if (placement.role() == Role.ENTRANCE_UPPER || placement.role() == Role.CELL_DOOR_UPPER
                        || placement.role() == Role.BUNK_HEAD) {
                    continue; // placed with its lower half
                }
                BlockPos pos = world(origin, facing, placement.x(), placement.y(), placement.z());
                BlockState target = stateFor(placement.role(), facing);
                // UPDATE_CLIENTS alone sends no neighbour updates, so a half-built door or bunk
                // cannot react before its partner exists.
                level.setBlock(pos, target, Block.UPDATE_CLIENTS);
                placed.add(pos);
                // Each upper half goes in right after its lower half; in plan order it would
                // otherwise only come with the next layer.
                if (placement.role() == Role.ENTRANCE_LOWER || placement.role() == Role.CELL_DOOR_LOWER) {
                    Role upper = placement.role() == Role.ENTRANCE_LOWER ? Role.ENTRANCE_UPPER : Role.CELL_DOOR_UPPER;
                    level.setBlock(pos.above(), stateFor(upper, facing), Block.UPDATE_CLIENTS);
                    placed.add(pos.above());
                }
                if (placement.role() == Role.BUNK_FOOT) {
                    // pos.relative of the clockwise direction is template x + 1, the BUNK_HEAD
                    // cell in roleAt.
                    BlockPos head = pos.relative(facing.getClockWise());
                    level.setBlock(head, stateFor(Role.BUNK_HEAD, facing), Block.UPDATE_CLIENTS);
                    placed.add(head);
                }
            }
            // Let every placed block settle its shape against the neighbours it
            // actually met.
            for (BlockPos pos : placed) {
                // The shape is folded over all six neighbours, so bars and walls connect to what
                // now surrounds them.
                BlockState state = level.getBlockState(pos);
                BlockState settled = state;
                for (Direction direction : Direction.values()) {
                    BlockPos neighbour = pos.relative(direction);
                    settled = settled.updateShape(direction, level.getBlockState(neighbour),
                            level, pos, neighbour);
                }
                // A result of air, which vanilla door halves return when their partner looks
                // wrong, is never written, so settling cannot delete a placed block.
                if (settled != state && !settled.isAir()) {
                    level.setBlock(pos, settled, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
            // Verify what was written: a placement that did not hold rolls the
            // whole build back rather than store a jail with holes.
            for (PermanentJail.Placement entry : journal) {
                // The check compares blocks, not full states, so shape changes from settling still
                // pass; air positions are checked too.
                BlockState expected = NbtUtils.readBlockState(
                        level.holderLookup(Registries.BLOCK), entry.placed());
                if (level.getBlockState(entry.pos()).getBlock() != expected.getBlock()) {
                    throw new IllegalStateException("placement at " + entry.pos() + " did not hold");
                }
            }
            // The placements above skipped neighbour updates, so notify each placed block now.
            for (BlockPos pos : placed) {
                // Neighbour updates are sent only after verification, so nothing reacts to a build
                // that is about to be rolled back.
                level.blockUpdated(pos, level.getBlockState(pos).getBlock());
            }
        } catch (RuntimeException failed) {
            // Any runtime failure, including the verification throw, undoes the whole journal and
            // deletes the BUILDING record.
            McaCrime.LOGGER.warn("MCA: Crime could not finish a jail at {}; rolling it back", origin, failed);
            rollback(level, journal);
            store.remove(jail.id());
            return new Outcome(null, Refusal.FAILED);
        }

        // Only a build that passed verification reaches ACTIVE, and it is stored again in that
        // state.
        PermanentJail active = jail.withState(PermanentJail.State.ACTIVE);
        store.put(active);
        PermanentJails.ensureLocks(level, active);
        return new Outcome(active, Refusal.NONE);
    }

    /**
     * Restores recorded positions to the state they had before the build, newest
     * first, and returns how many were restored. Positions in unloaded chunks, or
     * whose block is no longer the one placed, are left alone.
     */
    static int rollback(ServerLevel level, List<PermanentJail.Placement> journal) {
        // The return value counts only positions that were actually restored.
        int restored = 0;
        // Walking backwards undoes the roof and upper layers before the floor beneath them.
        for (int i = journal.size() - 1; i >= 0; i--) {
            PermanentJail.Placement entry = journal.get(i);
            if (!level.isLoaded(entry.pos())) {
                continue;
            }
            BlockState placed = NbtUtils.readBlockState(
                    level.holderLookup(Registries.BLOCK), entry.placed());
            // The current block must still be what was placed; anything else was
            // changed by something other than the build and is left alone.
            BlockState current = level.getBlockState(entry.pos());
            // Only the Block is compared, so a placed block whose shape state changed is still
            // restored. A position never reached keeps its original block and is skipped, unless
            // original and target share a block.
            if (current.getBlock() != placed.getBlock()) {
                continue;
            }
            BlockState original = NbtUtils.readBlockState(
                    level.holderLookup(Registries.BLOCK), entry.original());
            // Unlike the build, restoration does notify neighbours, but it skips shape updates so
            // a door or bunk half is not broken before its own partner is restored.
            level.setBlock(entry.pos(), original,
                    Block.UPDATE_NEIGHBORS | Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            restored++;
        }
        return restored;
    }

    /**
     * Rolls back a construction that was interrupted while {@code BUILDING} and drops
     * it from the store - only once every recorded position is loaded.
     */
    static void recover(ServerLevel level, PermanentJailStore store, PermanentJail jail) {
        // Rolling back only part of the journal would leave a partial structure with no record, so
        // nothing is done until every position is loaded.
        for (PermanentJail.Placement entry : jail.journal()) {
            if (!level.isLoaded(entry.pos())) {
                return; // not every position is loaded yet; try again later
            }
        }
        // After a rollback the record is removed whatever the count, even when positions changed
        // since the build were left alone.
        int restored = rollback(level, jail.journal());
        store.remove(jail.id());
        McaCrime.LOGGER.info(
                "MCA: Crime rolled back an interrupted jail construction at {} ({} blocks restored)",
                jail.entrance(), restored);
    }

    /** How many permanent cells each commissioned jail builds. */
    static int cellsPerJail() {
        try {
            // The configured value is read on every build; it is not cached.
            return McaCrimeConfig.COMMON.permanentCellsPerJail.get();
        } catch (IllegalStateException notLoaded) {
            return 2; // unconfigured (tests, early boot): the default
        }
    }

    /**
     * The village an arbitrary position stands in, if any: the point test first,
     * then the nearest village within 64 blocks.
     */
    public static OptionalInt villageAt(ServerLevel level, BlockPos pos) {
        // A position that lies inside no village is mapped to the nearest village within 64
        // blocks, and an empty result comes only when neither check finds one.
        OptionalInt inside = McaHandles.villageAt(level, pos);
        return inside.isPresent() ? inside : McaHandles.nearestVillageId(level, pos, 64);
    }

    /** Where to centre a jail search for a village, falling back to the caller's position. */
    public static BlockPos centerOf(ServerLevel level, int villageId, BlockPos fallback) {
        // An unknown village id or a village with no centre both yield the fallback.
        Object village = McaHandles.village(level, villageId);
        Optional<BlockPos> center = village == null ? Optional.empty() : McaHandles.villageCenter(village);
        return center.orElse(fallback);
    }
}
