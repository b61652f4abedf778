/* Plain stand-in for the host, written from the mod's callers: the profiles of every player seen, by UUID and name, kept in the world folder. */
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    String[] parts = line.split(" ", 2);
                    if (parts.length == 2) add(new GameProfile(UUID.fromString(parts[0]), parts[1]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void add(GameProfile profile) { byId.put(profile.getId(), profile); }

    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }

    /**
     * Finds only names already in the cache, ignoring case, while Minecraft's cache also looks a
     * missing name up through the profile repository.
     */
    public Optional<GameProfile> get(String name) {
        return byId.values().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))).findFirst();
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, byId.values().stream().map(p -> p.getId() + " " + p.getName()).toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
