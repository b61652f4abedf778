/*
 * Test helper: starts the mod through the stand-in loader, as the console does, logs players in and
 * runs their commands, and records every line the game shows them.
 */
package dev.selradex.mcacrime;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** One running world with the mod loaded. */
public final class GameSession implements AutoCloseable {

    public MinecraftServer server;
    public final List<String> lines = new ArrayList<>();

    public GameSession() throws Exception {
        MinecraftServer.output = lines::add;
        server = ModLoader.start(Files.createTempDirectory("mcacrime-test"));
    }

    public ServerPlayer join(String name, int permissionLevel) {
        ServerPlayer player = ModLoader.login(server, name);
        player.permissionLevel = permissionLevel;
        return player;
    }

    /** Saves and stops the world, then starts it again from its folder, as a server restart does. */
    public void reload() {
        Path folder = server.getWorldDir();
        ModLoader.stop(server);
        server = ModLoader.start(folder);
    }

    /** Lays a floor of the block over the box between the two corners, as ground for what a test builds. */
    public void floor(BlockPos from, BlockPos to, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) server.overworld().setBlock(pos, block.defaultBlockState(), 18);
    }

    /** Runs a command as the player and returns the lines it printed. */
    public List<String> run(ServerPlayer player, String command) {
        int from = lines.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return List.copyOf(lines.subList(from, lines.size()));
    }

    /** The player presses Use on the target holding the item, as the game posts it; returns what they are shown. */
    public List<String> useOn(ServerPlayer player, Entity target, Item held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
        int from = lines.size();
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target));
        return List.copyOf(lines.subList(from, lines.size()));
    }

    @Override
    public void close() {
        ModLoader.stop(server);
        MinecraftServer.output = System.out::println;
    }
}
