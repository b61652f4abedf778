/*
 * Exposes the stolen goods recorded against a non-player thief as frisk slots that can be looked
 * at but never emptied or filled. held pulls the thief's recoverable records from the server's
 * CrimeWorldData in a fixed order. indexOf turns each transaction id into a slot index, and
 * recordAt maps a slot back to its record by scanning that list again. display builds the shown
 * stack anew on every call: either the recorded stack or a currency purse, stamped with a
 * custom-data marker and an owner lore line. Nothing is cached, so every lookup reflects the
 * current world data.
 */
package dev.selradex.mcacrime.frisk;

import com.mojang.authlib.GameProfile;

import dev.selradex.mcacrime.economy.Currencies;
import dev.selradex.mcacrime.economy.Currency;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.StolenGoodsRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.jetbrains.annotations.Nullable;

/**
 * Surfaces stolen goods a non-player entity is carrying as read-only frisk slots.
 * Records with a stack show that stack; currency-only records get a tagged
 * purse display.
 */
public final class StolenGoodsInventoryProvider implements InventoryProvider {
    /**
     * recordAt compares this against a ref's provider id, so refs that belong to other providers
     * never resolve to a record.
     */
    public static final String ID = "stolen_goods";

    /**
     * Key under the stack's custom data that holds the record and owner UUIDs written by display.
     */
    public static final String MARKER = "mcacrime_stolen";

    @Override
    public String id() {
        return ID;
    }

    /**
     * Returns an empty list for null subjects, players, or entities not in a ServerLevel. The
     * result is a new ArrayList, so removeIf and sort do not touch the world data. Sorting by
     * stolenAt, then transactionId, gives a repeatable order even when two records share a tick.
     */
    public static List<StolenGoodsRecord> held(@Nullable LivingEntity subject) {
        if (subject == null
                || subject instanceof Player
                || !(subject.level() instanceof ServerLevel level)) {
            return List.of();
        }
        MinecraftServer server = level.getServer();
        if (server == null) return List.of();
        List<StolenGoodsRecord> records = new ArrayList<>(
                CrimeWorldData.get(server).stolenGoodsByThief(subject.getUUID()));
        // Only records that can still be recovered are shown.
        records.removeIf(record -> !record.recoverable());
        records.sort(Comparator.comparingLong(StolenGoodsRecord::stolenAt)
                .thenComparing(StolenGoodsRecord::transactionId));
        return records;
    }

    /** Non-negative slot index derived from the transaction id's hash. */
    public static int indexOf(StolenGoodsRecord record) {
        // Masking clears the sign bit, so a hash of -5 (0xFFFFFFFB) becomes 0x7FFFFFFB. Two ids
        // with equal hashes share one index.
        return record.transactionId().hashCode() & 0x7fff_ffff;
    }

    @Nullable
    public static StolenGoodsRecord recordAt(@Nullable LivingEntity subject, @Nullable FriskSlotRef ref) {
        if (ref == null || !ID.equals(ref.providerId())) return null;
        // Linear rescan of held. When indices coincide, the earliest record in held order always
        // wins.
        for (StolenGoodsRecord record : held(subject)) {
            if (indexOf(record) == ref.index()) return record;
        }
        return null;
    }

    @Override
    public boolean supports(LivingEntity subject) {
        // True whenever a recoverable record exists, even if display yields nothing for it, in
        // which case slots returns an empty list.
        return !held(subject).isEmpty();
    }

    @Override
    public List<FriskSlotRef> slots(LivingEntity subject) {
        List<FriskSlotRef> refs = new ArrayList<>();
        for (StolenGoodsRecord record : held(subject)) {
            // Records with nothing to display get no slot.
            if (display(subject, record).isEmpty()) continue;
            // Every stolen slot reuses ID and the hash index, so the ref alone is enough for
            // recordAt to find the record again.
            refs.add(new FriskSlotRef(ID, FriskSlotKind.STOLEN, indexOf(record)));
        }
        return refs;
    }

    @Override
    public ItemStack peek(LivingEntity subject, FriskSlotRef ref) {
        StolenGoodsRecord record = recordAt(subject, ref);
        // The display is rebuilt here, so a record that became unrecoverable since slots was
        // called peeks as empty.
        return record == null ? ItemStack.EMPTY : display(subject, record);
    }

    @Override
    public ItemStack extract(LivingEntity subject, FriskSlotRef ref, int count) {
        // Read-only: nothing can be taken out.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean restore(LivingEntity subject, FriskSlotRef ref, ItemStack stack) {
        // Read-only: nothing can be put back.
        return false;
    }

    @Nullable
    public static UUID ownerOf(@Nullable LivingEntity subject, @Nullable FriskSlotRef ref) {
        StolenGoodsRecord record = recordAt(subject, ref);
        // Null when the ref no longer matches a held record.
        return record == null ? null : record.owner();
    }

    /** The tagged, lore-labelled frisk display for a stolen-goods record. */
    static ItemStack display(@Nullable LivingEntity subject, StolenGoodsRecord record) {
        if (subject == null) return ItemStack.EMPTY;
        ItemStack shown;
        boolean purse = false;
        // A stored stack takes priority over currency. A record with both shows only the stack and
        // gets no purse hint.
        if (record.hasStack()) {
            shown = record.stack(subject.level().registryAccess());
            if (shown.isEmpty()) return ItemStack.EMPTY;
        } else if (record.currency() > 0L) {
            shown = new ItemStack(purseIcon(record));
            shown.set(DataComponents.ITEM_NAME,
                    Component.translatable("mcacrime.stolen.purse", formatCurrency(record)));
            purse = true;
        } else {
            return ItemStack.EMPTY;
        }
        CompoundTag marker = new CompoundTag();
        marker.putUUID("record", record.transactionId());
        marker.putUUID("owner", record.owner());
        // update merges the marker into any custom data the stack already carries instead of
        // replacing it.
        CustomData.update(DataComponents.CUSTOM_DATA, shown, tag -> tag.put(MARKER, marker));
        // The owner line is appended after any existing lore on the recorded stack.
        ItemLore lore = shown.getOrDefault(DataComponents.LORE, ItemLore.EMPTY)
                .withLineAdded(Component.translatable("mcacrime.stolen.from", ownerName(subject, record.owner())));
        if (purse) {
            lore = lore.withLineAdded(Component.translatable("mcacrime.stolen.purse_hint"));
        }
        shown.set(DataComponents.LORE, lore);
        return shown;
    }

    /**
     * Uses the active currency's item form only when the record belongs to that currency and the
     * id resolves to something other than air. Otherwise it falls back to paper.
     */
    private static Item purseIcon(StolenGoodsRecord record) {
        Currency active = Currencies.active();
        if (sameProvider(record, active)) {
            Item item = active.itemForm().map(BuiltInRegistries.ITEM::get).orElse(null);
            if (item != null && item != Items.AIR) return item;
        }
        return Items.PAPER;
    }

    private static Component formatCurrency(StolenGoodsRecord record) {
        Currency active = Currencies.active();
        // Foreign currencies are not converted. For example, 250 units from another provider show
        // as the raw number followed by that provider id in parentheses.
        return sameProvider(record, active)
                ? active.format(record.currency())
                : Component.literal(record.currency() + " (" + record.providerId() + ")");
    }

    static boolean sameProvider(StolenGoodsRecord record, Currency active) {
        // An empty provider id is treated as belonging to the active currency.
        return record.providerId().isEmpty() || record.providerId().equals(active.id().toString());
    }

    private static Component ownerName(@Nullable LivingEntity subject, UUID owner) {
        // Resolves the name in order of preference: an online player, then the server's profile
        // cache, then a translatable unknown-owner text when there is no server or no match.
        MinecraftServer server = subject != null && subject.level() instanceof ServerLevel level
                ? level.getServer() : null;
        if (server != null) {
            ServerPlayer online = server.getPlayerList().getPlayer(owner);
            if (online != null) return online.getName();
            GameProfileCache cache = server.getProfileCache();
            if (cache != null) {
                Optional<GameProfile> profile = cache.get(owner);
                if (profile.isPresent()) return Component.literal(profile.get().getName());
            }
        }
        return Component.translatable("mcacrime.stolen.unknown_owner");
    }
}
