/* Plain stand-in for the host (NeoForge), written from the mod's callers: the loader that finds the mod, builds the buses, fills the registers, and starts, ticks and stops the one server with its one client. */
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModLoader {
    private static final String PACKAGE = "dev/selradex/";
    private static final List<String> REGISTRY_ORDER = List.of("block", "fluid", "item", "mob_effect", "sound_event", "entity_type",
            "block_entity_type", "menu", "data_component_type", "attachment_types", "custom_stat");
    /** Saved attachments of players who logged out, by world folder and player id (they come back on the next login). */
    private static final Map<String, Map<AttachmentType<?>, Object>> LOGGED_OUT = new HashMap<>();
    /** Players who logged out, by world folder and player id: their position and inventory come back on the next login. */
    private static final Map<String, ServerPlayer> LEFT = new HashMap<>();

    public static IEventBus modBus;
    public static MinecraftServer server;
    /** The one client: the player last logged in or switched to; payloads to anyone else are dropped. */
    public static ServerPlayer clientPlayer;

    private ModLoader() {}

    public static MinecraftServer start(Path worldDir) {
        List<Class<?>> classes = scan();
        modBus = NeoForge.newBus();
        NeoForge.EVENT_BUS = NeoForge.newBus();
        PayloadRegistrar.PAYLOADS.clear();
        setClient(null);
        for (Class<?> c : classes)
            if (c.isAnnotationPresent(Mod.class)) ModList.get().mods.putIfAbsent(c.getAnnotation(Mod.class).value(), "0.0.0");
        for (Class<?> c : classes)
            if (c.isAnnotationPresent(Mod.class)) construct(c, new ModContainer(c.getAnnotation(Mod.class).value()));
        // Other mods' stand-ins that are mods of their own load through the transforming loader (so the mixin configs apply).
        for (String name : TransformingClassLoader.MODS) {
            Class<?> c = load(name);
            if (ModList.get().isLoaded(c.getAnnotation(Mod.class).value())) construct(c, new ModContainer(c.getAnnotation(Mod.class).value()));
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || ModList.get().isLoaded(sub.modid()))) continue;
            try {
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            } catch (RuntimeException | LinkageError e) {
                System.err.println("[ModLoader] cannot register " + c.getName() + ": " + e);
            }
        }
        fillRegisters();
        modBus.post(new FMLCommonSetupEvent());
        // Client setup is posted right after common setup, in the same process and on the same
        // bus, and both events' enqueueWork here runs its work at once. In NeoForge, client setup
        // is posted only on a physical client, and enqueued work runs later on the main thread.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        server = new MinecraftServer(worldDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public static void tick(MinecraftServer server) {
        IEventBus game = NeoForge.EVENT_BUS;
        game.post(new ServerTickEvent.Pre(server));
        server.tickServer();
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            // Pre and Post are posted back to back with no player tick between them. In the game,
            // the player's own tick runs between the two events.
            game.post(new PlayerTickEvent.Pre(player));
            game.post(new PlayerTickEvent.Post(player));
        }
        for (ServerLevel level : server.getAllLevels()) {
            // No level is ticked between these two events here. In the game, each level's tick
            // runs between its Pre and Post.
            game.post(new LevelTickEvent.Pre(level));
            game.post(new LevelTickEvent.Post(level));
        }
        game.post(new ServerTickEvent.Post(server));
        // The client tick is posted on the same thread, once at the end of each server tick. The
        // game ticks its client on its own thread and clock.
        game.post(new ClientTickEvent.Post());
    }

    /** Logs a player in by name (offline id) and makes it the client; an online player is only switched to. */
    @SuppressWarnings("unchecked")
    public static ServerPlayer login(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return setClient(online);
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        Map<AttachmentType<?>, Object> saved = LOGGED_OUT.remove(server.getWorldDir().toAbsolutePath() + "|" + id);
        if (saved != null) saved.forEach((type, value) -> player.setData((AttachmentType<Object>) type, value));
        ServerPlayer before = LEFT.remove(server.getWorldDir().toAbsolutePath() + "|" + id);
        if (before != null) {
            player.setPos(before.getX(), before.getY(), before.getZ());
            for (int i = 0; i < before.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, before.getInventory().getItem(i));
        }
        server.getPlayerList().addPlayer(player);
        setClient(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public static void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player == clientPlayer) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        Map<AttachmentType<?>, Object> saved = new HashMap<>();
        for (DeferredRegister<?> register : DeferredRegister.REGISTERED)
            if (register.key().equals(NeoForgeRegistries.Keys.ATTACHMENT_TYPES))
                for (DeferredHolder<?, ?> holder : register.getEntries())
                    if (holder.isBound() && holder.get() instanceof AttachmentType<?> type && type.serializer != null)
                        player.getExistingData(type).ifPresent(value -> saved.put(type, value));
        LOGGED_OUT.put(server.getWorldDir().toAbsolutePath() + "|" + player.getUUID(), saved);
        LEFT.put(server.getWorldDir().toAbsolutePath() + "|" + player.getUUID(), player);
        server.getPlayerList().removePlayer(player);
        if (player == clientPlayer) {
            List<ServerPlayer> left = server.getPlayerList().getPlayers();
            setClient(left.isEmpty() ? null : left.get(left.size() - 1));
        }
    }

    public static void stop(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) logout(player);
        server.saveAll();
        ModLoader.server = null;
        setClient(null);
    }

    /** Makes the player the one client: the client's player is a view of it, in a view of its level. */
    public static ServerPlayer setClient(ServerPlayer player) {
        clientPlayer = player;
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.level = player == null ? null : new ClientLevel(player.serverLevel());
        mc.player = player == null ? null : new LocalPlayer(mc.level, player.getGameProfile());
        if (player != null) {
            mc.player.setId(player.getId());
            mc.player.setPos(player.getX(), player.getY(), player.getZ());
            mc.player.permissionLevel = player.permissionLevel;
        }
        return player;
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            List<Object> args = new ArrayList<>();
            for (Class<?> type : ctor.getParameterTypes())
                args.add(type == IEventBus.class ? modBus : type == ModContainer.class ? container : type == Dist.class ? Dist.CLIENT : null);
            if (args.contains(null)) continue;
            try {
                ctor.setAccessible(true);
                ctor.newInstance(args.toArray());
                return;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("No usable constructor in " + modClass.getName());
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, TransformingClassLoader.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fillRegisters() {
        record Fill(String path, Runnable fill) {}
        List<Fill> fills = new ArrayList<>();
        DeferredRegister.REGISTERED.forEach(r -> fills.add(new Fill(r.key().location().getPath(), r::fill)));
        net.minecraftforge.registries.DeferredRegister.REGISTERED.forEach(r -> fills.add(new Fill(r.key().location().getPath(), r::fill)));
        fills.sort(Comparator.comparingInt((Fill f) -> REGISTRY_ORDER.contains(f.path()) ? REGISTRY_ORDER.indexOf(f.path()) : REGISTRY_ORDER.size()));
        fills.forEach(f -> f.fill().run());
    }

    /** The classes under dev.selradex (class folders and jars) that carry @Mod or @EventBusSubscriber. */
    private static List<Class<?>> scan() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        Set<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(PACKAGE))) {
                if (url.getProtocol().equals("file")) {
                    Path root = Path.of(url.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root.resolve(PACKAGE))) {
                        for (Path file : (Iterable<Path>) files::iterator)
                            if (file.toString().endsWith(".class") && marked(Files.readAllBytes(file)))
                                names.add(root.relativize(file).toString().replace('\\', '/'));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries()))
                        if (entry.getName().startsWith(PACKAGE) && entry.getName().endsWith(".class"))
                            try (InputStream in = jar.getInputStream(entry)) { if (marked(in.readAllBytes())) names.add(entry.getName()); }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[ModLoader] cannot load " + name + ": " + e);
            }
        }
        return classes;
    }

    private static boolean marked(byte[] classFile) {
        String text = new String(classFile, StandardCharsets.ISO_8859_1);
        return text.contains("Lnet/neoforged/fml/common/Mod;") || text.contains("Lnet/neoforged/fml/common/EventBusSubscriber;");
    }
}
