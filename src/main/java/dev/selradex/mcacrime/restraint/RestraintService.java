/*
 * The server side of physical restraints. restrainable says which bodies can be bound at all
 * (players and villager-shaped mobs); a hostile mob may be handled by a device only once bound.
 * Restraints go on from a snare's payload or from a system action (a kidnapper's tape), each through
 * ApplicationTransaction, and come off by custody: releasing a custody removes every restraint
 * stamped with its id. The worn state lives in the crime world data's restraint store.
 */
package dev.selradex.mcacrime.restraint;

import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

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
