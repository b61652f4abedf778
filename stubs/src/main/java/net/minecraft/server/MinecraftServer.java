/* Plain stand-in for the host, written from the mod's callers: the server with its levels, players, profile cache, commands, recipes and tick count. */
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class MinecraftServer {
    /** Every line the host shows a person goes through here (tests capture it). */
    public static Consumer<String> output = System.out::println;

    private final Path worldDir;
    private final Thread serverThread = Thread.currentThread();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.profileCache = new GameProfileCache(worldDir.resolve("usercache.txt"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        recipeManager.load();
    }

    public Path getWorldDir() { return worldDir; }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Iterable<ServerLevel> m_129785_() { return getAllLevels(); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return getLevel(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public PlayerList getPlayerList() { return playerList; }
    public PlayerList m_6846_() { return getPlayerList(); }
    public GameProfileCache getProfileCache() { return profileCache; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.EMPTY; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    public boolean m_18695_() { return isSameThread(); }

    /** The server console as a command source: permission 4, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), Vec3.ZERO, null, 4, "Server");
    }

    /** One server tick: the count goes up, every level ticks, and every 6000th tick saves all (the game's autosave). */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        if (tickCount % 6000 == 0) saveAll();
    }

    /** Writes every level's saved data and the profile cache to the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) { level.getDataStorage().save(); level.saveBlocks(); }
        profileCache.save();
    }
}
