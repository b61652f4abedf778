/*
 * The mod's items as a player meets them: the badge a new guard receives names the village, a device
 * item's tooltip keeps its details behind Shift, and the weapon policy the server sends decides
 * which held items arm the player on the client.
 */
package dev.selradex.mcacrime.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.client.ClientWeaponPolicy;
import dev.selradex.mcacrime.item.weapon.WeaponClass;
import dev.selradex.mcacrime.item.weapon.WeaponPolicySnapshot;
import dev.selradex.mcacrime.network.WeaponPolicyS2CPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CrimeItemsTest {

    private GameSession game;
    private ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        player = game.join("Alex", 3);
    }

    @AfterEach
    void stop() {
        // The client weapon policy is static state filled by the packets in the last test.
        // Clearing it keeps one test's policy from deciding another's result.
        ClientWeaponPolicy.clear();
        game.close();
    }

    @Test
    void aNewGuardReceivesABadgeStampedWithTheVillage() {
        // The village is registered before the appointment, so the badge has a name to stamp.
        VillageManager.get(player.serverLevel()).add(new Village(3, "Oakdale", BlockPos.ZERO,
                new BlockPos(-20, -5, -20), new BlockPos(20, 20, 20)));
        game.run(player, "/crime guard appoint Alex 3");
        // The badge is looked up in the main inventory list. orElseThrow fails the test if the
        // appointment handed out no badge.
        ItemStack badge = player.getInventory().items.stream()
                .filter(stack -> stack.is(CrimeItems.GUARD_BADGE.get())).findFirst().orElseThrow();
        assertEquals("Issued for Oakdale", badge.get(DataComponents.LORE).lines().get(0).getString());
    }

    @Test
    void deviceTooltipsKeepTheirDetailsBehindShift() {
        List<Component> tooltip = new ArrayList<>();
        // An empty tooltip context and the NORMAL flag stand for a plain hover with Shift not
        // held. Only the summary line and the hint are expected back.
        CrimeItems.PILLORY.get().appendHoverText(new ItemStack(CrimeItems.PILLORY.get()), Item.TooltipContext.EMPTY,
                tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Holds a prisoner up to public view.", "Hold Shift for details"),
                tooltip.stream().map(Component::getString).toList());
    }

    @Test
    void theServersWeaponPolicyDecidesWhatArmsThePlayer() {
        // A diamond in the off hand is the only candidate weapon. Both policies below class
        // diamonds as melee, so only the flags differ between the two checks.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND));
        // The packet is delivered within the session and updates ClientWeaponPolicy before the
        // next assertion reads it.
        PacketDistributor.sendToPlayer(player, new WeaponPolicyS2CPacket(new WeaponPolicySnapshot(false, true,
                Map.of(BuiltInRegistries.ITEM.getKey(Items.DIAMOND), WeaponClass.MELEE))));
        // An off-hand weapon counts only where the policy allows it.
        assertFalse(ClientWeaponPolicy.hasQualifyingDrawnWeapon(player));
        // The second snapshot swaps both flags. The off-hand diamond now arms the player, and
        // under this policy the crime menu no longer requires a weapon.
        PacketDistributor.sendToPlayer(player, new WeaponPolicyS2CPacket(new WeaponPolicySnapshot(true, false,
                Map.of(BuiltInRegistries.ITEM.getKey(Items.DIAMOND), WeaponClass.MELEE))));
        assertTrue(ClientWeaponPolicy.hasQualifyingDrawnWeapon(player));
        assertFalse(ClientWeaponPolicy.crimeMenuRequiresWeapon());
    }
}
