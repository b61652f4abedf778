/*
 * Crimes as the lock-tampering law commits them: the case with a witness statement, the offender's
 * heat, and the committed-crime event that costs an officer his commission; then the rules around
 * it: an incident counts once, heat earned masked waits until the mask comes off before a witness,
 * and a wanted player cannot enlist.
 */
package dev.selradex.mcacrime.incident;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.crime.type.CrimeIds;
import dev.selradex.mcacrime.engine.CrimeState;
import dev.selradex.mcacrime.guard.GuardCommission;
import dev.selradex.mcacrime.guard.GuardStore;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.state.CrimeAttachments;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IncidentServiceTest {

    /**
     * Community key for the village with id 4, registered in setup as Millbrook. Each tamper is
     * filed against it, so Alex's and Bob's offences count as Millbrook crimes even though the
     * guard who sees them belongs to Oakdale (id 3).
     */
    private static final CrimeCommunityKey MILLBROOK = new CrimeCommunityKey(Level.OVERWORLD.location(), 4);

    private GameSession game;
    private ServerPlayer alex;
    private VillagerEntityMCA witness;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        // The guard-service switch is shared static config, so it is turned on for each test and
        // turned off again in stop. Without the reset, the setting would carry into later test
        // classes.
        McaCrimeConfig.COMMON.guardServiceEnabled.set(true);
        alex = game.join("Alex", 3);
        VillageManager villages = VillageManager.get(alex.serverLevel());
        // Oakdale sits around the origin and spans -20 to 20 on x and z, so the players and the
        // witness stand inside it. Millbrook lies far off, centred on x=200.
        villages.add(new Village(3, "Oakdale", BlockPos.ZERO, new BlockPos(-20, -5, -20), new BlockPos(20, 20, 20)));
        villages.add(new Village(4, "Millbrook", new BlockPos(200, 0, 0), new BlockPos(180, -5, -20),
                new BlockPos(220, 20, 20)));
        // An Oakdale guard three blocks south, facing north towards the players.
        witness = VillagerEntityMCA.TYPE.create(alex.serverLevel());
        witness.setProfessionId("mca:guard");
        witness.setHomeVillageId(3);
        witness.setPos(alex.getX(), alex.getY(), alex.getZ() + 3);
        witness.setYRot(180f);
        // The guard must be in the level before a crime is committed. The first test finds the
        // observation by this villager's UUID.
        alex.serverLevel().addFreshEntity(witness);
    }

    @AfterEach
    void stop() {
        McaCrimeConfig.COMMON.guardServiceEnabled.set(false);
        game.close();
    }

    /** Picking a Millbrook lock, committed as LockTamperingService commits it. */
    private void tamper(ServerPlayer actor, UUID operation) {
        // The operation UUID becomes the crime record's id, and it is also how a repeated commit
        // of the same incident is recognised. The context places the crime at the actor's own
        // block and ties it to a property in Millbrook.
        IncidentService.commitPlayer(operation, actor, CrimeIds.LOCK_TAMPERING, null, actor.serverLevel(), null,
                "lock_tampering", Map.of("lock_stage", "bypass"), null, null, null,
                IncidentContext.at(Level.OVERWORLD.location(), actor.blockPosition())
                        .withProperty(MILLBROOK, UUID.randomUUID(), 1));
    }

    @Test
    void aCrimeIsRecordedChargedAndCostsTheOfficerHisCommission() {
        // Alex is made an officer of village 3 first, so the crime has a commission to suspend.
        game.run(alex, "/crime guard appoint Alex 3");
        UUID operation = UUID.randomUUID();
        tamper(alex, operation);

        CrimeWorldData data = CrimeWorldData.get(game.server);
        CrimeRecord record = data.recordById(operation).orElseThrow();
        assertEquals(CrimeIds.LOCK_TAMPERING, record.type());
        assertEquals(MILLBROOK, record.community());
        assertEquals("bypass", record.context().get("lock_stage"));
        // The witness's single observation carries the same id as the record, which links the
        // statement to the case.
        assertEquals(operation, data.observationsBy(witness.getUUID()).iterator().next().incidentId());
        // One lock-tampering incident charges 10 heat. The second test relies on the same figure
        // for Bob.
        assertEquals(10L, CrimeState.getHeat(alex));
        GuardCommission commission = data.store(GuardStore.class).commission(alex.getUUID());
        assertEquals(GuardCommission.Status.SUSPENDED, commission.status());
    }

    @Test
    void heatIsChargedOnceAndWaitsBehindAMaskAndAWantedPlayerCannotEnlist() {
        ServerPlayer bob = game.join("Bob", 0);
        // Any mask will do here, so the test takes the first one registered.
        bob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CrimeItems.MASKS.values().iterator().next().get()));
        // One server tick after equipping lets the mask be worn before the crime is committed.
        ModLoader.tick(game.server);
        UUID operation = UUID.randomUUID();
        tamper(bob, operation);
        // The same operation is committed a second time. The single 10 in the queue below shows
        // the repeat charged nothing.
        tamper(bob, operation);
        // While masked, heat stays at 0 and the 10 waits in the pending masked-heat list.
        assertEquals(0L, CrimeState.getHeat(bob));
        assertEquals(List.of(10L), CrimeAttachments.get(bob).getPendingMaskedHeat());

        // Wanted in Millbrook, Bob is turned away in Oakdale too.
        List<String> join = game.run(bob, "/crime guard join");
        // The expected text comes from the translation key, so the assertion follows the language
        // file rather than a hard-coded message.
        assertEquals("[Bob] ! " + Component.translatable("mcacrime.guard.join.standing").getString(), join.get(0));

        // With the helmet removed, one tick while the Oakdale witness still faces him moves the
        // queued 10 into Bob's heat, and the queue empties.
        bob.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        ModLoader.tick(game.server);
        assertEquals(10L, CrimeState.getHeat(bob));
        assertTrue(CrimeAttachments.get(bob).getPendingMaskedHeat().isEmpty());
    }

}
