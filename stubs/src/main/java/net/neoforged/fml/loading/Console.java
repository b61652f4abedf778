/* Plain stand-in for the host (the game client and server), written from the mod's callers: a console that
 * starts the stand-in server with the mod loaded and plays the player's part, one action a line from
 * standard input, printing whatever the mod sends back. */
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        MinecraftServer server = ModLoader.start(Path.of(args.length > 0 ? args[0] : "run/world"));
        Map<String, ServerPlayer> players = new HashMap<>();
        ServerPlayer player = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("> ready: join <name>, op <level>, /<command>, tick [n], quit");
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "", "#" -> { }
                    case "join" -> {
                        player = players.containsKey(arg) ? players.get(arg) : ModLoader.login(server, arg);
                        players.put(arg, player);
                        ModLoader.clientPlayer = player;
                        System.out.println("> playing as " + arg);
                    }
                    case "op" -> player.permissionLevel = Integer.parseInt(arg);
                    case "tick" -> { for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) ModLoader.tick(server); }
                    case "quit" -> { ModLoader.stop(server); return; }
                    default -> {
                        if (!line.trim().startsWith("/")) { System.out.println("> unknown action: " + w[0]); continue; }
                        if (player == null) { System.out.println("> join a player first"); continue; }
                        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("> " + e);
            }
        }
        ModLoader.stop(server);
    }
}
