/* Plain stand-in for the host (Minecraft), written from the mod's callers: the wire form of a Component (contents, args, style, siblings), and its saved form (that wire form in base64). */
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import io.netty.buffer.Unpooled;
import java.util.Base64;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
    public static final StreamCodec<FriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);
    /**
     * Saves a component as base64 of its wire bytes, unlike Minecraft, whose codec gives a
     * structured JSON-style form.
     */
    public static final Codec<Component> CODEC = Codec.STRING.xmap(
            text -> read(new FriendlyByteBuf(Unpooled.wrappedBuffer(Base64.getDecoder().decode(text)))),
            component -> {
                FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                write(buf, component);
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return Base64.getEncoder().encodeToString(bytes);
            });

    private static void write(FriendlyByteBuf buf, Component component) {
        MutableComponent c = (MutableComponent) component;
        buf.writeByte(c.kind);
        buf.writeUtf(c.text);
        buf.writeBoolean(c.fallback != null);
        if (c.fallback != null) buf.writeUtf(c.fallback);
        buf.writeVarInt(c.args.length);
        for (Object a : c.args) {
            buf.writeByte(a instanceof Component ? 1 : a instanceof Integer ? 2 : a instanceof Long ? 3 : 0);
            if (a instanceof Component ac) write(buf, ac);
            else if (a instanceof Integer i) buf.writeVarInt(i);
            else if (a instanceof Long l) buf.writeVarLong(l);
            else buf.writeUtf(String.valueOf(a));
        }
        Style s = c.getStyle();
        buf.writeVarInt(s.color == null ? 0 : s.color.ordinal() + 1);
        for (Boolean b : new Boolean[] {s.bold, s.italic, s.underlined}) buf.writeByte(b == null ? 0 : b ? 2 : 1);
        buf.writeBoolean(s.clickEvent != null);
        if (s.clickEvent != null) buf.writeEnum(s.clickEvent.getAction()).writeUtf(s.clickEvent.getValue());
        // Keeps only show_text hovers; Minecraft also carries show_item and show_entity hovers,
        // which this stub drops.
        Component hover = s.hoverEvent == null ? null : s.hoverEvent.getValue(HoverEvent.Action.SHOW_TEXT);
        buf.writeBoolean(hover != null);
        if (hover != null) write(buf, hover);
        buf.writeVarInt(c.getSiblings().size());
        for (Component sib : c.getSiblings()) write(buf, sib);
    }

    private static Component read(FriendlyByteBuf buf) {
        int kind = buf.readByte();
        String text = buf.readUtf();
        String fallback = buf.readBoolean() ? buf.readUtf() : null;
        Object[] args = new Object[buf.readVarInt()];
        for (int i = 0; i < args.length; i++) {
            int t = buf.readByte();
            args[i] = t == 1 ? read(buf) : t == 2 ? (Object) buf.readVarInt() : t == 3 ? (Object) buf.readVarLong() : buf.readUtf();
        }
        int color = buf.readVarInt();
        Boolean[] flags = new Boolean[3];
        for (int i = 0; i < 3; i++) { int f = buf.readByte(); flags[i] = f == 0 ? null : f == 2; }
        ClickEvent click = buf.readBoolean() ? new ClickEvent(buf.readEnum(ClickEvent.Action.class), buf.readUtf()) : null;
        HoverEvent hover = buf.readBoolean() ? new HoverEvent(HoverEvent.Action.SHOW_TEXT, read(buf)) : null;
        MutableComponent c = new MutableComponent(kind, text, fallback, args);
        c.setStyle(new Style(color == 0 ? null : ChatFormatting.values()[color - 1], flags[0], flags[1], flags[2], click, hover));
        for (int i = buf.readVarInt(); i > 0; i--) c.append(read(buf));
        return c;
    }
}
