/* Plain stand-in for the host (Minecraft), written from the mod's callers: the level and block position a menu works at. */
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
        @Override public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f) { return Optional.empty(); }
    };

    <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f);

    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f) { return Optional.ofNullable(f.apply(level, pos)); }
        };
    }
}
