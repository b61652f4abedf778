/*
 * Tethers from a holder to a subject, kept in the tether store of the crime world data. A person
 * leads a subject they took into custody, a villager kidnapper escorts its captive, and a lead can
 * be tied to a chain knot. Every half second a subject farther from its holder (or knot) than the
 * chain length is drawn back - a mob walks, anyone else is pulled - and a tether stretched past the
 * overextension length breaks. A tether whose holder is not loaded waits, suspended. Detaching a
 * tether whose chain is owed back on release returns the chain to its owner.
 */
package dev.selradex.mcacrime.tether;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.entity.ChainKnotEntity;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.util.CrimeDebug;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Tethers: lookup, leading, escort, anchoring and detaching. */
public final class TetherService {

    /** Why a tether came off. */
    public enum DetachReason {
        RELEASED,
        HOLDER_LOST,
        OVEREXTENDED,
        ADMINISTRATIVE
    }

    /** Why a tether may not move onto a knot; NONE when it may. */
    public enum Refusal {
        NONE,
        TOO_FAR
    }

    private TetherService() {
    }

    @Nullable
    public static CrimeWorldData data(Level level) {
        return level instanceof ServerLevel server ? CrimeWorldData.get(server.getServer()) : null;
    }

    public static TetherStore index(CrimeWorldData data) {
        return data.store(TetherStore.class);
    }

    public static Collection<TetherRecord> forSubject(CrimeWorldData data, UUID subject) {
        return index(data).forSubject(subject);
    }

    /** The entity with this id in any loaded level. */
    @Nullable
    public static Entity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /** A person leads a subject; a subject already led by them is not led twice. */
    public static Optional<TetherRecord> lead(CrimeWorldData data, ServerPlayer holder, LivingEntity subject) {
        return tie(data, holder.getUUID(), subject, TetherKind.LEAD, holder.getUUID());
    }

    /** A villager captor walks its captive. */
    public static Optional<TetherRecord> escort(Mob captor, LivingEntity captive) {
        CrimeWorldData data = data(captor.level());
        return data == null ? Optional.empty() : tie(data, captor.getUUID(), captive, TetherKind.ESCORT, null);
    }

    private static Optional<TetherRecord> tie(CrimeWorldData data, UUID holder, LivingEntity subject, TetherKind kind,
            @Nullable UUID chainOwner) {
        if (forSubject(data, subject.getUUID()).stream().anyMatch(tether -> tether.holder().equals(holder))) {
            return Optional.empty();
        }
        TetherRecord tether = new TetherRecord(UUID.randomUUID(), subject.getUUID(), holder, kind, chainOwner,
                false, false, null, null);
        return index(data).put(tether) ? Optional.of(tether) : Optional.empty();
    }

    public static void endEscort(MinecraftServer server, UUID subject, DetachReason reason) {
        detachSubject(server, subject, tether -> tether.kind() == TetherKind.ESCORT, reason);
    }

    /** Detaches the subject's tethers that match; returns how many came off. */
    public static int detachSubject(MinecraftServer server, UUID subject, Predicate<TetherRecord> which,
            DetachReason reason) {
        CrimeWorldData data = CrimeWorldData.get(server);
        return detach(server, data, forSubject(data, subject).stream().filter(which).toList(), reason);
    }

    public static int detachAtAnchor(MinecraftServer server, ResourceLocation dimension, BlockPos anchor,
            DetachReason reason) {
        CrimeWorldData data = CrimeWorldData.get(server);
        return detach(server, data, index(data).all().stream().filter(tether -> at(tether, dimension, anchor)).toList(),
                reason);
    }

    private static int detach(MinecraftServer server, CrimeWorldData data, Collection<TetherRecord> tethers,
            DetachReason reason) {
        int detached = 0;
        for (TetherRecord tether : tethers) {
            if (!index(data).remove(tether.id())) {
                continue;
            }
            detached++;
            ServerPlayer owner = tether.chainOwner() == null ? null
                    : server.getPlayerList().getPlayer(tether.chainOwner());
            if (reason == DetachReason.RELEASED && tether.returnOnRelease() && owner != null) {
                ItemStack chain = new ItemStack(Items.CHAIN);
                if (!owner.getInventory().add(chain)) {
                    owner.drop(chain, false);
                }
            }
            CrimeDebug.crime("tether {} on {} detached: {}", tether.id(), tether.subject(), reason);
        }
        return detached;
    }

    public static boolean anchored(CrimeWorldData data, ResourceLocation dimension, BlockPos anchor) {
        return index(data).all().stream().anyMatch(tether -> at(tether, dimension, anchor));
    }

    private static boolean at(TetherRecord tether, ResourceLocation dimension, BlockPos anchor) {
        return anchor.equals(tether.anchor()) && dimension.equals(tether.dimension());
    }

    /** A lead may move onto a knot within the chain length of its subject. */
    public static Refusal evaluateAnchorTransfer(CrimeWorldData data, Entity subject, ChainKnotEntity knot, UUID holder) {
        double reach = McaCrimeConfig.COMMON.maxChainLength.get();
        return subject.level() != knot.level() || subject.distanceToSqr(knot) > reach * reach
                ? Refusal.TOO_FAR : Refusal.NONE;
    }

    /** Ties the subject to the knot at {@code anchor}; the knot becomes the tether's holder. */
    public static Optional<TetherRecord> attachToAnchor(CrimeWorldData data, Entity subject, ChainKnotEntity knot,
            BlockPos anchor, UUID holder, @Nullable UUID chainOwner, boolean returnOnRelease) {
        TetherRecord tether = new TetherRecord(UUID.randomUUID(), subject.getUUID(), knot.getUUID(), TetherKind.ANCHOR,
                chainOwner, returnOnRelease, false, knot.level().dimension().location(), anchor.immutable());
        if (!index(data).put(tether)) {
            return Optional.empty();
        }
        CrimeDebug.crime("tether on {} moved from {} to the knot at {}", subject.getUUID(), holder, anchor);
        return Optional.of(tether);
    }

    /** Every half second: draws led subjects back, breaks overstretched tethers, suspends orphaned ones. */
    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % 10 != 0) {
            return;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        double reach = McaCrimeConfig.COMMON.maxChainLength.get();
        double limit = McaCrimeConfig.COMMON.overextensionLength.get();
        for (TetherRecord tether : index(data).all()) {
            Entity subject = find(server, tether.subject());
            Vec3 to = subject == null ? null : pullPoint(server, tether, subject);
            if ((to == null) != tether.suspended()) {
                index(data).put(tether.withSuspended(to == null));
            }
            if (to == null) {
                continue;
            }
            double distance = Math.sqrt(subject.distanceToSqr(to));
            if (distance > limit) {
                detach(server, data, List.of(tether), DetachReason.OVEREXTENDED);
            } else if (distance > reach) {
                pull(subject, to, reach);
            }
        }
    }

    /** Where the tether draws its subject, or null while the holder is not in the subject's level. */
    @Nullable
    private static Vec3 pullPoint(MinecraftServer server, TetherRecord tether, Entity subject) {
        if (tether.anchor() != null) {
            return subject.level().dimension().location().equals(tether.dimension())
                    ? Vec3.atCenterOf(tether.anchor()) : null;
        }
        Entity holder = find(server, tether.holder());
        return holder != null && holder.level() == subject.level() ? holder.position() : null;
    }

    private static void pull(Entity subject, Vec3 to, double reach) {
        if (subject instanceof Mob mob) {
            mob.getNavigation().moveTo(to.x, to.y, to.z, 1.0D);
            return;
        }
        Vec3 back = subject.position().subtract(to).normalize().scale(reach);
        subject.teleportTo(to.x + back.x, subject.getY(), to.z + back.z);
    }
}
