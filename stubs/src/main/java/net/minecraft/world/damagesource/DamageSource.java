/* Plain stand-in for the host (Minecraft), written from the mod's callers: a kind of damage with the entities behind it. */
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    @Nullable private final Entity directEntity, causingEntity;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }

    public String getMsgId() { return msgId; }
    @Nullable public Entity getDirectEntity() { return directEntity; }
    @Nullable public Entity getEntity() { return causingEntity; }
    @Nullable public Entity m_7639_() { return getEntity(); }
}
