/*
 * Custody as the game makes it: a cord snare binds a villager and puts it in the custody of the
 * player who set it, who then leads it on a tether until the tether is stretched too far, and the
 * snare's restraint comes off when that custody ends; restraints put on a held villager by hand and
 * taken off by their key alone; a player whose arms are bound cannot break blocks until cut free;
 * and the capture rules - who may be taken, by whom, how many - and what releasing a custody takes off.
 */
package dev.selradex.mcacrime.captivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.restraint.AppliedRestraint;
import dev.selradex.mcacrime.restraint.RestraintDefinitions;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.tether.TetherKind;
import dev.selradex.mcacrime.tether.TetherRecord;
import dev.selradex.mcacrime.tether.TetherService;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustodyTest {

    private static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    private static final BlockPos SNARE = FLOOR.above();

    private GameSession game;
    private ServerLevel level;
    private ServerPlayer alex;
    private CrimeWorldData data;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        level = game.server.overworld();
        level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), 18);
        alex = game.join("Alex", 0);
        alex.teleportTo(level, 0.5, 64, -2.5, 0, 0);
        data = CrimeWorldData.get(game.server);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    private Villager villager(double x, double z) {
        Villager villager = EntityType.VILLAGER.create(level);
        villager.setPos(x, 64, z);
        level.addFreshEntity(villager);
        return villager;
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ModLoader.tick(game.server);
        }
    }

    /** Alex sets a snare armed with locked handcuffs, and a villager steps on it. */
    private Villager snared() {
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CrimeItems.CORD_SNARE.get()));
        alex.getMainHandItem().getItem().useOn(new UseOnContext(alex, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(FLOOR), Direction.UP, FLOOR, false)));
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CrimeItems.RESTRAINT_LOCKED_CUFFS.get()));
        level.getBlockState(SNARE).use(level, alex, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(SNARE), Direction.UP, SNARE, false));
        Villager villager = villager(0.5, 0.5);
        int from = game.lines.size();
        tick(1);
        assertTrue(game.lines.subList(from, game.lines.size()).contains("[Alex] Your snare caught Villager."));
        return villager;
    }

    @Test
    void aSprungSnareHandsTheVillagerToItsSetterWhoLeadsIt() {
        Villager villager = snared();

        // Handcuffs go on the legs first, and the setter - who may not detain - holds the villager unlawfully.
        assertEquals(RestraintDefinitions.HANDCUFFS_LEGS, data.physicalRestraint(villager.getUUID())
                .slot(RestraintSlot.LEGS).orElseThrow().definitionId());
        CustodyRecord custody = data.getCustody(villager.getUUID());
        assertEquals(CustodyOwnerType.PLAYER_CAPTOR, custody.getOwner().type());
        assertEquals(alex.getUUID(), custody.getOwner().ownerUuid().orElseThrow());
        assertFalse(custody.isLawful());
        List<TetherRecord> led = TetherService.index(data).forHolder(alex.getUUID());
        assertEquals(1, led.size());
        assertEquals(TetherKind.LEAD, led.get(0).kind());

        // Walking eight blocks off draws the villager after Alex, back within the six-block chain.
        alex.teleportTo(level, 8.5, 64, 0.5, 0, 0);
        tick(40);
        assertTrue(villager.distanceToSqr(alex) <= 36.0, "villager at " + villager.position());
        // Past the ten-block overextension the tether breaks; the custody stays.
        alex.teleportTo(level, 40.5, 64, 0.5, 0, 0);
        tick(10);
        assertTrue(TetherService.forSubject(data, villager.getUUID()).isEmpty());
        assertEquals(custody, data.getCustody(villager.getUUID()));
        // The snare's cuffs belong to that custody and come off when it ends.
        CustodyService.release(game.server, villager.getUUID(), CustodyReleaseReason.RELEASED_BY_CAPTOR);
        assertNull(data.physicalRestraint(villager.getUUID()));
    }

    @Test
    void cuffsGoOnAHeldVillagerByHandAndOnlyTheirKeyTakesThemOff() {
        Villager free = villager(3.5, 0.5);
        assertEquals(List.of("[Alex action bar] The target is not helpless or you moved away (Right Button, Own Restraints)."),
                game.useOn(alex, free, CrimeItems.RESTRAINT_LOCKED_CUFFS.get()));
        Villager villager = snared();
        assertEquals(List.of("[Alex] You put Locked Handcuffs on Villager."),
                game.useOn(alex, villager, CrimeItems.RESTRAINT_LOCKED_CUFFS.get()));
        assertEquals(RestraintDefinitions.HANDCUFFS_ARMS, data.physicalRestraint(villager.getUUID())
                .slot(RestraintSlot.ARMS).orElseThrow().definitionId());
        assertEquals(List.of("[Alex action bar] The key does not fit this restraint (Right Button)."),
                game.useOn(alex, villager, CrimeItems.SHACKLES_KEY.get()));
        assertEquals(List.of("[Alex] Locked Handcuffs came off Villager."),
                game.useOn(alex, villager, CrimeItems.HANDCUFFS_KEY.get()));
        assertFalse(data.physicalRestraint(villager.getUUID()).occupied(RestraintSlot.ARMS));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, villager.getBoundingBox().inflate(1), item -> true)
                .stream().anyMatch(item -> item.getItem().is(CrimeItems.RESTRAINT_LOCKED_CUFFS.get())));
    }

    @Test
    void aPlayerWithBoundArmsCannotBreakABlockUntilTheyAreCut() {
        ServerPlayer bob = game.join("Bob", 0);
        bob.teleportTo(level, 0.5, 64, 2.5, 0, 0);
        RestraintService.applySystemIssued(bob, RestraintDefinitions.DUCK_TAPE_ARMS, RestraintSlot.ARMS,
                AppliedRestraint.ApplicationContext.UNLAWFUL, null);
        BlockEvent.BreakEvent hack = new BlockEvent.BreakEvent(level, FLOOR, level.getBlockState(FLOOR), bob);
        assertTrue(NeoForge.EVENT_BUS.post(hack).isCanceled());
        // A refused toss keeps the item in the inventory.
        ItemStack paper = new ItemStack(Items.PAPER);
        assertTrue(NeoForge.EVENT_BUS.post(new ItemTossEvent(new ItemEntity(level, 0.5, 64, 2.5, paper), bob)).isCanceled());
        assertEquals(Items.PAPER, bob.getInventory().getItem(0).getItem());
        assertEquals(List.of("[Alex] Duck Tape came off Bob."), game.useOn(alex, bob, CrimeItems.CREATIVE_RESTRAINT_CUTTER.get()));
        assertFalse(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, FLOOR, level.getBlockState(FLOOR), bob)).isCanceled());
    }

    @Test
    void capturesAreRefusedForTheirReasonsAndAReleaseTakesOffItsOwnRestraints() {
        Villager first = villager(2.5, 0.5);
        // A player may take only a bound subject, and only once.
        assertEquals(CaptureCommitResult.RESTRAINT_MISSING, CustodyService.captureByPlayer(game.server, alex, first));
        bind(first, RestraintDefinitions.DUCK_TAPE_LEGS, RestraintSlot.LEGS, null);
        assertEquals(CaptureCommitResult.CAPTURED, CustodyService.captureByPlayer(game.server, alex, first));
        assertEquals(CaptureCommitResult.ALREADY_HELD, CustodyService.captureByPlayer(game.server, alex, first));
        // An officer who is not online cannot take anyone.
        Villager other = villager(3.5, 0.5);
        bind(other, RestraintDefinitions.DUCK_TAPE_LEGS, RestraintSlot.LEGS, null);
        assertEquals(CaptureCommitResult.SESSION_LOST, CustodyService.captureNpcLawful(game.server, other,
                CustodyOwner.officer(UUID.randomUUID()), other.blockPosition(), level.dimension().location()));
        // One person holds at most four captives.
        for (int i = 0; i < 3; i++) {
            Villager more = villager(4.5 + i, 0.5);
            bind(more, RestraintDefinitions.DUCK_TAPE_LEGS, RestraintSlot.LEGS, null);
            assertEquals(CaptureCommitResult.CAPTURED, CustodyService.captureByPlayer(game.server, alex, more));
        }
        assertEquals(CaptureCommitResult.QUOTA_FULL, CustodyService.captureByPlayer(game.server, alex, other));
        // A lawful transfer leaves unlawful custody alone.
        CustodyService.transferLawfulCustody(game.server, first.getUUID(), CustodyOwner.officer(alex.getUUID()));
        assertEquals(CustodyOwnerType.PLAYER_CAPTOR, data.getCustody(first.getUUID()).getOwner().type());

        // A kidnapper needs no bound victim; its tape carries the custody and comes off with it,
        // while a restraint put on before the custody stays.
        assertEquals(CaptureCommitResult.CAPTURED, CustodyService.captureByNpc(game.server, villager(0.5, 3.5), other));
        bind(other, RestraintDefinitions.DUCK_TAPE_ARMS, RestraintSlot.ARMS, data.getCustody(other.getUUID()).getCustodyId());
        CustodyService.release(game.server, other.getUUID(), CustodyReleaseReason.RELEASED_BY_CAPTOR);
        assertNull(data.getCustody(other.getUUID()));
        assertEquals(List.of(RestraintSlot.LEGS), List.copyOf(data.physicalRestraint(other.getUUID()).worn().keySet()));
        // Releasing Alex's captive also drops Alex's lead on it; a second release does nothing.
        CustodyService.release(game.server, first.getUUID(), CustodyReleaseReason.ADMIN);
        assertTrue(TetherService.forSubject(data, first.getUUID()).isEmpty());
        CustodyService.release(game.server, first.getUUID(), CustodyReleaseReason.ADMIN);
        assertEquals(3, TetherService.index(data).forHolder(alex.getUUID()).size());
    }

    private void bind(Villager subject, ResourceLocation definition, RestraintSlot slot,
            UUID custodyId) {
        assertTrue(RestraintService.applySystemIssued(subject, definition, slot,
                AppliedRestraint.ApplicationContext.UNLAWFUL, custodyId).applied());
    }
}
