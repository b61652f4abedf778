/* Plain stand-in for the host (the game client and server), written from the mod's callers: a console that
 * starts the stand-in server with the mod loaded and plays the player's part, one action a line from
 * standard input, printing whatever the mod sends back. */
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.server.world.data.Building;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import com.majesttyx.mcacapitals.capital.CapitalManager;
import com.majesttyx.mcacapitals.capital.CapitalRecord;
import dev.selradex.mcacrime.api.FiscalEnforcementApi;
import dev.selradex.mcacrime.detect.CrimeCommunityResolver;
import io.github.mortuusars.exposure.forge.api.event.ModifyFrameDataEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Console {
    private static final String HELP = "> actions: join <name> | op <level> | /<command> | tick [n] | tp <x y z> | where [entity id]"
            + " | village <name> [radius] | building <type> <x y z> <x y z> | villager [profession] [x y z]"
            + " | goods <entity id> [item [count]] | wear | pearl <x y z> | photo <entity id>"
            + " | give <item> [count] | slot <hotbar slot> | inv | drop | place <block> <x y z> | use <x y z> | break <x y z>"
            + " | interact <entity id> | hit <entity id> [damage] | crouch | screen | click [shift] <label or slot> | close"
            + " | config <name> <value> | mod <id> [version] | capital <village id> [ruler] | warrant <player> [end] | save | reload | quit";

    private static MinecraftServer server;
    private static ServerPlayer player;

    private Console() {}

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "run/world");
        // Other mods named after the world folder are installed, as in a game launch.
        for (int i = 1; i < args.length; i++) ModList.get().mods.put(args[i], "1.0.0");
        server = ModLoader.start(world);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(HELP);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+");
            try {
                if (w[0].equals("quit")) break;
                if (w[0].equals("reload")) {
                    Map<String, Integer> names = new LinkedHashMap<>();
                    server.getPlayerList().getPlayers().forEach(p -> names.put(p.getGameProfile().getName(), p.permissionLevel));
                    String current = player == null ? null : player.getGameProfile().getName();
                    ModLoader.stop(server);
                    server = ModLoader.start(world);
                    names.forEach((n, op) -> ModLoader.login(server, n).permissionLevel = op);
                    player = current == null ? null : ModLoader.login(server, current);
                    System.out.println("> world reloaded");
                } else if (w[0].equals("join")) {
                    player = ModLoader.login(server, w[1]);
                    System.out.println("> playing as " + w[1]);
                } else if (player == null) {
                    System.out.println("> join a player first");
                } else {
                    act(line, w);
                }
            } catch (RuntimeException e) {
                System.out.println("> " + e);
            }
        }
        ModLoader.stop(server);
    }

    @SuppressWarnings("unchecked")
    private static void act(String line, String[] w) {
        ServerLevel level = player.serverLevel();
        switch (w[0]) {
            case "op" -> {
                player.permissionLevel = Integer.parseInt(w[1]);
                Minecraft.getInstance().player.permissionLevel = player.permissionLevel;
            }
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) ModLoader.tick(server); }
            case "tp" -> player.teleportTo(level, num(w[1]), num(w[2]), num(w[3]), 0, 0);
            case "villager" -> {
                VillagerEntityMCA villager = VillagerEntityMCA.TYPE.create(level);
                villager.setProfessionId(w.length < 2 ? "mca:none" : w[1].contains(":") ? w[1] : "mca:" + w[1]);
                Vec3 at = w.length > 4 ? new Vec3(num(w[2]), num(w[3]), num(w[4])) : player.position().add(2, 0, 0);
                villager.setPos(at.x, at.y, at.z);
                level.addFreshEntity(villager);
                VillageManager.get(level).getVillages().stream().filter(v -> v.isWithinBorder(villager.blockPosition()))
                        .findFirst().ifPresent(v -> v.addResident(villager));
                System.out.println("> villager #" + villager.getId() + " (" + villager.getProfessionId() + ") at " + at
                        + (villager.getHomeVillageId() < 0 ? "" : " in village " + villager.getHomeVillageId()));
            }
            case "village" -> {
                VillageManager villages = VillageManager.get(level);
                int r = w.length > 2 ? Integer.parseInt(w[2]) : 32, id = villages.getVillages().size() + 1;
                BlockPos c = player.blockPosition();
                Village village = new Village(id, w[1], c, c.offset(-r, -r, -r), c.offset(r, r, r));
                village.addBuilding(new Building("house", c.offset(-3, 0, -3), c.offset(3, 4, 3)));
                villages.add(village);
                System.out.println("> village " + id + " '" + w[1] + "' around " + c.toShortString());
            }
            case "building" -> {
                BlockPos a = pos(w, 2), b = pos(w, 5);
                Village village = VillageManager.get(level).getVillages().stream().filter(v -> v.isWithinBorder(a)).findFirst().orElseThrow();
                village.addBuilding(new Building(w[1], a, b));
                System.out.println("> " + w[1] + " added to village " + village.getId());
            }
            case "give" -> {
                if (!BuiltInRegistries.ITEM.containsKey(id(w[1]))) throw new IllegalArgumentException("no item " + w[1]);
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id(w[1])), w.length > 2 ? Integer.parseInt(w[2]) : 1);
                player.getInventory().add(stack);
            }
            case "place" -> {
                if (!BuiltInRegistries.BLOCK.containsKey(id(w[1]))) throw new IllegalArgumentException("no block " + w[1]);
                level.setBlock(pos(w, 2), BuiltInRegistries.BLOCK.get(id(w[1])).defaultBlockState(), 3);
            }
            case "use" -> {
                BlockPos pos = pos(w, 1);
                BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
                if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND)).isCanceled()) { System.out.println("> " + InteractionResult.FAIL); break; }
                // Crouching with an item in hand, the item acts before the block, as in the game.
                InteractionResult result = player.isShiftKeyDown() && !player.getMainHandItem().isEmpty() ? InteractionResult.PASS
                        : level.getBlockState(pos).use(level, player, InteractionHand.MAIN_HAND, hit);
                if (result == InteractionResult.PASS) result = player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
                // When both the block and the held item pass, only the RightClickItem event is
                // posted and the item's own use is never called. In the game, the item's use
                // follows when that event is not cancelled.
                if (result == InteractionResult.PASS && NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled()) result = InteractionResult.FAIL;
                System.out.println("> " + result);
            }
            case "interact" -> {
                Entity target = entity(level, w[1]);
                PlayerInteractEvent.EntityInteractSpecific event = NeoForge.EVENT_BUS.post(
                        new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target));
                System.out.println("> " + (event.isCanceled() ? "taken by the mod" : target.interact(player, InteractionHand.MAIN_HAND)));
            }
            case "hit" -> {
                Entity target = entity(level, w[1]);
                if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) System.out.println("> the blow is held back");
                else target.hurt(level.damageSources().playerAttack(player), w.length > 2 ? (float) num(w[2]) : 1);
            }
            case "drop" -> {
                ItemEntity item = new ItemEntity(level, player.getX(), player.getEyePosition().y - 0.3, player.getZ(), player.getMainHandItem());
                player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                if (NeoForge.EVENT_BUS.post(new ItemTossEvent(item, player)).isCanceled()) System.out.println("> the toss is cancelled");
                else level.addFreshEntity(item);
            }
            case "inv" -> {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++)
                    if (!player.getInventory().getItem(i).isEmpty())
                        System.out.println("> " + i + ": " + player.getInventory().getItem(i).getHoverName().getString() + " x" + player.getInventory().getItem(i).getCount());
            }
            case "screen" -> {
                if (Minecraft.getInstance().screen == null) System.out.println("> no screen open");
                else Minecraft.getInstance().screen.standInText().forEach(t -> MinecraftServer.output.accept("[screen] " + t));
            }
            case "click" -> {
                String label = line.substring(line.indexOf(' ') + 1);
                Screen.standInShift = label.startsWith("shift ");
                boolean clicked = Minecraft.getInstance().screen != null && Minecraft.getInstance().screen.standInClick(Screen.standInShift ? label.substring(6) : label);
                Screen.standInShift = false;
                System.out.println("> " + (clicked ? "clicked" : "nothing to click"));
            }
            case "slot" -> player.getInventory().selected = Integer.parseInt(w[1]);
            case "break" -> {
                BlockPos pos = pos(w, 1);
                BlockState state = level.getBlockState(pos);
                if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) System.out.println("> the block stays");
                else {
                    state.getBlock().playerWillDestroy(level, pos, state, player);
                    level.destroyBlock(pos, !player.isCreative(), player, 512);
                }
            }
            case "where" -> {
                Entity e = w.length > 1 ? entity(level, w[1]) : player;
                System.out.println("> #" + e.getId() + " " + e.getName().getString() + " at " + e.blockPosition().toShortString());
            }
            case "crouch" -> {
                player.setShiftKeyDown(!player.isShiftKeyDown());
                System.out.println("> " + (player.isShiftKeyDown() ? "crouching" : "standing"));
            }
            case "close" -> { if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.m_7379_(); }
            case "config" -> {
                ModConfigSpec.ConfigValue<Object> value = ModConfigSpec.LOADED.stream().flatMap(spec -> spec.values.stream())
                        .filter(v -> v.path.equals(w[1]) || v.path.endsWith("." + w[1])).findFirst().map(v -> (ModConfigSpec.ConfigValue<Object>) v).orElseThrow();
                Object old = value.getDefault();
                value.set(old instanceof Boolean ? Boolean.valueOf(w[2]) : old instanceof Integer ? Integer.valueOf(w[2])
                        : old instanceof Long ? Long.valueOf(w[2]) : old instanceof Double ? Double.valueOf(w[2])
                        : old instanceof Enum<?> e ? Enum.valueOf(e.getDeclaringClass(), w[2])
                        : old instanceof List<?> ? List.of(w.length > 2 ? w[2].split(",") : new String[0]) : w[2]);
                System.out.println("> " + value.path + " = " + value.get());
                ModLoader.modBus.post(new ModConfigEvent.Reloading()); // as the game does when a config file changes
            }
            case "mod" -> {
                ModList.get().mods.put(w[1], w.length > 2 ? w[2] : "1.0.0");
                System.out.println("> " + w[1] + " counts as installed from the next start (reload)");
            }
            case "capital" -> {
                CapitalRecord capital = new CapitalRecord(Integer.parseInt(w[1]), level.dimension().location().toString());
                if (w.length > 2) capital.playerSovereignId = server.getPlayerList().getPlayerByName(w[2]).getUUID();
                CapitalManager.add(level, capital);
                System.out.println("> village " + w[1] + " is a capital" + (w.length > 2 ? " ruled by " + w[2] : ""));
            }
            case "wear" -> {
                ItemStack held = player.getMainHandItem();
                if (!held.isEmpty() && !(held.getItem() instanceof Equipable e && e.getEquipmentSlot() == EquipmentSlot.HEAD))
                    throw new IllegalArgumentException("the helmet slot does not take " + held.getHoverName().getString());
                player.setItemSlot(EquipmentSlot.MAINHAND, player.getItemBySlot(EquipmentSlot.HEAD));
                player.setItemSlot(EquipmentSlot.HEAD, held);
                System.out.println("> on the head: " + (held.isEmpty() ? "nothing" : held.getHoverName().getString()));
            }
            case "pearl" -> {
                EntityTeleportEvent.EnderPearl pearl = NeoForge.EVENT_BUS.post(new EntityTeleportEvent.EnderPearl(player, num(w[1]), num(w[2]), num(w[3])));
                if (!pearl.isCanceled()) player.teleportTo(level, pearl.getTargetX(), pearl.getTargetY(), pearl.getTargetZ(), player.getYRot(), player.getXRot());
                System.out.println("> " + (pearl.isCanceled() ? "the pearl's teleport is cancelled" : "landed at " + player.blockPosition().toShortString()));
            }
            case "photo" -> {
                Entity target = entity(level, w[1]);
                Vec3 to = target.getBoundingBox().getCenter().subtract(player.getEyePosition());
                player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
                player.setXRot((float) Math.toDegrees(-Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
                CompoundTag frame = new CompoundTag();
                frame.putString("Id", player.getGameProfile().getName() + "_" + level.getGameTime());
                frame.putUUID("PhotographerId", player.getUUID());
                MinecraftForge.EVENT_BUS.post(new ModifyFrameDataEvent(player, frame, new ArrayList<>(List.of(target))));
                System.out.println("> photographed #" + target.getId() + " (frame " + frame.getString("Id") + ")");
            }
            case "goods" -> {
                SimpleContainer goods = ((AbstractVillager) entity(level, w[1])).getInventory();
                if (w.length > 2 && !BuiltInRegistries.ITEM.containsKey(id(w[2]))) throw new IllegalArgumentException("no item " + w[2]);
                ItemStack stack = w.length < 3 ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(id(w[2])), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                for (int i = 0; i < goods.getContainerSize(); i++) {
                    if (!stack.isEmpty() && goods.getItem(i).isEmpty()) { goods.setItem(i, stack); stack = ItemStack.EMPTY; }
                    if (!goods.getItem(i).isEmpty()) System.out.println("> " + i + ": " + goods.getItem(i).getHoverName().getString() + " x" + goods.getItem(i).getCount());
                }
            }
            case "warrant" -> { // another mod's part: an outside authority files or ends a warrant through the mod's public API
                FiscalEnforcementApi.registerAuthority(server, "guild", (id, community) -> true);
                UUID warrant = UUID.nameUUIDFromBytes(("guild:" + w[1]).getBytes()), subject = server.getPlayerList().getPlayerByName(w[1]).getUUID();
                FiscalEnforcementApi.Result r = w.length > 2 ? FiscalEnforcementApi.cancel(server, UUID.randomUUID(), "guild", warrant, "settled")
                        : FiscalEnforcementApi.request(server, new FiscalEnforcementApi.WarrantRequest(UUID.randomUUID(), "guild", warrant, UUID.randomUUID(),
                        UUID.randomUUID(), subject, w[1], List.of(CrimeCommunityResolver.resolve(player, level).orElseThrow()), "The Guild",
                        "unpaid_tax", level.getGameTime() + 24_000L, 6_000L, false));
                System.out.println("> the guild's warrant against " + w[1] + ": " + r.status() + " " + r.detail());
            }
            case "save" -> { server.saveAll(); System.out.println("> saved"); }
            default -> {
                if (line.startsWith("/")) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                else System.out.println(HELP);
            }
        }
    }

    private static ResourceLocation id(String name) {
        Items.AIR.toString(); // vanilla items and blocks register when their classes load
        Blocks.AIR.toString();
        if (name.contains(":")) return ResourceLocation.tryParse(name);
        // A bare name is the game's, or else a loaded mod's.
        ResourceLocation vanilla = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        if (BuiltInRegistries.ITEM.containsKey(vanilla) || BuiltInRegistries.BLOCK.containsKey(vanilla)) return vanilla;
        for (String namespace : ModList.get().mods.keySet()) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
            if (BuiltInRegistries.ITEM.containsKey(id) || BuiltInRegistries.BLOCK.containsKey(id)) return id;
        }
        return vanilla;
    }

    private static Entity entity(ServerLevel level, String id) {
        Entity entity = level.getEntity(Integer.parseInt(id.replace("#", "")));
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    private static BlockPos pos(String[] w, int from) {
        return BlockPos.containing(num(w[from]), num(w[from + 1]), num(w[from + 2]));
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }
}
