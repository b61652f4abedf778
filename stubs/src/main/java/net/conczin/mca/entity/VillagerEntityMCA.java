/* Plain stand-in for the villager mod (MCA), written from the names McaCompat looks up: a villager with a profession id and a home village (age, inventory and sleeping are the vanilla villager's); right-clicking it opens its interaction screen. */
package net.conczin.mca.entity;

import net.conczin.mca.client.gui.InteractScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class VillagerEntityMCA extends Villager {
    public static final EntityType<VillagerEntityMCA> TYPE =
            EntityType.Builder.<VillagerEntityMCA>of(VillagerEntityMCA::new, MobCategory.MISC).sized(0.6F, 1.95F).build("villager");

    private String professionId = "mca:none";
    private int homeVillageId = -1;

    public VillagerEntityMCA(EntityType<? extends VillagerEntityMCA> type, Level level) { super(type, level); }

    public String getProfessionId() { return professionId; }
    public void setProfessionId(String professionId) { this.professionId = professionId; }
    public int getHomeVillageId() { return homeVillageId; }
    public void setHomeVillageId(int homeVillageId) { this.homeVillageId = homeVillageId; }

    /** A right-click without crouching opens the interaction screen on the clicking player's client. */
    @Override public InteractionResult interact(Player player, InteractionHand hand) {
        if (player.isShiftKeyDown()) return super.interact(player, hand);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) mc.setScreen(new InteractScreen(this));
        return InteractionResult.SUCCESS;
    }
}
