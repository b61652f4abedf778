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
    public static final SoundEvent WOODEN_TRAPDOOR_OPEN = register("block.wooden_trapdoor.open");
    public static final SoundEvent WOODEN_TRAPDOOR_CLOSE = register("block.wooden_trapdoor.close");
    public static final SoundEvent LEVER_CLICK = register("block.lever.click");
    public static final SoundEvent ZOMBIE_BREAK_WOODEN_DOOR = register("entity.zombie.break_wooden_door");
    public static final SoundEvent TRIPWIRE_ATTACH = register("block.tripwire.attach");
    public static final SoundEvent TRIPWIRE_CLICK_ON = register("block.tripwire.click_on");
    public static final SoundEvent f_11745_ = register("f_11745_");
    public static final SoundEvent f_11794_ = register("f_11794_");

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Builds a fresh Holder.Reference around the sound, while Minecraft's NOTE_BLOCK_CHIME is the
     * reference the sound registry hands back when the sound is registered.
     */
    private static Holder.Reference<SoundEvent> reference(SoundEvent sound) {
        return new Holder.Reference<>(ResourceKey.create(Registries.SOUND_EVENT, sound.getLocation()), sound);
    }
}
