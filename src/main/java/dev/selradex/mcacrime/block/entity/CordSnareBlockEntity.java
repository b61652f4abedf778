/*
 * Implements a placeable trap that holds one restraint item and applies it to the first eligible
 * living entity that steps onto its centre. The block's use handler routes right-clicks to arming,
 * status display or disarming, and the step handler springs the trap by handing the payload to
 * RestraintService. Every change to the payload bumps a generation counter and syncs the block's
 * ARMED property through setArmed. Payload, owner, state and generation are saved with the block
 * and read back on load.
 */
package dev.selradex.mcacrime.block.entity;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.audio.CrimeSounds;
import dev.selradex.mcacrime.block.CordSnareBlock;
import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.detect.EntitySelectors;
import dev.selradex.mcacrime.detention.DetentionService;
import dev.selradex.mcacrime.guard.GuardAuthority;
import dev.selradex.mcacrime.item.CrimeItems;
import dev.selradex.mcacrime.restraint.ApplicationTransaction;
import dev.selradex.mcacrime.restraint.CustodyTransitionService;
import dev.selradex.mcacrime.restraint.PhysicalRestraintState;
import dev.selradex.mcacrime.restraint.RestraintFamily;
import dev.selradex.mcacrime.restraint.RestraintService;
import dev.selradex.mcacrime.restraint.RestraintSlot;
import dev.selradex.mcacrime.restraint.RigProfile;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A cord snare holding a single restraint item as its payload. {@code ARMED} means a payload is
 * loaded and waiting for a subject; {@code SPENT} means a trigger applied the payload as a
 * restraint. The payload returns to the arming player's inventory only when that player disarms
 * the trap; otherwise it is dropped at the trap.
 */
public class CordSnareBlockEntity extends BlockEntity {
    /** How long a refused subject is ignored before the trap tries it again. */
    private static final long REFUSAL_COOLDOWN_TICKS = 40L;
    /** Horizontal capture radius around the block centre. */
    private static final double TRIGGER_RADIUS = 0.45D;

    public enum State {
        EMPTY,
        ARMED,
        SPENT;

        /**
         * Matches names without regard to case, so the lowercase form written by saveAdditional
         * reads back; any unrecognised value falls back to EMPTY.
         */
        static State parse(String raw) {
            for (State state : values()) {
                if (state.name().equalsIgnoreCase(raw)) {
                    return state;
                }
            }
            return EMPTY;
        }
    }

    /**
     * Holds at most one item; load stores a single-count copy, and every path that empties it also
     * moves state away from ARMED.
     */
    private ItemStack payload = ItemStack.EMPTY;
    /**
     * The arming player's UUID; stepped only fires while this player is online and uses them as
     * the one applying the restraint.
     */
    @Nullable
    private UUID owner;
    /**
     * Shown by inspect to players other than the owner, with "?" used when it is blank.
     */
    private String ownerName = "";
    private State state = State.EMPTY;
    /**
     * Rises by one each time the payload is loaded, removed, dropped or spent; disarming an
     * already empty trap leaves it unchanged.
     */
    private long generation;
    /**
     * Only the most recently refused subject is remembered, so refusing a second subject ends the
     * first one's cooldown.
     */
    @Nullable
    private UUID lastRefused;
    /**
     * Read only after lastRefused matches, so the subtraction in stepped never runs against this
     * starting minimum.
     */
    private long lastRefusedAt = Long.MIN_VALUE;

    public CordSnareBlockEntity(BlockPos pos, BlockState blockState) {
        super(CrimeBlockEntities.CORD_SNARE.get(), pos, blockState);
    }

    public State state() {
        return state;
    }

    public long generation() {
        return generation;
    }

    /**
     * Right-click with a restraint item arms the trap; right-click empty-handed shows status,
     * crouching empty-handed disarms it.
     */
    public InteractionResult use(ServerPlayer actor, InteractionHand hand, BlockPos pos, BlockState blockState) {
        // Checks run in order: crouching empty-handed disarms before plain empty-handed
        // inspection, and a held item that fits no restraint slot returns PASS.
        ItemStack held = actor.getItemInHand(hand);
        if (held.isEmpty() && actor.isCrouching()) {
            return disarm(actor, pos, blockState);
        }
        if (held.isEmpty()) {
            inspect(actor);
            return InteractionResult.CONSUME;
        }
        if (CordSnareBlockEntity.slotFor(held, null).isPresent()) {
            return load(actor, hand, held, pos, blockState);
        }
        return InteractionResult.PASS;
    }

    private InteractionResult load(ServerPlayer actor, InteractionHand hand, ItemStack held, BlockPos pos,
            BlockState blockState) {
        if (!CordSnareBlockEntity.enabled()) {
            actor.displayClientMessage(Component.translatable("mcacrime.snare.disabled"), true);
            return InteractionResult.CONSUME;
        }
        if (!this.payload.isEmpty()) {
            actor.displayClientMessage(Component.translatable("mcacrime.snare.full",
                    this.payload.getHoverName()), true);
            return InteractionResult.CONSUME;
        }
        if (!ServerMutationGate.allows(actor.getServer())) {
            return InteractionResult.FAIL;
        }
        // The copy is taken before the held stack shrinks, so the payload survives even when the
        // player's last item is used up; creative players keep their stack.
        this.payload = held.copyWithCount(1);
        if (!actor.getAbilities().instabuild) {
            held.shrink(1);
        }
        // Arming a SPENT trap is allowed because springing empties the payload; the new arming
        // player replaces any earlier owner.
        this.owner = actor.getUUID();
        this.ownerName = actor.getGameProfile().getName();
        this.state = State.ARMED;
        ++this.generation;
        this.setArmed(blockState, pos, true);
        CrimeSounds.snareSet(this.level, pos);
        actor.displayClientMessage(Component.translatable("mcacrime.snare.armed", this.payload.getHoverName()), true);
        return InteractionResult.CONSUME;
    }

    private InteractionResult disarm(ServerPlayer actor, BlockPos pos, BlockState blockState) {
        // With nothing loaded this only clears a SPENT state and the block property, without
        // bumping generation.
        if (this.payload.isEmpty()) {
            this.state = State.EMPTY;
            this.setArmed(blockState, pos, false);
            actor.displayClientMessage(Component.translatable("mcacrime.snare.empty"), true);
            return InteractionResult.CONSUME;
        }
        ItemStack back = this.payload;
        this.payload = ItemStack.EMPTY;
        this.state = State.EMPTY;
        ++this.generation;
        this.setArmed(blockState, pos, false);
        boolean mine = actor.getUUID().equals(this.owner);
        // Any player may disarm; the owner check runs first, so a non-owner never receives the
        // item, and an owner whose inventory rejects it also gets it dropped.
        if (!mine || !actor.getInventory().add(back)) {
            // Only the owner gets the payload back into the inventory; otherwise it drops at the trap.
            Containers.dropItemStack(this.level, pos.getX() + 0.5D, pos.getY() + 0.2D, pos.getZ() + 0.5D, back);
        }
        this.owner = null;
        this.ownerName = "";
        CrimeSounds.snareSet(this.level, pos);
        actor.displayClientMessage(Component.translatable("mcacrime.snare.disarmed"), true);
        return InteractionResult.CONSUME;
    }

    private void inspect(ServerPlayer actor) {
        // Names the owner as "nobody", "you" or the stored name, depending on who is looking.
        Component who = this.owner == null
                ? Component.translatable("mcacrime.snare.nobody")
                : actor.getUUID().equals(this.owner)
                        ? Component.translatable("mcacrime.snare.you")
                        : Component.literal(this.ownerName.isEmpty() ? "?" : this.ownerName);
        MutableComponent line = switch (this.state) {
            case EMPTY -> Component.translatable("mcacrime.snare.inspect.empty");
            case ARMED -> Component.translatable("mcacrime.snare.inspect.armed", this.payload.getHoverName(), who);
            case SPENT -> Component.translatable("mcacrime.snare.inspect.spent");
        };
        actor.displayClientMessage(line, true);
    }

    /** Called when an entity steps on the snare; springs it if the subject is within the capture footprint. */
    public void stepped(ServerLevel level, BlockPos pos, BlockState blockState, LivingEntity subject) {
        if (this.state != State.ARMED || this.payload.isEmpty() || this.owner == null || !CordSnareBlockEntity.enabled()) {
            return;
        }
        // Springing needs the arming player as a live ServerPlayer, for the lawful check and for
        // the catch message.
        ServerPlayer armedBy = level.getServer().getPlayerList().getPlayer(this.owner);
        if (armedBy == null) {
            return; // the arming player is offline; the trap waits
        }
        // The arming player, spectators, dead or baby entities, responders, non-adult MCA
        // villagers and anything RestraintService rejects never trigger the trap.
        if (subject == armedBy
                || subject.isSpectator()
                || !subject.isAlive()
                || subject.isBaby()
                || EntitySelectors.isResponder(subject)
                || McaCompat.isMcaVillager(subject) && !McaCompat.isAdult(subject)
                || !RestraintService.restrainable(subject)) {
            return;
        }
        // The footprint is a horizontal circle of radius 0.45 around the block centre; offsets 0.3
        // and 0.3 give 0.18, inside 0.2025, while 0.4 and 0.3 give 0.25 and are ignored. Entities
        // more than half a block above the base are also skipped.
        double dx = subject.getX() - (pos.getX() + 0.5D);
        double dz = subject.getZ() - (pos.getZ() + 0.5D);
        if (dx * dx + dz * dz > TRIGGER_RADIUS * TRIGGER_RADIUS || subject.getY() > pos.getY() + 0.5D) {
            return;
        }
        long now = level.getGameTime();
        // With a 40-tick cooldown, a subject refused at tick 100 is skipped through tick 139 and
        // tried again at tick 140.
        if (subject.getUUID().equals(this.lastRefused) && now - this.lastRefusedAt < REFUSAL_COOLDOWN_TICKS) {
            return; // don't retry a subject the trap just refused
        }
        CrimeWorldData data = CrimeWorldData.get(level.getServer());
        if (!ServerMutationGate.allows(level.getServer()) || DetentionService.forSubject(data, subject.getUUID()).isPresent()) {
            return; // no changes while the server gate is closed, and never snare someone already detained
        }
        // The slot is chosen against this subject's rig and current restraints, so a subject whose
        // legs and arms are both unavailable is refused.
        RestraintSlot slot = slotFor(this.payload, subject).orElse(null);
        if (slot == null) {
            this.refuse(subject, now);
            return;
        }
        // Whether the arming player may lawfully detain the subject is decided once and passed
        // both to the restraint application and to the custody transition.
        boolean lawful = GuardAuthority.mayDetain(armedBy, subject);
        ApplicationTransaction.Result result = RestraintService.applyFromTrap(
                level, pos, subject, this.payload, slot, armedBy.getUUID(), lawful);
        if (!result.applied()) {
            this.refuse(subject, now);
            return;
        }

        // The trap is marked spent only after the application reports success; a failed
        // application keeps it armed and starts the cooldown.
        this.payload = ItemStack.EMPTY;
        this.state = State.SPENT;
        ++this.generation;
        this.setArmed(blockState, pos, false);
        CrimeSounds.snareSprung(level, pos);
        CustodyTransitionService.onTrapSprung(armedBy, subject, lawful);
        armedBy.sendSystemMessage(Component.translatable("mcacrime.snare.caught", subject.getDisplayName()));
    }

    /**
     * Refusals are silent and only remember the subject for the cooldown.
     */
    private void refuse(LivingEntity subject, long now) {
        this.lastRefused = subject.getUUID();
        this.lastRefusedAt = now;
        // Silent: only remembers the subject for the cooldown.
    }

    /**
     * First slot the item could occupy, legs before arms. A null subject only asks whether the
     * item fits any slot at all.
     */
    static Optional<RestraintSlot> slotFor(ItemStack stack, @Nullable LivingEntity subject) {
        RestraintFamily family = CrimeItems.familyFor(stack).orElse(null);
        if (family == null) {
            return Optional.empty();
        }
        RigProfile rig = subject == null ? null : RestraintService.rig(subject);
        PhysicalRestraintState state = subject == null ? null : RestraintService.state(subject);
        // The fixed array decides the preference: LEGS is tried before ARMS.
        for (RestraintSlot slot : new RestraintSlot[] { RestraintSlot.LEGS, RestraintSlot.ARMS }) {
            // Slots are skipped when the item's family has no definition for them, the subject's
            // rig lacks them, or they are already occupied; the rig and occupancy checks apply
            // only when a subject is given.
            if (ApplicationTransaction.definitionFor(family, slot).isEmpty()) {
                continue;
            }
            if (rig != null && !rig.supports(slot)) {
                continue;
            }
            if (state != null && state.occupied(slot)) {
                continue;
            }
            return Optional.of(slot);
        }
        return Optional.empty();
    }

    /**
     * Drop any loaded payload as an inert world item (block break).
     */
    public void dropPayload(Level at, BlockPos pos) {
        if (this.payload.isEmpty()) {
            return;
        }
        // Clears the payload and sets state to EMPTY before dropping, so the item is not dropped
        // twice; the owner and block property are left as they are.
        ItemStack back = this.payload;
        this.payload = ItemStack.EMPTY;
        this.state = State.EMPTY;
        ++this.generation;
        Containers.dropItemStack(at, pos.getX() + 0.5D, pos.getY() + 0.2D, pos.getZ() + 0.5D, back);
    }

    private void setArmed(BlockState blockState, BlockPos pos, boolean armed) {
        // Always marks the entity dirty so the new fields are saved, but replaces the block state
        // only when the ARMED property actually differs. Flag 3 makes the change cause a block
        // update and sends it to clients.
        this.setChanged();
        if (this.level != null && blockState.getValue(CordSnareBlock.ARMED) != armed) {
            this.level.setBlock(pos, blockState.setValue(CordSnareBlock.ARMED, armed), 3);
        }
    }

    static boolean enabled() {
        // Reading the config before it has loaded throws IllegalStateException, and in that case
        // the trap is treated as enabled.
        try {
            return McaCrimeConfig.COMMON.snareEnabled.get();
        } catch (IllegalStateException configNotLoaded) {
            return true;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Payload and owner keys are written only when present, so loadAdditional uses their
        // absence to restore EMPTY and null.
        if (!this.payload.isEmpty()) {
            tag.put("Payload", this.payload.save(registries));
        }
        if (this.owner != null) {
            tag.putUUID("Owner", this.owner);
            tag.putString("OwnerName", this.ownerName);
        }
        tag.putString("State", this.state.name().toLowerCase(Locale.ROOT));
        tag.putLong("Generation", this.generation);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.payload = tag.contains("Payload")
                ? ItemStack.parseOptional(registries, tag.getCompound("Payload"))
                : ItemStack.EMPTY;
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.ownerName = tag.getString("OwnerName");
        this.state = State.parse(tag.getString("State"));
        // An ARMED tag without a payload loads as EMPTY. One with a payload but no owner stays
        // ARMED, but stepped ignores it because the owner is null, and disarming it drops the
        // item.
        if (this.state == State.ARMED && (this.payload.isEmpty() || this.owner == null)) {
            this.state = this.payload.isEmpty() ? State.EMPTY : State.ARMED;
        }
        this.generation = tag.getLong("Generation");
    }
}
