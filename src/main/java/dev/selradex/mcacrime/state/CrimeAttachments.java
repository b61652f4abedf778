/*
 * The data attachments the mod puts on entities: a player's PlayerCrimeData, saved with the player
 * and copied on death.
 */
package dev.selradex.mcacrime.state;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers and reads the mod's attachments.
 */
public final class CrimeAttachments {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "mcacrime");

    public static final Supplier<AttachmentType<PlayerCrimeData>> PLAYER_CRIME = ATTACHMENTS.register("player_crime",
            () -> AttachmentType.builder(PlayerCrimeData::new)
                    .serialize(new IAttachmentSerializer<CompoundTag, PlayerCrimeData>() {
                        @Override
                        public PlayerCrimeData read(IAttachmentHolder holder, CompoundTag tag,
                                                    HolderLookup.Provider provider) {
                            return PlayerCrimeData.load(tag);
                        }

                        @Override
                        public CompoundTag write(PlayerCrimeData data, HolderLookup.Provider provider) {
                            return data.save();
                        }
                    })
                    .copyOnDeath()
                    .build());

    private CrimeAttachments() {
    }

    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
    }

    /** The player's crime data, created empty on first use. */
    public static PlayerCrimeData get(ServerPlayer player) {
        return player.getData(PLAYER_CRIME);
    }

    /** The player's crime data if any was ever created. */
    public static Optional<PlayerCrimeData> getIfPresent(ServerPlayer player) {
        return player.getExistingData(PLAYER_CRIME);
    }
}
