/* Plain stand-in for the host (Minecraft), written from the mod's callers: a player with profile, inventory, abilities, open menu (its screen shown on the one client) and chat shown through MinecraftServer.output. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /**
     * This is one counter shared by all players that only grows, whereas the game gives each
     * server player its own id that wraps back to 1 after 100.
     */
    private static int nextContainerId = 1;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final AbstractContainerMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        this(level, profile);
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        setYRot(yRot);
    }
    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
        inventoryMenu = containerMenu = new AbstractContainerMenu(null, 0) {{
            for (int i = 0; i < inventory.getContainerSize(); i++) addSlot(new Slot(inventory, i, 0, 0));
        }};
    }

    /** An open menu that is no longer valid is closed. */
    @Override public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }

    public GameProfile getGameProfile() { return profile; }
    public GameProfile m_36316_() { return getGameProfile(); }
    public Inventory getInventory() { return inventory; }
    /** Host-internal: custom stat counts by stat id. */
    public final Map<ResourceLocation, Integer> stats = new HashMap<>();
    /** Adds one to a custom stat. */
    public void awardStat(ResourceLocation stat) { stats.merge(stat, 1, Integer::sum); }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean m_7500_() { return isCreative(); }
    /**
     * This is always false here, while in the game a player in spectator mode reports true.
     */
    @Override public boolean isSpectator() { return false; }
    /**
     * This is fixed at standing height, while the game lowers a player's eyes when crouching,
     * swimming or gliding.
     */
    @Override public float getEyeHeight() { return 1.62F; }
    @Override public Component getName() { return Component.literal(profile.getName()); }

    public void sendSystemMessage(Component message) { MinecraftServer.output.accept("[" + profile.getName() + "] " + message.getString()); }
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) MinecraftServer.output.accept("[" + profile.getName() + " action bar] " + message.getString());
        else sendSystemMessage(message);
    }
    public void m_5661_(Component message, boolean actionBar) { displayClientMessage(message, actionBar); }

    /** Builds the provider's menu under a new container id and makes it the open one (its screen opens as below, with no extra data). */
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, data -> { }); }
    public OptionalInt m_5893_(@Nullable MenuProvider provider) { return openMenu(provider); }
    /** Opens the menu, and on the one client's player also its screen, built from the extra data. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        int next = nextContainerId++;
        AbstractContainerMenu menu = provider.createMenu(next, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        OptionalInt id = OptionalInt.of(next);
        LocalPlayer client = Minecraft.getInstance().player;
        if (id.isPresent() && client != null && client.getUUID().equals(getUUID()))
            MenuScreens.open(this, containerMenu.getType(), id.getAsInt(), extraData, provider.getDisplayName());
        containerMenu.broadcastChanges();
        return id;
    }
    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) { return openMenu(provider, data -> data.writeBlockPos(pos)); }
    public void closeContainer() { containerMenu.removed(this); containerMenu = inventoryMenu; }

    /**
     * The game gives a dropped item a throw speed and a pickup delay, and records the thrower when
     * asked; this stub ignores includeThrowerName and leaves the item still.
     */
    @Nullable public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }
}
