/* Plain stand-in for the host (Minecraft), written from the mod's callers: the parameters a block's drops are computed from (level, origin, state, ...). */
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    /**
     * This LootParams holds nothing and is never built here, unlike Minecraft's, which
     * Builder.create makes against a parameter set.
     */
    private LootParams() {}

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public ServerLevel getLevel() { return level; }
        public <T> Builder withParameter(LootContextParam<T> param, T value) { params.put(param, value); return this; }
        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(LootContextParam<T> param) { return (T) params.get(param); }
        public <T> T getParameter(LootContextParam<T> param) {
            T v = getOptionalParameter(param);
            if (v == null) throw new NoSuchElementException(param.getName().toString());
            return v;
        }
    }
}
