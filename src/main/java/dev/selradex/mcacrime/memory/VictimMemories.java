/*
 * A victim's memories of the crimes against it, read from the crime ledger: each statement the
 * victim filed as victim, naming its offender, is one memory, as grave as the crime's heat, felt as
 * strongly as the statement is sure, and repeated as often as the victim named that offender. The
 * right-click on a villager of the villager mod asks ConversationGate: a refusal takes the click and
 * tells the player, and the answer is recorded on the MEMORY route of
 * McaVillagerClicks for the other listeners of the same click.
 */
package dev.selradex.mcacrime.memory;

import dev.selradex.mcacrime.action.McaVillagerClicks;
import dev.selradex.mcacrime.incident.IncidentService;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Victims' memories from their statements, and the gate on talking to a villager. */
public final class VictimMemories {

    private VictimMemories() {
    }

    /** The victim's memories of every offender it named in a statement as victim. */
    public static List<VictimCrimeMemory> of(CrimeWorldData data, UUID victim) {
        List<CrimeObservation> statements = data.observationsBy(victim).stream()
                .filter(o -> o.role() == CrimeObservation.Role.VICTIM && o.identifiesActor()).toList();
        return statements.stream().map(o -> new VictimCrimeMemory(o.suspectedActorId(), o.observedAt(),
                Math.min(1.0, IncidentService.heatFor(o.actionId()) / 100.0), o.confidence(), o.confidence(),
                (int) statements.stream().filter(s -> s.suspectedActorId().equals(o.suspectedActorId())).count(),
                false)).toList();
    }

    /** Game-bus listener: a wronged villager refuses to talk to its offender. */
    public static void onVillagerClick(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!McaVillagerClicks.decidesHere(event)) return;
        ServerPlayer player = (ServerPlayer) event.getEntity();
        Entity villager = event.getTarget();
        ConversationGate.Decision decision = ConversationGate.decide(player.getUUID(),
                of(CrimeWorldData.get(player.getServer()), villager.getUUID()), player.level().getGameTime(), 1.0);
        InteractionResult result = null;
        if (decision.verdict() == ConversationGate.Verdict.REFUSE) {
            event.setCanceled(true);
            result = InteractionResult.FAIL;
            player.sendSystemMessage(Component.translatable("mcacrime.memory.refuse", villager.getDisplayName()));
        }
        McaVillagerClicks.decided(McaVillagerClicks.Route.MEMORY, player, villager, event.getHand(), result);
    }
}
