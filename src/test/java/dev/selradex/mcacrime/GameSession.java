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
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.ModLoader;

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

    @Override
    public void close() {
        ModLoader.stop(server);
        MinecraftServer.output = System.out::println;
    }
}
