/* Plain stand-in for the host (Forge, older API), written from the mod's callers: packet targets (one player, everyone). */
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ModLoader;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> ModLoader.server == null ? List.of() : List.copyOf(ModLoader.server.getPlayerList().getPlayers()));

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(players.apply(input.get())); }

    public PacketTarget noArg() { return new PacketTarget(players.apply(null)); }

    /**
     * Here a target is only a list of players, while Forge's target holds a packet sender and a
     * direction.
     */
    public record PacketTarget(List<ServerPlayer> players) {}
}
