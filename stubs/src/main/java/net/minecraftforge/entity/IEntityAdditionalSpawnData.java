/* Plain stand-in for the host (Forge, older API), written from the mod's callers: extra entity data sent with the spawn packet. */
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);

    void readSpawnData(FriendlyByteBuf buffer);
}
