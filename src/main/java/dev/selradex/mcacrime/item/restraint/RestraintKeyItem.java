/*
 * Item holding one restraint family set at construction, readable per instance or through a static
 * lookup on any item. Its tooltip override keeps the base lines, then passes TooltipHelp a
 * family-specific line, one fixed line and the keys help topic.
 */
package dev.selradex.mcacrime.item.restraint;

import dev.selradex.mcacrime.help.CrimeHelpTopic;
import dev.selradex.mcacrime.help.TooltipHelp;
import dev.selradex.mcacrime.restraint.RestraintFamily;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A restraint key. It opens one restraint family ({@link #opens()}).
 */
public class RestraintKeyItem extends Item {

    /**
     * Fixed at construction; also picks the family-specific tooltip line.
     */
    private final RestraintFamily opens;

    public RestraintKeyItem(RestraintFamily opens, Properties properties) {
        super(properties);
        this.opens = opens;
    }

    public RestraintFamily opens() {
        return opens;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Runs first so base lines stay ahead of the appended help.
        super.m_7373_(stack, level, tooltip, flag);
        TooltipHelp.append(tooltip,
                Component.m_237115_("item.mcacrime.restraint_key.tooltip." + opens.id()),
                List.of(Component.m_237115_("item.mcacrime.restraint_key.tooltip.1")),
                CrimeHelpTopic.KEYS);
    }

    /** The family this key opens, or {@code null} if the item is not a restraint key. */
    @Nullable
    public static RestraintFamily opensFamily(@Nullable Item item) {
        // Null or any non-key item yields null, because instanceof fails on null.
        return item instanceof RestraintKeyItem key ? key.opens() : null;
    }
}
