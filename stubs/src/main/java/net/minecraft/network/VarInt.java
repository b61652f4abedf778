/* Plain stand-in for the host (Minecraft), written from the mod's callers: 7-bit variable-length int encoding on a netty buffer. */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

public class VarInt {
    public static int read(ByteBuf buf) {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i == 5) throw new DecoderException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << i * 7;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return buf.writeByte(value);
    }
}
