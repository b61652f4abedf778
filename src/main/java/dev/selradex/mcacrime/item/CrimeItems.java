/*
 * Registers the mod's items under the mcacrime namespace: a block item for every block (the four
 * detention devices through DetentionDeviceItem), the restraints and their keys, the creative tools,
 * one item per mask style, the guard badge and the field guide (the guide's icon and recipe).
 * familyFor tells which restraint family a stack belongs to. register hands the register to the mod bus and, at common setup, makes the masks
 * washable in a water cauldron.
 */
package dev.selradex.mcacrime.item;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.block.CrimeBlocks;
import dev.selradex.mcacrime.item.creative.BindBreakerItem;
import dev.selradex.mcacrime.item.creative.CreativeKeyItem;
import dev.selradex.mcacrime.item.creative.CreativeRestraintCutter;
import dev.selradex.mcacrime.item.restraint.RestraintKeyItem;
import dev.selradex.mcacrime.item.tool.DuckTapeItem;
import dev.selradex.mcacrime.mask.MaskWashing;
import dev.selradex.mcacrime.restraint.RestraintFamily;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's item registrations. */
public final class CrimeItems {
    /**
     * The register every item below is added to. Its entries are deferred: each supplier runs only
     * after register attaches the register to the mod bus and the item registry is filled, so the
     * holders here resolve to items only from then on.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(McaCrime.MOD_ID);

    /**
     * The detention devices go through device, which takes each item's id from its block's id, so
     * a device item always shares its block's name.
     */
    public static final DeferredItem<DetentionDeviceItem> PILLORY = device(CrimeBlocks.PILLORY, DetentionDeviceItem.Device.PILLORY);
    public static final DeferredItem<DetentionDeviceItem> GUILLOTINE = device(CrimeBlocks.GUILLOTINE, DetentionDeviceItem.Device.GUILLOTINE);
    public static final DeferredItem<DetentionDeviceItem> GALLOWS = device(CrimeBlocks.GALLOWS, DetentionDeviceItem.Device.GALLOWS);
    public static final DeferredItem<DetentionDeviceItem> CORD_SNARE = device(CrimeBlocks.CORD_SNARE, DetentionDeviceItem.Device.SNARE);

    /**
     * Plain block items made by the register's helper. Unlike the devices, each id is spelled out
     * here, so it has to be kept in step with the block by hand.
     */
    public static final DeferredItem<BlockItem> SAFE = ITEMS.registerSimpleBlockItem("safe", CrimeBlocks.SAFE);
    public static final DeferredItem<BlockItem> MASK_STATION = ITEMS.registerSimpleBlockItem("mask_station", CrimeBlocks.MASK_STATION);
    public static final DeferredItem<BlockItem> CELL_DOOR = ITEMS.registerSimpleBlockItem("cell_door", CrimeBlocks.CELL_DOOR);
    /**
     * The bunk is the only block item limited to a stack of one.
     */
    public static final DeferredItem<BlockItem> BUNK = ITEMS.registerSimpleBlockItem("bunk", CrimeBlocks.BUNK,
            new Item.Properties().stacksTo(1));
    public static final DeferredItem<BlockItem> REINFORCED_STONE = ITEMS.registerSimpleBlockItem("reinforced_stone", CrimeBlocks.REINFORCED_STONE);
    public static final DeferredItem<BlockItem> REINFORCED_SMOOTH_STONE = ITEMS.registerSimpleBlockItem("reinforced_smooth_stone", CrimeBlocks.REINFORCED_SMOOTH_STONE);
    public static final DeferredItem<BlockItem> REINFORCED_STONE_SLAB = ITEMS.registerSimpleBlockItem("reinforced_stone_slab", CrimeBlocks.REINFORCED_STONE_SLAB);
    public static final DeferredItem<BlockItem> REINFORCED_STONE_STAIRS = ITEMS.registerSimpleBlockItem("reinforced_stone_stairs", CrimeBlocks.REINFORCED_STONE_STAIRS);
    public static final DeferredItem<BlockItem> REINFORCED_BARS = ITEMS.registerSimpleBlockItem("reinforced_bars", CrimeBlocks.REINFORCED_BARS);
    public static final DeferredItem<BlockItem> REINFORCED_LAMP = ITEMS.registerSimpleBlockItem("reinforced_lamp", CrimeBlocks.REINFORCED_LAMP);

    /**
     * The two restraint items differ only in family (locked cuffs are HANDCUFFS, plain cuffs
     * SHACKLES) and both stack to 16. familyFor reads this family back from a stack.
     */
    public static final DeferredItem<RestraintItem> RESTRAINT_LOCKED_CUFFS = ITEMS.register("restraint_locked_cuffs",
            () -> new RestraintItem(RestraintFamily.HANDCUFFS, new Item.Properties().stacksTo(16)));
    public static final DeferredItem<RestraintItem> RESTRAINT_CUFFS = ITEMS.register("restraint_cuffs",
            () -> new RestraintItem(RestraintFamily.SHACKLES, new Item.Properties().stacksTo(16)));
    public static final DeferredItem<DuckTapeItem> DUCK_TAPE = ITEMS.registerItem("duck_tape", DuckTapeItem::new);
    /**
     * Each key is built with the restraint family it opens, matching the restraint items above by
     * family.
     */
    public static final DeferredItem<RestraintKeyItem> HANDCUFFS_KEY = ITEMS.register("handcuffs_key",
            () -> new RestraintKeyItem(RestraintFamily.HANDCUFFS, new Item.Properties()));
    public static final DeferredItem<RestraintKeyItem> SHACKLES_KEY = ITEMS.register("shackles_key",
            () -> new RestraintKeyItem(RestraintFamily.SHACKLES, new Item.Properties()));

    /**
     * The creative tools each stack to one.
     */
    public static final DeferredItem<BindBreakerItem> BIND_BREAKER = ITEMS.registerItem("bind_breaker",
            BindBreakerItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<CreativeKeyItem> CREATIVE_KEY = ITEMS.registerItem("creative_key",
            CreativeKeyItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<CreativeRestraintCutter> CREATIVE_RESTRAINT_CUTTER = ITEMS.registerItem("creative_restraint_cutter",
            CreativeRestraintCutter::new, new Item.Properties().stacksTo(1));

    public static final DeferredItem<GuardBadgeItem> GUARD_BADGE = ITEMS.registerItem("guard_badge",
            GuardBadgeItem::new, new Item.Properties().stacksTo(1));
    /**
     * The field guide is a plain item with no behaviour of its own in this class.
     */
    public static final DeferredItem<Item> FIELD_GUIDE = ITEMS.registerSimpleItem("field_guide", new Item.Properties().stacksTo(1));

    /** The lock tools; LockInteractions tells them apart by id. */
    public static final DeferredItem<Item> PADLOCK = ITEMS.registerSimpleItem("padlock");
    /**
     * Key and lockpick keep the default stack size, while the key ring stacks to one.
     */
    public static final DeferredItem<Item> KEY = ITEMS.registerSimpleItem("key");
    public static final DeferredItem<Item> KEY_RING = ITEMS.registerSimpleItem("key_ring", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> LOCKPICK = ITEMS.registerSimpleItem("lockpick");

    /** One item per mask style, under the style's texture name. */
    public static final Map<MaskVariant, DeferredItem<MaskItem>> MASKS = masks();

    /**
     * Never instantiated: the class only holds static registrations.
     */
    private CrimeItems() {
    }

    /**
     * block.getId() can be read before registration, but block.get() sits inside the supplier, so
     * the block is looked up only when the item is built, after blocks exist.
     */
    private static DeferredItem<DetentionDeviceItem> device(DeferredBlock<?> block, DetentionDeviceItem.Device device) {
        return ITEMS.register(block.getId().getPath(), () -> new DetentionDeviceItem(block.get(), new Item.Properties(), device));
    }

    /**
     * EnumMap keeps declaration order, so the masks register and are later listed as CLAY_MASK,
     * HALF_MASK, BANDANA, BALACLAVA, HOOD. The map is wrapped unmodifiable so callers cannot add
     * or drop styles.
     */
    private static Map<MaskVariant, DeferredItem<MaskItem>> masks() {
        Map<MaskVariant, DeferredItem<MaskItem>> masks = new EnumMap<>(MaskVariant.class);
        for (MaskVariant variant : MaskVariant.values()) {
            masks.put(variant, ITEMS.registerItem(variant.textureName(), MaskItem::new, new Item.Properties().stacksTo(1)));
        }
        return Collections.unmodifiableMap(masks);
    }

    /** The mask items, one per style. */
    public static List<Item> maskItems() {
        // Resolves each holder, so it only works once items are registered. The cast widens
        // MaskItem to Item to give a List<Item>, and toList returns an unmodifiable list.
        return MASKS.values().stream().map(DeferredItem::get).map(Item.class::cast).toList();
    }

    /** The restraint family of a stack; empty for anything that is not a restraint. */
    public static Optional<RestraintFamily> familyFor(ItemStack stack) {
        // A RestraintItem reports its own family. Otherwise the vanilla bundle counts as the
        // BUNDLE family, and anything else, an empty stack included, gives empty.
        if (stack.getItem() instanceof RestraintItem restraint) return Optional.of(restraint.family());
        return stack.is(Items.BUNDLE) ? Optional.of(RestraintFamily.BUNDLE) : Optional.empty();
    }

    public static void register(IEventBus modBus) {
        // Attaching the register to the mod bus is what makes the deferred entries above actually
        // register.
        ITEMS.register(modBus);
        // Runs at common setup, once the registries are filled, so maskItems can resolve every
        // holder. MaskWashing gets all five mask items.
        modBus.addListener(FMLCommonSetupEvent.class, event -> MaskWashing.register(maskItems()));
    }
}
