/*
 * The server side of physical restraints. restrainable says which bodies can be bound at all
 * (players and villager-shaped mobs); a hostile mob may be handled by a device only once bound.
 * Restraints go on from a snare's payload or from a system action (a kidnapper's tape), each through
 * ApplicationTransaction, and come off by custody: releasing a custody removes every restraint
 * stamped with its id. By hand, a player's Use on a held target (in custody, restrained or in a
 * device) with a restraint puts it on the first free slot it fits, the applier holding the target;
 * Use with the fitting key, a lockpick (locked restraints) or a cutter takes the first restraint
 * it opens off and drops it, and the last bond off an unlawfully held captive frees them. The worn
 * state lives in the crime world data's restraint store.
 */
package dev.selradex.mcacrime.restraint;

import dev.selradex.mcacrime.captivity.CustodyRecord;
import dev.selradex.mcacrime.captivity.CustodyReleaseReason;
import dev.selradex.mcacrime.captivity.CustodyService;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.guard.GuardAuthority;
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.item.creative.BindBreakerItem;
import dev.selradex.mcacrime.item.creative.CreativeRestraintCutter;
import dev.selradex.mcacrime.item.restraint.RestraintKeyItem;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Server API for physical restraints. */
public final class RestraintService {

    private RestraintService() {
    }

    /** Whether the entity has a body restraints fit: a living player or villager-shaped mob. */
    public static boolean restrainable(LivingEntity entity) {
        return entity.isAlive()
                && (entity instanceof Player || entity instanceof AbstractVillager || entity instanceof ZombieVillager);
    }

    /** A hostile mob may be handled only while it is bound; anything else always may. */
    public static boolean hostileTargetPermitted(LivingEntity entity) {
        if (entity.getType().getCategory() != MobCategory.MONSTER) {
            return true;
        }
        PhysicalRestraintState state = state(entity);
        return state != null && state.restrained();
    }

    public static RigProfile rig(LivingEntity entity) {
        return restrainable(entity) ? RigProfile.HUMANOID : RigProfile.NONE;
    }

    @Nullable
    public static PhysicalRestraintState state(LivingEntity entity) {
        return entity.level() instanceof ServerLevel level
                ? CrimeWorldData.get(level.getServer()).physicalRestraint(entity.getUUID())
                : null;
    }

    /** A sprung snare binds the subject with its payload, in the slot the snare chose. */
    public static ApplicationTransaction.Result applyFromTrap(ServerLevel level, BlockPos trap, LivingEntity subject,
            ItemStack payload, RestraintSlot slot, UUID armedBy, boolean lawful) {
        RestraintDefinition definition = CrimeItems.familyFor(payload)
                .flatMap(family -> RestraintDefinitions.of(family, slot)).orElse(null);
        if (definition == null) {
            return ApplicationTransaction.Result.REFUSED;
        }
        AppliedRestraint restraint = new AppliedRestraint(definition.id(),
                lawful ? AppliedRestraint.ApplicationContext.LAWFUL : AppliedRestraint.ApplicationContext.UNLAWFUL, null);
        return ApplicationTransaction.apply(CrimeWorldData.get(level.getServer()), subject, definition, restraint);
    }

    /** A restraint put on by the game itself (no item), optionally bound to a custody. */
    public static ApplicationTransaction.Result applySystemIssued(LivingEntity subject, ResourceLocation definitionId,
            RestraintSlot slot, AppliedRestraint.ApplicationContext context, @Nullable UUID custodyId) {
        RestraintDefinition definition = RestraintDefinitions.byId(definitionId).orElse(null);
        if (definition == null || definition.slot() != slot || !(subject.level() instanceof ServerLevel level)) {
            return ApplicationTransaction.Result.REFUSED;
        }
        return ApplicationTransaction.apply(CrimeWorldData.get(level.getServer()), subject, definition,
                new AppliedRestraint(definitionId, context, custodyId));
    }

    /** Takes off every restraint the subject wears under that custody; returns how many came off. */
    public static int releaseFor(MinecraftServer server, UUID subject, UUID custodyId) {
        CrimeWorldData data = CrimeWorldData.get(server);
        PhysicalRestraintState state = data.physicalRestraint(subject);
        if (state == null) {
            return 0;
        }
        PhysicalRestraintState next = state;
        for (RestraintSlot slot : RestraintSlot.values()) {
            if (state.slot(slot).filter(worn -> custodyId.equals(worn.custodyId())).isPresent()) {
                next = next.without(slot);
            }
        }
        int removed = state.worn().size() - next.worn().size();
        return removed > 0 && data.store(RestraintStore.class).put(next) ? removed : 0;
    }

    /** Stamps the subject's custody on each restraint it wears with none, so they come off when that custody ends. */
    public static void bindToCustody(MinecraftServer server, UUID subject) {
        CrimeWorldData data = CrimeWorldData.get(server);
        CustodyRecord custody = data.getCustody(subject);
        PhysicalRestraintState state = data.physicalRestraint(subject);
        if (custody == null || state == null) {
            return;
        }
        PhysicalRestraintState next = state;
        for (Map.Entry<RestraintSlot, AppliedRestraint> worn : state.worn().entrySet()) {
            if (worn.getValue().custodyId() == null) {
                next = next.with(worn.getKey(), new AppliedRestraint(worn.getValue().definitionId(),
                        worn.getValue().context(), custody.getCustodyId()));
            }
        }
        if (next != state) {
            data.store(RestraintStore.class).put(next);
        }
    }

    /**
     * A player's Use on an entity: with a restraint it goes on, with a key, lockpick or cutter one
     * comes off. False when the held item is none of these, or there is nothing on the target to open.
     */
    public static boolean useOn(ServerPlayer actor, LivingEntity target, InteractionHand hand) {
        ItemStack held = actor.getItemInHand(hand);
        RestraintFamily family = CrimeItems.familyFor(held).orElse(null);
        CrimeWorldData data = CrimeWorldData.get(actor.getServer());
        PhysicalRestraintState state = data.physicalRestraint(target.getUUID());
        if (family != null && restrainable(target)) {
            boolean helpless = data.isCaptive(target.getUUID()) || state != null && state.restrained()
                    || DetentionService.forSubject(data, target.getUUID()).isPresent();
            boolean lawful = GuardAuthority.mayDetain(actor, target);
            for (RestraintSlot slot : RestraintSlot.values()) {
                RestraintDefinition definition = RestraintDefinitions.of(family, slot).orElse(null);
                if (helpless && definition != null && ApplicationTransaction.apply(data, target, definition,
                        new AppliedRestraint(definition.id(), lawful ? AppliedRestraint.ApplicationContext.LAWFUL
                                : AppliedRestraint.ApplicationContext.UNLAWFUL, null)).applied()) {
                    actor.sendSystemMessage(Component.translatable("mcacrime.restraint.put_on", held.getHoverName(),
                            target.getDisplayName()));
                    held.shrink(1);
                    CustodyTransitionService.onBound(actor, target, lawful);
                    return true;
                }
            }
            actor.displayClientMessage(Component.translatable("mcacrime.guide.restraints.step1.refused",
                    Component.keybind("key.use"), Component.keybind("key.mcacrime.self_panel")), true);
            return true;
        }
        RestraintFamily key = RestraintKeyItem.opensFamily(held.getItem());
        boolean pick = held.is(CrimeItems.LOCKPICK.get());
        boolean cutter = held.getItem() instanceof CreativeRestraintCutter || held.getItem() instanceof BindBreakerItem;
        if (state == null || key == null && !pick && !cutter) {
            return false;
        }
        for (RestraintSlot slot : RestraintSlot.values()) {
            RestraintFamily worn = state.slot(slot).flatMap(AppliedRestraint::definition)
                    .map(RestraintDefinition::family).orElse(null);
            if (worn != null && (cutter || worn == key
                    || pick && (worn == RestraintFamily.HANDCUFFS || worn == RestraintFamily.SHACKLES))) {
                takeOff(actor, target, data, state.without(slot), worn);
                return true;
            }
        }
        actor.displayClientMessage(Component.translatable("mcacrime.guide.restraints.step2.refused",
                Component.keybind("key.use")), true);
        return true;
    }

    /** Stores the state with one restraint gone and drops it; an unlawful custody ends with the last bond. */
    private static void takeOff(ServerPlayer actor, LivingEntity target, CrimeWorldData data,
            PhysicalRestraintState next, RestraintFamily family) {
        if (!data.store(RestraintStore.class).put(next)) {
            return;
        }
        ItemStack dropped = new ItemStack(switch (family) {
            case HANDCUFFS -> CrimeItems.RESTRAINT_LOCKED_CUFFS.get();
            case SHACKLES -> CrimeItems.RESTRAINT_CUFFS.get();
            case TAPE -> CrimeItems.DUCK_TAPE.get();
            case BUNDLE -> Items.BUNDLE;
        });
        actor.sendSystemMessage(Component.translatable("mcacrime.restraint.taken_off", dropped.getHoverName(),
                target.getDisplayName()));
        Containers.dropItemStack(target.level(), target.getX(), target.getY(), target.getZ(), dropped);
        CustodyRecord custody = data.getCustody(target.getUUID());
        if (!next.restrained() && custody != null && !custody.isLawful()) {
            UUID captor = custody.getOwner() == null ? null : custody.getOwner().holder();
            CustodyService.release(actor.getServer(), target.getUUID(), actor.getUUID().equals(captor)
                    ? CustodyReleaseReason.RELEASED_BY_CAPTOR : CustodyReleaseReason.RESCUED);
            GuardService.onRescued(actor, target.getUUID(), captor);
        }
    }

    /** Takes off whatever sits in a slot the subject's body no longer takes. */
    static void refit(LivingEntity subject) {
        PhysicalRestraintState state = state(subject);
        if (state == null || !(subject.level() instanceof ServerLevel level)) {
            return;
        }
        RigProfile rig = rig(subject);
        PhysicalRestraintState next = state;
        for (RestraintSlot slot : state.worn().keySet()) {
            if (!rig.supports(slot)) {
                next = next.without(slot);
            }
        }
        if (next != state) {
            CrimeWorldData.get(level.getServer()).store(RestraintStore.class).put(next);
        }
    }
}
