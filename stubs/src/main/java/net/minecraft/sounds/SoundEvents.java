/* Plain stand-in for the host (Minecraft), written from the mod's callers: the vanilla sounds the mod plays (the two production-named ones keep that name as their id). */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = reference(register("block.note_block.chime"));
    public static final SoundEvent f_11745_ = register("f_11745_");
    public static final SoundEvent f_11794_ = register("f_11794_");

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> reference(SoundEvent sound) {
        return new Holder.Reference<>(ResourceKey.create(Registries.SOUND_EVENT, sound.getLocation()), sound);
    }
}
