/* Plain stand-in for the host (Minecraft), written from the mod's callers: host-internal binary NBT file write/read used to save SavedData. */
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class NbtIo {
    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            writeTag(out, tag);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return (CompoundTag) readTag(in, in.readByte());
        }
    }

    /**
     * A tag is its id byte and payload: a compound gives an int count of key and tag pairs, a list
     * an int count of tags each with its own id, and a string an int length and UTF-8. The game's
     * NBT names the root, ends a compound with an end tag, gives a list one element id and gives a
     * string a two-byte modified UTF-8 length, so neither reads the other's files.
     */
    private static void writeTag(DataOutputStream out, Tag tag) throws IOException {
        out.writeByte(tag.getId());
        if (tag instanceof CompoundTag c) {
            out.writeInt(c.size());
            for (String k : c.getAllKeys()) {
                writeString(out, k);
                writeTag(out, c.get(k));
            }
        } else if (tag instanceof ListTag l) {
            out.writeInt(l.size());
            for (Tag t : l) writeTag(out, t);
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.getAsIntArray().length);
            for (int i : a.getAsIntArray()) out.writeInt(i);
        } else if (tag instanceof NumericTag n) {
            switch (tag.getId()) {
                case Tag.TAG_BYTE -> out.writeByte(n.getAsByte());
                case Tag.TAG_INT -> out.writeInt(n.getAsInt());
                case Tag.TAG_LONG -> out.writeLong(n.getAsLong());
                case Tag.TAG_FLOAT -> out.writeFloat(n.getAsFloat());
                default -> out.writeDouble(n.getAsDouble());
            }
        } else writeString(out, tag.getAsString());
    }

    private static Tag readTag(DataInputStream in, byte id) throws IOException {
        switch (id) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (int n = in.readInt(); n > 0; n--) {
                    String k = readString(in);
                    c.put(k, readTag(in, in.readByte()));
                }
                return c;
            }
            case Tag.TAG_LIST -> {
                ListTag l = new ListTag();
                for (int n = in.readInt(); n > 0; n--) l.add(readTag(in, in.readByte()));
                return l;
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_BYTE -> { return ByteTag.valueOf(in.readByte()); }
            case Tag.TAG_INT -> { return IntTag.valueOf(in.readInt()); }
            case Tag.TAG_LONG -> { return LongTag.valueOf(in.readLong()); }
            case Tag.TAG_FLOAT -> { return FloatTag.valueOf(in.readFloat()); }
            case Tag.TAG_DOUBLE -> { return DoubleTag.valueOf(in.readDouble()); }
            case Tag.TAG_STRING -> { return StringTag.valueOf(readString(in)); }
            default -> throw new IOException("Unknown tag type " + id);
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
