/* Plain stand-in for the host (Minecraft), written from the mod's callers: one SavedData per name, loaded from and saved to <dataFolder>/<name>.dat (gzipped binary NBT). */
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) { this.dataFolder = dataFolder; this.registries = registries; }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) { data = factory.constructor().get(); set(name, data); }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataFolder.resolve(name + ".dat");
            if (!Files.exists(file)) return null;
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
                in.readByte();
                in.readUTF();
                data = factory.deserializer().apply(((CompoundTag) read(in, Tag.TAG_COMPOUND)).getCompound("data"), registries);
            } catch (IOException e) { throw new UncheckedIOException(e); }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty SavedData and clears its dirty flag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(dataFolder.resolve(name + ".dat"))))) {
                    out.writeByte(Tag.TAG_COMPOUND);
                    out.writeUTF("");
                    write(out, root);
                }
            } catch (IOException e) { throw new UncheckedIOException(e); }
            data.setDirty(false);
        });
    }

    private static void write(DataOutputStream out, Tag tag) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_STRING -> out.writeUTF(tag.getAsString());
            case Tag.TAG_INT_ARRAY -> { int[] a = ((IntArrayTag) tag).getAsIntArray(); out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag t : list) write(out, t);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.getAllKeys()) { Tag t = c.get(key); out.writeByte(t.getId()); out.writeUTF(key); write(out, t); }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Cannot write tag type " + tag.getId());
        }
    }

    private static Tag read(DataInputStream in, int type) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LIST: {
                ListTag list = new ListTag();
                int elementType = in.readByte(), n = in.readInt();
                for (int i = 0; i < n; i++) list.add(read(in, elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (int t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) { String key = in.readUTF(); c.put(key, read(in, t)); }
                return c;
            }
            default: throw new IOException("Cannot read tag type " + type);
        }
    }
}
