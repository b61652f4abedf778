/* Plain stand-in for the host, written from the mod's callers: the players online on the server. */
package net.minecraft.server.players;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11259_(UUID id) { return getPlayer(id); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Host-internal: a player joins; it is remembered in the profile cache and put into its level. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.serverLevel().addFreshEntity(player);
    }

    /** Host-internal: a player leaves and is taken out of its level. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player);
    }
}
