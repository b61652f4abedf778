/* Plain stand-in for the host, written from the mod's callers: player profiles named by a known player name or a player selector. */
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;
import java.util.List;

public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    @FunctionalInterface
    public interface Result {
        Collection<GameProfile> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }

    public static GameProfileArgument gameProfile() { return new GameProfileArgument(); }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Result.class).getNames(context.getSource());
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            EntitySelector selector = EntitySelector.parse(reader);
            if (selector.includesEntities()) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Only players may be affected by this command, but the provided selector includes entities");
            }
            return source -> {
                List<ServerPlayer> players = selector.findPlayers(source);
                if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
                return players.stream().map(ServerPlayer::getGameProfile).toList();
            };
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        return source -> List.of(source.getServer().getProfileCache().get(name)
                .orElseThrow(() -> new CommandSyntaxException("Unknown player")));
    }
}
