/* Plain stand-in for the host (Minecraft), written from the mod's callers: an entity with level, position, box, ids, name, tags and data attachments (either naming of a hook may be overridden). */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

/**
 * Unlike Minecraft's entity, nothing here is synced to clients or written out as save data; fields
 * and attachments live only in memory.
 */
public abstract class Entity implements IAttachmentHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float xRot, yRot, yHeadRot, yBodyRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean removed, onGround, shiftKeyDown, invisible;
    @Nullable private Component customName;
    private final Set<String> tags = new HashSet<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    @Nullable private CompoundTag persistentData;
    public float fallDistance;
    public boolean hurtMarked;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level;
        this.bb = makeBoundingBox();
    }

    public EntityType<?> getType() { return type; }
    public EntityType<?> m_6095_() { return getType(); }
    public Level level() { return level; }
    public Level m_9236_() { return level(); }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    @Nullable public MinecraftServer m_20194_() { return getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public UUID m_20148_() { return getUUID(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /**
     * Ticking only counts tickCount here, whereas Minecraft's tick also runs baseTick (fire, air,
     * portals and similar upkeep).
     */
    public void tick() { tickCount++; }

    // position, rotation, motion, box
    public double getX() { return x; }
    public double m_20185_() { return getX(); }
    public double getY() { return y; }
    public double m_20186_() { return getY(); }
    public double getZ() { return z; }
    public double m_20189_() { return getZ(); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 m_20182_() { return position(); }
    /**
     * The partial tick is ignored here: the current position comes back, while Minecraft blends
     * the previous and current positions.
     */
    public Vec3 getPosition(float partialTick) { return position(); }
    public Vec3 m_20318_(float partialTick) { return getPosition(partialTick); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos m_20183_() { return blockPosition(); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 m_146892_() { return getEyePosition(); }
    public void setPos(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_6034_(double x, double y, double z) { m_20343_(x, y, z); setBoundingBox(makeBoundingBox()); }
    public void m_20343_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public void setYBodyRot(float rot) { yBodyRot = rot; }
    /**
     * Uses the current rotations and ignores partialTick, whereas Minecraft interpolates the
     * rotations first; the formula itself matches.
     */
    public Vec3 getViewVector(float partialTick) {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    public Vec3 m_20252_(float partialTick) { return getViewVector(partialTick); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    protected AABB makeBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }
    public AABB getBoundingBox() { return bb; }
    public AABB m_20191_() { return getBoundingBox(); }
    public void setBoundingBox(AABB box) { m_20011_(box); }
    public void m_20011_(AABB box) { bb = box; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    /**
     * Entities never ride here, so the root vehicle is always the entity itself, unlike Minecraft,
     * which climbs to the topmost vehicle.
     */
    public Entity getRootVehicle() { return this; }

    // life
    public boolean isAlive() { return !removed; }
    public boolean m_6084_() { return isAlive(); }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public void m_146870_() { discard(); }
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return m_6096_(player, hand); }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean isPickable() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Crouching follows the shift-key flag here, whereas Minecraft checks for the crouching pose.
     */
    public boolean isCrouching() { return isShiftKeyDown(); }
    public boolean m_6047_() { return isCrouching(); }
    public boolean hasPermissions(int level) { return false; }
    /**
     * No sound plays here unless a subclass overrides m_5496_.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) { m_5496_(sound, volume, pitch); }
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}

    // names and tags
    protected Component getTypeName() { return type.getDescription(); }
    public Component getName() { return customName != null ? customName : getTypeName(); }
    public Component getDisplayName() { return getName(); }
    public Component m_5446_() { return getDisplayName(); }
    @Nullable public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { customName = name; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // saved data and data attachments
    public CompoundTag getPersistentData() { return persistentData == null ? persistentData = new CompoundTag() : persistentData; }
    protected void addAdditionalSaveData(CompoundTag tag) { m_7380_(tag); }
    protected void m_7380_(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) { m_7378_(tag); }
    protected void m_7378_(CompoundTag tag) {}
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this)); }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    @SuppressWarnings("unchecked")
    public <T> Optional<T> getExistingData(AttachmentType<T> type) { return Optional.ofNullable((T) attachments.get(type)); }
    public <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) { return getExistingData(type.get()); }
    @SuppressWarnings("unchecked")
    @Nullable public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }
    @Nullable public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
    public boolean hasData(Supplier<? extends AttachmentType<?>> type) { return hasData(type.get()); }
    @SuppressWarnings("unchecked")
    @Nullable public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }
    @Nullable public <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }

    // hooks the 1.20.1-style subclasses override
    public ItemStack m_142340_() { return ItemStack.EMPTY; }
    @Nullable public Packet<ClientGamePacketListener> m_5654_() { return null; }
    /**
     * A fixed 64-block render range is used here, whereas Minecraft scales the range by the
     * bounding-box size and the view scale.
     */
    public boolean m_6783_(double distanceSqr) { return distanceSqr < 4096.0; }
    public Vec3 m_7398_(float partialTick) { return getPosition(partialTick).add(0.0, getEyeHeight() * 0.7, 0.0); }
}
