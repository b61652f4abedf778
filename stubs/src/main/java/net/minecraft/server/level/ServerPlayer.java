/* Plain stand-in for the host, written from the mod's callers: a connected player with a permission level, its server and its own command source. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Host-internal operator level (0 = none, 4 = full), read by hasPermissions and the player's command source. */
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ServerLevel m_284548_() { return serverLevel(); }
    public void m_213846_(Component message) { sendSystemMessage(message); }
    /** A sound for this player only; not heard in the stand-in. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** Moves the player, into another level if need be, and sets its facing. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayerImmediately(this);
            level.addFreshEntity(this);
        }
        teleportTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    /** The command source for commands this player runs. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), position(), this, permissionLevel, getGameProfile().getName());
    }
}
