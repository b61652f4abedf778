/*
 * Which physical actions a restrained player may still take: bound arms stop working with the
 * hands (mining, items, attacks, interaction, the inventory), bound legs stop moving on one's own
 * (walking, jumping, sprinting, steering, dismounting). Each act the game posts an event for
 * (breaking a block, using a block, an item or an entity, attacking, tossing an item) is cancelled
 * when refused, a refused toss keeping its item; a
 * permitted Use on an entity goes on to RestraintService, which puts on or takes off restraints.
 */
package dev.selradex.mcacrime.enforcement;

import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.restraint.RestraintAction;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Gates the physical actions of restrained players. */
@EventBusSubscriber(modid = "mcacrime")
public final class RestraintHandlers {

    private RestraintHandlers() {}

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        refuse(event.getPlayer(), RestraintAction.MINE_BLOCKS, event);
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        refuse(event.getEntity(), RestraintAction.INTERACT_BLOCK, event);
    }

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        refuse(event.getEntity(), RestraintAction.USE_ITEM, event);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        refuse(event.getEntity(), RestraintAction.ATTACK, event);
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        if (refuse(event.getPlayer(), RestraintAction.DROP_ITEM, event)) {
            event.getPlayer().getInventory().add(event.getEntity().getItem());
        }
    }

    @SubscribeEvent
    public static void onUseEntity(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!refuse(event.getEntity(), RestraintAction.INTERACT_ENTITY, event)
                && event.getEntity() instanceof ServerPlayer actor && event.getTarget() instanceof LivingEntity target
                && RestraintService.useOn(actor, target, event.getHand())) {
            event.setCanceled(true);
        }
    }

    /** Cancels the event when the player may not take the action; true when it did. */
    private static boolean refuse(Player player, RestraintAction action, ICancellableEvent event) {
        if (!(player instanceof ServerPlayer actor) || permits(actor, action)) {
            return false;
        }
        event.setCanceled(true);
        actor.displayClientMessage(Component.translatable("mcacrime.restraint.bound"), true);
        return true;
    }

    public static boolean permits(ServerPlayer actor, RestraintAction action) {
        PhysicalRestraintState state = actor.getServer() == null ? null
                : CrimeWorldData.get(actor.getServer()).physicalRestraint(actor.getUUID());
        return state == null || !state.occupied(slotFor(action));
    }

    /** The slot whose restraint stops the action. */
    static RestraintSlot slotFor(RestraintAction action) {
        return switch (action) {
            case MINE_BLOCKS, USE_ITEM, ATTACK, INTERACT_ENTITY, INTERACT_BLOCK, DROP_ITEM, MUTATE_INVENTORY,
                    SWAP_OFFHAND, CHANGE_HOTBAR -> RestraintSlot.ARMS;
            case VOLUNTARY_MOVEMENT, JUMP, SPRINT, STEER_VEHICLE, DISMOUNT -> RestraintSlot.LEGS;
        };
    }
}
