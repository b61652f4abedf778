/*
 * Places a knot entity bound to one block position, onto which tethers can be moved, and keeps it
 * only while that block passes the anchor checks. The static at and getOrCreate methods find or
 * spawn the knot for a position. A server-side interaction first moves the interacting holder's
 * tethers onto the knot through transferFrom; if none move, it releases everything anchored at the
 * position and removes the knot. Tether records live in CrimeWorldData and its TetherService index
 * rather than in the entity, so saving writes nothing and the spawn data carries only the block
 * position. The detaching flag is shared by the break handler and discardKnot, so whichever runs
 * first stops the other.
 */
package dev.selradex.mcacrime.entity;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.enforcement.RestraintHandlers;
import dev.selradex.mcacrime.restraint.RestraintAction;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.tether.TetherKind;
import dev.selradex.mcacrime.tether.TetherRecord;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

/**
 * Visible anchor knot that tethers can be transferred onto.
 */
public class ChainKnotEntity extends HangingEntity implements IEntityAdditionalSpawnData {
    /**
     * Half-size of the cube that at() searches around the block centre. For example, position (10,
     * 64, -3) gives a centre of (10.5, 64.5, -2.5) and a box from (9.5, 63.5, -3.5) to (11.5,
     * 65.5, -1.5).
     */
    private static final double SEARCH_RADIUS = 1.0D;
    /**
     * Vertical lift added to the point returned by m_7398_, so that point sits 0.375 above the
     * entity's interpolated position.
     */
    private static final double OFFSET_Y = 0.375D;
    /**
     * Set once by either the break handler or discardKnot. After that, both return early, so
     * tethers are not detached twice and the knot is not discarded twice.
     */
    private boolean detaching;

    public ChainKnotEntity(EntityType<? extends ChainKnotEntity> type, Level level) {
        super(type, level);
    }

    public ChainKnotEntity(Level level, BlockPos pos) {
        super(CrimeEntities.CHAIN_KNOT.get(), level, pos);
        // Centres the entity in the block (+0.5 on each axis), the same centre that at() searches
        // around.
        this.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
    }

    @Override
    protected void m_7087_() {
        // Recomputes the centre from the stored block position f_31698_ rather than from any
        // facing, because knots have none. readSpawnData relies on this after it replaces the
        // position on the client.
        this.m_20343_(this.f_31698_.m_123341_() + 0.5D, this.f_31698_.m_123342_() + 0.5D, this.f_31698_.m_123343_() + 0.5D);
        // The box is centred horizontally on the block centre and rises from it by the type's
        // height, using half of one type dimension for each side.
        double halfWidth = this.m_6095_().m_20678_() / 2.0D;
        double height = this.m_6095_().m_20679_();
        this.m_20011_(new AABB(this.m_20185_() - halfWidth, this.m_20186_(), this.m_20189_() - halfWidth, this.m_20185_() + halfWidth, this.m_20186_() + height, this.m_20189_() + halfWidth));
    }

    @Override
    public void m_6022_(Direction facingDirection) {
        // Chain knots have no facing / no variants.
    }

    @Override
    public int m_7076_() {
        return 9;
    }

    @Override
    public int m_7068_() {
        return 9;
    }

    @Override
    public boolean m_6783_(double distance) {
        // 32-block client render range squared.
        return distance < 1024.0D;
    }

    @Override
    public Vec3 m_7398_(float partialTicks) {
        return this.m_20318_(partialTicks).m_82520_(0.0D, OFFSET_Y, 0.0D);
    }

    public boolean onSupportingBlock() {
        try {
            // Reads the block at the anchor position. Blocks in either of the two tags are allowed
            // by the fence setting, and the single matched block is allowed by the tripwire-hook
            // setting. Any other block returns false, so the knot does not survive.
            BlockState state = this.m_9236_().m_8055_(this.f_31698_);
            if (state.m_204336_(BlockTags.f_13039_) || state.m_204336_(BlockTags.f_13032_)) {
                return allowFenceAnchors();
            }
            if (state.m_60713_(Blocks.f_50266_)) {
                return allowTripwireHookAnchors();
            }
            return false;
        } catch (RuntimeException unloaded) {
            // Any RuntimeException from the lookup counts as supported, so the knot is kept rather
            // than dropped when the block cannot be read.
            return true;
        }
    }

    @Override
    public boolean m_7088_() {
        // Survival is decided only by the block and config checks; nothing about the tethers it
        // holds is considered.
        return this.onSupportingBlock();
    }

    private static boolean allowFenceAnchors() {
        try {
            return McaCrimeConfig.COMMON.allowFenceAnchors.get();
        } catch (IllegalStateException | NullPointerException notLoaded) {
            // If the config value cannot be read, the anchor type is allowed.
            return true;
        }
    }

    private static boolean allowTripwireHookAnchors() {
        try {
            return McaCrimeConfig.COMMON.allowTripwireHookAnchors.get();
        } catch (IllegalStateException | NullPointerException notLoaded) {
            // Same fallback as the fence setting: an unreadable config value allows the anchor.
            return true;
        }
    }

    @Nullable
    public static ChainKnotEntity at(@Nullable Level level, @Nullable BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        List<ChainKnotEntity> found = level.m_45976_(ChainKnotEntity.class, new AABB(x - SEARCH_RADIUS, y - SEARCH_RADIUS, z - SEARCH_RADIUS, x + SEARCH_RADIUS, y + SEARCH_RADIUS, z + SEARCH_RADIUS));
        for (ChainKnotEntity knot : found) {
            // The search box can reach knots on neighbouring blocks, so only the one whose stored
            // block position equals pos is returned.
            if (knot.m_31748_().equals(pos)) {
                return knot;
            }
        }
        return null;
    }

    @Nullable
    public static ChainKnotEntity getOrCreate(@Nullable Level level, @Nullable BlockPos pos) {
        // at() already returns null for a null level or position, so the repeated null check below
        // separates that case from "no knot yet" before constructing one.
        ChainKnotEntity existing = at(level, pos);
        if (existing != null) {
            return existing;
        }
        if (level == null || pos == null) {
            return null;
        }
        ChainKnotEntity knot = new ChainKnotEntity(level, pos);
        // A knot on a block that fails the anchor checks is never added to the level, and the
        // caller gets null.
        if (!knot.m_7088_()) {
            return null;
        }
        level.m_7967_(knot);
        // Plays the attach sound when the knot is newly spawned.
        knot.m_7084_();
        return knot;
    }

    @Override
    public InteractionResult m_6096_(Player interactor, InteractionHand hand) {
        // On the client the method reports success and does no work; all tether changes happen on
        // the server.
        if (this.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        CrimeWorldData data = TetherService.data(this.m_9236_());
        if (data == null) {
            return InteractionResult.PASS;
        }

        // A server player whom RestraintHandlers forbids from interacting with entities gets PASS,
        // so neither the transfer nor the release below runs.
        if (interactor instanceof ServerPlayer actor
                && !RestraintHandlers.permits(actor, RestraintAction.INTERACT_ENTITY)) {
            return InteractionResult.PASS;
        }

        // The transfer is tried first, so a holder who clicks while leading tethers places them
        // here. Only when nothing moves does the click release what is already anchored.
        int transferred = transferFrom(data, interactor);
        if (transferred > 0) {
            this.m_5496_(SoundEvents.f_11745_, 1.0F, 1.0F);
            return InteractionResult.CONSUME;
        }
        // Releases every tether anchored at this block in this dimension. The knot is discarded
        // only if at least one was released.
        int released = TetherService.detachAtAnchor(this.m_9236_().m_7654_(), this.m_9236_().m_46472_().m_135782_(), this.f_31698_, TetherService.DetachReason.RELEASED);
        if (released > 0) {
            this.m_5496_(SoundEvents.f_11794_, 1.0F, 1.0F);
            this.discardKnot();
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Moves the holder's non-escort tethers onto this knot; returns how many were moved. */
    public int transferFrom(CrimeWorldData data, @Nullable Entity holder) {
        if (holder == null) {
            return 0;
        }
        // The list comes from the index, while removal below goes through both the data and the
        // index. Each step keeps the two in agreement.
        List<TetherRecord> held = TetherService.index(data).forHolder(holder.m_20148_());
        int moved = 0;
        for (TetherRecord tether : held) {
            if (tether.kind() == TetherKind.ESCORT) {
                continue;
            }
            Entity subject = TetherService.find(this.m_9236_().m_7654_(), tether.subject());
            if (subject == null) {
                continue;
            }
            // The owner and return flag are read before the record is removed, so they can be
            // carried onto the new anchor tether.
            UUID owner = tether.chainOwner();
            boolean owed = tether.returnOnRelease();
            // Any refusal other than NONE leaves the tether on its holder untouched.
            if (TetherService.evaluateAnchorTransfer(data, subject, this, holder.m_20148_()) != TetherService.Refusal.NONE) {
                continue;
            }
            // If the record is already gone from the data, it is skipped rather than attached
            // twice.
            if (!data.removeTether(tether.id())) {
                continue;
            }
            TetherService.index(data).remove(tether.id());
            if (TetherService.attachToAnchor(data, subject, this, this.f_31698_, holder.m_20148_(), owner, owed).isPresent()) {
                moved++;
            } else {
                // When attaching fails, the original record is restored to both the data and the
                // index, so a failed move loses no tether.
                data.putTether(tether);
                TetherService.index(data).put(tether);
            }
        }
        return moved;
    }

    /** Whether this knot is anchoring anything. */
    public boolean holdingAnything() {
        CrimeWorldData data = TetherService.data(this.m_9236_());
        // Returns false when the level has no tether data.
        return data != null && TetherService.anchored(data, this.m_9236_().m_46472_().m_135782_(), this.f_31698_);
    }

    @Override
    public void m_5553_(@Nullable Entity breaker) {
        if (this.detaching) {
            return;
        }
        this.detaching = true;
        // Breaking detaches with reason HOLDER_LOST, unlike the RELEASED reason used by a player
        // click. It does not call discardKnot, whose detaching check would now return early.
        TetherService.detachAtAnchor(this.m_9236_().m_7654_(), this.m_9236_().m_46472_().m_135782_(), this.f_31698_, TetherService.DetachReason.HOLDER_LOST);
        this.m_5496_(SoundEvents.f_11794_, 1.0F, 1.0F);
    }

    public void discardKnot() {
        if (this.detaching) {
            return;
        }
        this.detaching = true;
        this.m_146870_();
    }

    @Override
    public void m_7084_() {
        this.m_5496_(SoundEvents.f_11745_, 1.0F, 1.0F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage is always refused, so the knot cannot be harmed.
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // No per-entity data — the tether store owns the links.
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // Only the block position is sent; the client rebuilds its position and box from it in
        // readSpawnData.
        buf.m_130064_(this.f_31698_);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        this.f_31698_ = buf.m_130135_();
        this.m_7087_();
    }

    @Override
    public ItemStack m_142340_() {
        return new ItemStack(Items.f_42026_);
    }
}
