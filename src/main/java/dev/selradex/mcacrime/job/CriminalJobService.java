/*
 * Declares per-villager criminal job state keyed by UUID: reading and assigning a CriminalJob, a
 * criminal check, an optional record lookup, a game-time mug stamp, and listing every record.
 */
package dev.selradex.mcacrime.job;

import dev.selradex.mcacrime.state.world.CriminalVillagerRecord;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public interface CriminalJobService {

	CriminalJob get(UUID villagerId);

	void set(UUID villagerId, CriminalJob job);

	boolean isCriminal(UUID villagerId);

	Optional<CriminalVillagerRecord> record(UUID villagerId);

	void touchMug(UUID villagerId, long gameTime);

	Collection<CriminalVillagerRecord> all();

}
