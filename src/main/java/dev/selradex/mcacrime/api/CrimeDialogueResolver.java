package dev.selradex.mcacrime.api;

import dev.selradex.mcacrime.dialogue.DialogueContext;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Resolves a replacement for a rendered crime dialogue line, or returns null
 * to supply none.
 */
@FunctionalInterface
public interface CrimeDialogueResolver {
    /**
     * Only the speaker is marked nullable. A non-null result stands in for rendered, which is
     * passed in already formed.
     */
    @Nullable
    Component resolve(@Nullable LivingEntity speaker, ServerPlayer player, ResourceLocation dialogueId,
            DialogueContext context, Component rendered);
}
