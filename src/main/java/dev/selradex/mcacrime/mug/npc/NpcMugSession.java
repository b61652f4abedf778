/*
 * One live NPC-thief mugging: the transaction, the thief and the victim, and when it started.
 */
package dev.selradex.mcacrime.mug.npc;

import java.util.UUID;

/** A live NPC mugging. */
public record NpcMugSession(UUID transactionId, UUID thief, UUID victim, long startedAt) {
}
