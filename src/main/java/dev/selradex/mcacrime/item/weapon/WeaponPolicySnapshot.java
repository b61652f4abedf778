/*
 * The server's weapon policy as the client receives it: whether an off-hand weapon counts, whether
 * the crime menu needs a drawn weapon at all, and which items count as which kind of weapon. It
 * travels in WeaponPolicyS2CPacket through STREAM_CODEC: two booleans, then the item count and each
 * item id with its weapon class. configured builds the server's policy from the weapons config, over
 * the items the game has.
 */
package dev.selradex.mcacrime.item.weapon;

import dev.selradex.mcacrime.McaCrimeConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Server weapon policy as sent to clients. */
public record WeaponPolicySnapshot(boolean allowOffHand, boolean crimeMenuRequiresWeapon,
                                   Map<ResourceLocation, WeaponClass> weapons) {
    /** What the client assumes before the server has sent its policy: main hand only, a weapon required. */
    public static final WeaponPolicySnapshot DEFAULT = new WeaponPolicySnapshot(false, true, Map.of());

    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponPolicySnapshot> STREAM_CODEC = StreamCodec.of(
            (buf, policy) -> {
                buf.writeBoolean(policy.allowOffHand());
                buf.writeBoolean(policy.crimeMenuRequiresWeapon());
                buf.writeVarInt(policy.weapons().size());
                policy.weapons().forEach((id, kind) -> {
                    buf.writeResourceLocation(id);
                    buf.writeEnum(kind);
                });
            },
            buf -> {
                boolean offHand = buf.readBoolean();
                boolean required = buf.readBoolean();
                Map<ResourceLocation, WeaponClass> weapons = new LinkedHashMap<>();
                for (int i = buf.readVarInt(); i > 0; i--) weapons.put(buf.readResourceLocation(), buf.readEnum(WeaponClass.class));
                return new WeaponPolicySnapshot(offHand, required, Map.copyOf(weapons));
            });

    /** The server's policy as its config sets it; listed ids that name no item of the game are left out. */
    public static WeaponPolicySnapshot configured() {
        McaCrimeConfig.Common c = McaCrimeConfig.COMMON;
        Map<ResourceLocation, WeaponClass> weapons = new LinkedHashMap<>();
        Map<WeaponClass, List<? extends String>> lists = Map.of(WeaponClass.MELEE, c.meleeWeapons.get(),
                WeaponClass.RANGED, c.rangedWeapons.get(), WeaponClass.GUN, c.gunWeapons.get());
        lists.forEach((kind, ids) -> ids.forEach(id -> {
            ResourceLocation item = ResourceLocation.tryParse(id);
            if (item != null && BuiltInRegistries.ITEM.containsKey(item)) weapons.put(item, kind);
        }));
        return new WeaponPolicySnapshot(c.weaponsAllowOffHand.get(), c.crimeMenuRequiresWeapon.get(), Map.copyOf(weapons));
    }

    /** The weapon kind {@code stack} counts as; items the policy does not list are no weapon. */
    public WeaponMatch classify(ItemStack stack) {
        if (stack.isEmpty()) return WeaponMatch.NONE;
        return new WeaponMatch(weapons.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()), WeaponClass.NONE));
    }
}
