/*
 * The mod's entry point. NeoForge constructs it with the mod bus and the mod container; the
 * constructor registers the config and joins every part of the mod to the game: the /crime command
 * tree and the lifecycle hooks. Also holds the logger and the id helper used across the mod.
 */
package dev.selradex.mcacrime;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.selradex.mcacrime.command.CrimeHelpCommand;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MCA: Crime — crime, guards, decrees, jails, restraints, evidence and justice.
 */
@Mod("mcacrime")
public final class McaCrime {

    public static final String MOD_ID = "mcacrime";
    public static final Logger LOGGER = LoggerFactory.getLogger("MCA: Crime");

    public McaCrime(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, McaCrimeConfig.COMMON_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, McaCrimeConfig.CLIENT_SPEC);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, McaCrime::registerCommands);
    }

    /** A resource id in the mod's namespace. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /** {@code /crime} with every subcommand tree. */
    private static void registerCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> crime = Commands.literal("crime")
                .then(CrimeHelpCommand.tree());
        event.getDispatcher().register(crime);
    }
}
