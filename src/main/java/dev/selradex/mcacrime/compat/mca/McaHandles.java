/*
 * Village-level soft bridge to the MCA villager mod. The village manager, village and building
 * classes are looked up by name once and their members are called reflectively, so villages travel
 * through the mod as opaque Objects. When MCA is not installed, or a member cannot be called, every
 * answer is empty: no villages, no village at a position, no name, no buildings.
 */
package dev.selradex.mcacrime.compat.mca;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * MCA's villages: the list of a level, their centre, population, buildings and residents, and which
 * village holds a position.
 */
public final class McaHandles {

    /** MCA's per-level village registry. */
    private static final String MANAGER_CLASS = "net.conczin.mca.server.world.data.VillageManager";

    @Nullable private static final Method MANAGER = staticMethod(MANAGER_CLASS, "get", ServerLevel.class);

    private McaHandles() {
    }

    /** One building of a village, with its inclusive box. */
    public record BuildingView(@Nullable String type, BlockPos min, BlockPos max) {
        public boolean contains(BlockPos pos) {
            return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }
    }

    /** Whether MCA's village registry can be reached at all. */
    public static boolean available() {
        return MANAGER != null;
    }

    /** Whether villages, their centres and their buildings can be read. */
    public static boolean villageGeometryAvailable() {
        return available();
    }

    public static List<Object> villagesIn(ServerLevel level) {
        Object manager = MANAGER == null ? null : invoke(MANAGER, null, level);
        return manager == null || !(call(manager, "getVillages") instanceof Iterable<?> villages)
                ? List.of() : copy(villages);
    }

    @Nullable
    public static Object village(ServerLevel level, int villageId) {
        for (Object village : villagesIn(level)) {
            if (villageIdOf(village) == villageId) {
                return village;
            }
        }
        return null;
    }

    /** A settlement MCA counts as a village, not a lone house. */
    public static boolean isRealVillage(Object village) {
        return Boolean.TRUE.equals(call(village, "isVillage"));
    }

    public static int villagePopulation(Object village) {
        return call(village, "getPopulation") instanceof Integer population ? population : 0;
    }

    /** The village's id, or -1 when it cannot be read. */
    public static int villageIdOf(Object village) {
        return call(village, "getId") instanceof Integer id ? id : -1;
    }

    public static Optional<BlockPos> villageCenter(Object village) {
        return call(village, "getCenter") instanceof BlockPos center ? Optional.of(center) : Optional.empty();
    }

    public static Optional<String> villageName(ServerLevel level, int villageId) {
        Object village = village(level, villageId);
        return village != null && call(village, "getName") instanceof String name ? Optional.of(name) : Optional.empty();
    }

    public static List<BuildingView> villageBuildings(Object village) {
        List<BuildingView> out = new ArrayList<>();
        if (call(village, "getBuildings") instanceof Iterable<?> buildings) {
            for (Object building : buildings) {
                if (call(building, "getPos0") instanceof BlockPos a && call(building, "getPos1") instanceof BlockPos b) {
                    out.add(new BuildingView(call(building, "getType") instanceof String type ? type : null,
                            new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                            new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()))));
                }
            }
        }
        return out;
    }

    /** The loaded residents of a village, as entities. */
    public static List<Object> villageResidents(Object village, ServerLevel level) {
        return call(village, "getResidents", level) instanceof Iterable<?> residents ? copy(residents) : List.of();
    }

    /** The village whose border holds {@code pos}. */
    public static OptionalInt villageAt(ServerLevel level, BlockPos pos) {
        for (Object village : villagesIn(level)) {
            if (Boolean.TRUE.equals(call(village, "isWithinBorder", pos))) {
                int id = villageIdOf(village);
                if (id >= 0) {
                    return OptionalInt.of(id);
                }
            }
        }
        return OptionalInt.empty();
    }

    /**
     * The village holding {@code pos}, or else the one whose centre is nearest, within
     * {@code radius} blocks; a radius of 0 finds only the village the position is in.
     */
    public static OptionalInt nearestVillageId(ServerLevel level, BlockPos pos, int radius) {
        OptionalInt best = villageAt(level, pos);
        if (best.isPresent()) {
            return best;
        }
        double bestDistance = (double) radius * radius;
        for (Object village : villagesIn(level)) {
            BlockPos center = villageCenter(village).orElse(null);
            int id = villageIdOf(village);
            if (center != null && id >= 0 && center.distSqr(pos) <= bestDistance) {
                bestDistance = center.distSqr(pos);
                best = OptionalInt.of(id);
            }
        }
        return best;
    }

    private static List<Object> copy(Iterable<?> values) {
        List<Object> out = new ArrayList<>();
        values.forEach(out::add);
        return out;
    }

    /** A public member of {@code target} by name, called with the given arguments; null on any failure. */
    @Nullable
    private static Object call(@Nullable Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return invoke(method, target, args);
            }
        }
        return null;
    }

    @Nullable
    private static Object invoke(Method method, @Nullable Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    @Nullable
    private static Method staticMethod(String owner, String name, Class<?>... parameters) {
        try {
            return Class.forName(owner).getMethod(name, parameters);
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError absent) {
            return null;
        }
    }
}
