/* Plain stand-in for the villager mod (MCA), written from what McaInteractionScreenBridge looks for: the villager interaction screen, holding its villager, with the interact and talk buttons in one column. */
package net.conczin.mca.client.gui;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InteractScreen extends Screen {
    private final VillagerEntityMCA villager;

    public InteractScreen(VillagerEntityMCA villager) {
        super(villager.getName());
        this.villager = villager;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.button.interact"), b -> { }).bounds(width / 2 - 40, height / 2 - 22, 80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.button.talk"), b -> { }).bounds(width / 2 - 40, height / 2, 80, 20).build());
    }
}
