/*
 * Block entity that holds at most one sleeper UUID, saves it under the Sleeper key, and sends its
 * saved tag to clients. release resolves the stored UUID through server.m_6846_() and hands the
 * result to BunkRespawnPolicy. It then clears the sleeper no matter what the policy returned.
 */
package dev.selradex.mcacrime.block.entity;

import dev.selradex.mcacrime.detention.BunkRespawnPolicy;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BunkBlockEntity extends BlockEntity {
    private static final String TAG_SLEEPER = "Sleeper";
    @Nullable private UUID sleeper;

    public BunkBlockEntity(BlockPos pos, BlockState state) {
        super(CrimeBlockEntities.BUNK.get(), pos, state);
    }

    public void setSleeper(@Nullable UUID sleeper) {
        this.sleeper = sleeper;
        // Every assignment, including clearing with null, is followed by m_6596_().
        this.m_6596_();
    }

    public Optional<UUID> sleeper() {
        return Optional.ofNullable(sleeper);
    }

    public boolean release(@Nullable MinecraftServer server) {
        // Returns false and leaves the sleeper untouched when no sleeper is stored or no server is
        // given.
        if (sleeper == null || server == null) return false;
        ServerPlayer player = server.m_6846_().m_11259_(sleeper);
        boolean ok = BunkRespawnPolicy.release(player);
        // The sleeper is cleared even when BunkRespawnPolicy.release returns false, so a failed
        // release cannot be retried from this entity.
        setSleeper(null);
        return ok;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // When there is no sleeper, no key is written, and loading then reads the sleeper back as
        // null.
        if (sleeper != null) tag.m_128362_(TAG_SLEEPER, sleeper);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.sleeper = tag != null && tag.m_128403_(TAG_SLEEPER) ? tag.m_128342_(TAG_SLEEPER) : null;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The client receives the same tag that m_187482_ builds, so the Sleeper key travels with
        // it.
        return this.m_187482_();
    }
}
