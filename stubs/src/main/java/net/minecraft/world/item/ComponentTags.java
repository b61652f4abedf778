/* Plain stand-in for the host (Minecraft), written from the mod's callers: host-internal NBT form of data component values (plain values, components, records, lists, maps). */
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

final class ComponentTags {
    private ComponentTags() {}

    /** A type with a saved or a wire codec is stored through it; other values by their plain form below. */
    @SuppressWarnings("unchecked")
    static CompoundTag encode(DataComponentType<?> type, Object value, HolderLookup.Provider registries) {
        // Minecraft saves component values only through the type's persistent codec; this stub
        // also stores values of types without one, either through the wire codec as base64 text or
        // through the plain form below.
        if (type.codec() != null) {
            CompoundTag t = new CompoundTag();
            t.putString("t", "codec");
            t.put("v", ((Codec<Object>) type.codec()).encode(value));
            return t;
        }
        if (type.streamCodec() == null) return encode(value);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries instanceof RegistryAccess a ? a : null);
        ((StreamCodec<? super RegistryFriendlyByteBuf, Object>) type.streamCodec()).encode(buf, value);
        CompoundTag t = new CompoundTag();
        t.putString("t", "sc");
        t.putString("v", base64(buf));
        return t;
    }

    static Object decode(DataComponentType<?> type, CompoundTag t, HolderLookup.Provider registries) {
        if (t.getString("t").equals("codec")) return type.codec().decode(t.get("v"));
        if (!t.getString("t").equals("sc")) return decode(t);
        return type.streamCodec().decode(new RegistryFriendlyByteBuf(unbase64(t.getString("v")), registries instanceof RegistryAccess a ? a : null));
    }

    private static String base64(FriendlyByteBuf buf) {
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }
    private static ByteBuf unbase64(String s) { return Unpooled.wrappedBuffer(Base64.getDecoder().decode(s)); }

    /** A compound {t: kind, v: value}, or null when the value has no NBT form here. */
    private static CompoundTag encode(Object value) {
        CompoundTag t = new CompoundTag();
        if (value instanceof Boolean b) { t.putString("t", "b"); t.putBoolean("v", b); }
        else if (value instanceof Integer i) { t.putString("t", "i"); t.putInt("v", i); }
        else if (value instanceof Long l) { t.putString("t", "l"); t.putLong("v", l); }
        else if (value instanceof Double d) { t.putString("t", "d"); t.putDouble("v", d); }
        else if (value instanceof String s) { t.putString("t", "s"); t.putString("v", s); }
        else if (value instanceof UUID u) { t.putString("t", "u"); t.putUUID("v", u); }
        else if (value instanceof ResourceLocation r) { t.putString("t", "r"); t.putString("v", r.toString()); }
        else if (value instanceof CompoundTag c) { t.putString("t", "n"); t.put("v", c.copy()); }
        else if (value instanceof CustomData c) { t.putString("t", "cd"); t.put("v", c.copyTag()); }
        else if (value instanceof Component c) { t.putString("t", "c"); t.put("v", ComponentSerialization.CODEC.encode(c)); }
        else if (value instanceof Enum<?> e) { t.putString("t", "e"); t.putString("cls", e.getDeclaringClass().getName()); t.putString("v", e.name()); }
        else if (value instanceof Record r) {
            CompoundTag fields = new CompoundTag();
            try {
                // Records and enums are written with their Java class name and rebuilt by
                // reflection in decode, a form Minecraft's own component saving does not use.
                for (RecordComponent rc : r.getClass().getRecordComponents()) {
                    rc.getAccessor().setAccessible(true);
                    Object f = rc.getAccessor().invoke(r);
                    if (f == null) continue;
                    CompoundTag ft = encode(f);
                    if (ft == null) return null;
                    fields.put(rc.getName(), ft);
                }
            } catch (ReflectiveOperationException ex) { return null; }
            t.putString("t", "rec"); t.putString("cls", r.getClass().getName()); t.put("v", fields);
        } else if (value instanceof List<?> list) {
            ListTag items = new ListTag();
            for (Object o : list) { CompoundTag ot = encode(o); if (ot == null) return null; items.add(ot); }
            t.putString("t", "L"); t.put("v", items);
        } else if (value instanceof Map<?, ?> map) {
            ListTag entries = new ListTag();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                CompoundTag k = encode(e.getKey()), v = encode(e.getValue());
                if (k == null || v == null) return null;
                CompoundTag kv = new CompoundTag();
                kv.put("k", k); kv.put("v", v);
                entries.add(kv);
            }
            t.putString("t", "M"); t.put("v", entries);
        } else return null;
        return t;
    }

    private static Object decode(CompoundTag t) {
        try {
            switch (t.getString("t")) {
                case "b": return t.getBoolean("v");
                case "i": return t.getInt("v");
                case "l": return t.getLong("v");
                case "d": return t.getDouble("v");
                case "s": return t.getString("v");
                case "u": return t.getUUID("v");
                case "r": return ResourceLocation.parse(t.getString("v"));
                case "n": return t.getCompound("v").copy();
                case "cd": return CustomData.of(t.getCompound("v"));
                case "c": return ComponentSerialization.CODEC.decode(t.get("v"));
                case "e": return enumValue(Class.forName(t.getString("cls")), t.getString("v"));
                case "rec": {
                    Class<?> cls = Class.forName(t.getString("cls"));
                    RecordComponent[] rcs = cls.getRecordComponents();
                    Class<?>[] types = new Class<?>[rcs.length];
                    Object[] args = new Object[rcs.length];
                    CompoundTag fields = t.getCompound("v");
                    for (int i = 0; i < rcs.length; i++) {
                        types[i] = rcs[i].getType();
                        args[i] = fields.contains(rcs[i].getName()) ? decode(fields.getCompound(rcs[i].getName())) : null;
                    }
                    var ctor = cls.getDeclaredConstructor(types);
                    ctor.setAccessible(true);
                    return ctor.newInstance(args);
                }
                case "L": {
                    List<Object> out = new ArrayList<>();
                    ListTag items = (ListTag) t.get("v");
                    for (int i = 0; i < items.size(); i++) out.add(decode(items.getCompound(i)));
                    return Collections.unmodifiableList(out);
                }
                case "M": {
                    Map<Object, Object> out = new LinkedHashMap<>();
                    ListTag entries = (ListTag) t.get("v");
                    for (int i = 0; i < entries.size(); i++) out.put(decode(entries.getCompound(i).getCompound("k")), decode(entries.getCompound(i).getCompound("v")));
                    return Collections.unmodifiableMap(out);
                }
                default: return null;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read component value " + t, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> cls, String name) { return Enum.valueOf((Class) cls, name); }
}
