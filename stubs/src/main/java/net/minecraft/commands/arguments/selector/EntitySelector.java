/* Plain stand-in for the host, written from the mod's callers: a parsed target (player name, UUID or @s/@p/@a/@r/@e with a few options) resolved against the world. */
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class EntitySelector {
    private static final String PLAYER = "minecraft:player";

    private String playerName;
    private UUID uuid;
    private char kind;
    private int limit = Integer.MAX_VALUE;
    private String type;
    private boolean typeNot;
    private String name;
    private boolean nameNot;
    private double minDistance;
    private double maxDistance = Double.MAX_VALUE;
    private boolean distanceSet;
    private String sort = "arbitrary";

    public int getMaxResults() { return limit; }
    public boolean includesEntities() { return kind == 'e' && !(PLAYER.equals(type) && !typeNot); }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector s = new EntitySelector();
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            s.kind = reader.canRead() ? reader.read() : ' ';
            switch (s.kind) {
                case 'p' -> { s.limit = 1; s.sort = "nearest"; s.type = PLAYER; }
                case 'r' -> { s.limit = 1; s.sort = "random"; s.type = PLAYER; }
                case 'a' -> s.type = PLAYER;
                case 's' -> s.limit = 1;
                case 'e' -> { }
                default -> { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Unknown selector type '@" + s.kind + "'"); }
            }
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                s.parseOptions(reader);
            }
            return s;
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            s.uuid = UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Invalid name or UUID");
            }
            s.playerName = text;
        }
        s.limit = 1;
        return s;
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int at = reader.getCursor();
            String key = reader.readUnquotedString();
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != '=') throw CommandSyntaxException.at(reader, "Expected value for option '" + key + "'");
            reader.skip();
            reader.skipWhitespace();
            boolean not = reader.canRead() && reader.peek() == '!';
            if (not) reader.skip();
            // Only limit, type, name, sort and distance are recognised here. Minecraft accepts
            // many more options, such as x, y, z, tag, team, gamemode, scores and nbt, and these
            // fail here as unknown options.
            switch (key) {
                case "limit" -> {
                    limit = reader.readInt();
                    if (limit < 1) { reader.setCursor(at); throw CommandSyntaxException.at(reader, "Limit must be at least 1"); }
                }
                case "type" -> { type = readId(reader); typeNot = not; }
                case "name" -> { name = reader.readString(); nameNot = not; }
                case "sort" -> {
                    sort = reader.readUnquotedString();
                    if (!List.of("nearest", "furthest", "random", "arbitrary").contains(sort)) throw CommandSyntaxException.at(reader, "Invalid or unknown sort type '" + sort + "'");
                }
                case "distance" -> readDistance(reader);
                default -> { reader.setCursor(at); throw CommandSyntaxException.at(reader, "Unknown option '" + key + "'"); }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            } else if (!reader.canRead() || reader.peek() != ']') {
                throw CommandSyntaxException.at(reader, "Expected end of options");
            }
        }
        if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected end of options");
        reader.skip();
    }

    private static String readId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && idChar(reader.peek())) reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        return id.contains(":") ? id : "minecraft:" + id;
    }

    /**
     * Negative bounds are accepted here, while Minecraft rejects a negative distance.
     */
    private void readDistance(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '.' || reader.peek() == '-')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            int dots = text.indexOf("..");
            if (dots < 0) {
                minDistance = maxDistance = Double.parseDouble(text);
            } else {
                if (dots > 0) minDistance = Double.parseDouble(text.substring(0, dots));
                if (dots + 2 < text.length()) maxDistance = Double.parseDouble(text.substring(dots + 2));
                if (dots == 0 && dots + 2 >= text.length()) throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Expected value or range of values");
        }
        distanceSet = true;
    }

    private boolean matches(Entity e, CommandSourceStack source) {
        if (type != null) {
            ResourceLocation key = e instanceof Player ? null : BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            String id = e instanceof Player ? PLAYER : key == null ? "" : key.toString();
            if (id.equals(type) == typeNot) return false;
        }
        if (name != null && e.getName().getString().equals(name) == nameNot) return false;
        if (distanceSet) {
            if (e.level() != source.getLevel()) return false;
            double d = Math.sqrt(e.distanceToSqr(source.getPosition()));
            if (d < minDistance || d > maxDistance) return false;
        }
        return kind != 'e' || e.isAlive();
    }

    /**
     * No permission check happens here, so any source may resolve @ selectors. Minecraft throws
     * when a source below permission level 2 uses a selector.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        List<Entity> found = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(playerName);
            if (player != null) found.add(player);
            return found;
        }
        if (uuid != null) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity e = level.getEntity(uuid);
                if (e != null) { found.add(e); break; }
            }
            return found;
        }
        List<Entity> candidates = new ArrayList<>();
        if (kind == 's') {
            if (source.getEntity() != null) candidates.add(source.getEntity());
        } else if (PLAYER.equals(type) && !typeNot) {
            candidates.addAll(server.getPlayerList().getPlayers());
        } else {
            for (ServerLevel level : server.getAllLevels()) {
                if (!distanceSet || level == source.getLevel()) candidates.addAll(level.getAllEntities());
            }
        }
        for (Entity e : candidates) if (matches(e, source)) found.add(e);
        switch (sort) {
            case "nearest" -> found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(source.getPosition())));
            case "furthest" -> found.sort(Comparator.comparingDouble(e -> -e.distanceToSqr(source.getPosition())));
            case "random" -> Collections.shuffle(found);
            default -> { }
        }
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        if (found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        return found.get(0);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw new CommandSyntaxException("No player was found");
        return found.get(0);
    }

    private static boolean idChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == ':' || c == '/';
    }
}
