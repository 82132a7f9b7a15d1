// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): binary NBT reading and writing (type byte, name, payload; files gzipped); not part of the mod.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.jetbrains.annotations.Nullable;

public final class NbtIo {
    private NbtIo() {
    }

    /** A gzipped named root compound: TAG_COMPOUND, an empty name, the payload. */
    public static void writeFile(CompoundTag tag, Path path) throws IOException {
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        try (OutputStream out = Files.newOutputStream(path);
             DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            data.writeByte(Tag.TAG_COMPOUND);
            data.writeUTF("");
            tag.write(data);
        }
    }

    public static CompoundTag readFile(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path);
             DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            byte type = data.readByte();
            if (type != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a named compound tag, got type " + type);
            }
            data.readUTF();
            return (CompoundTag) readPayload(type, data);
        }
    }

    /** An unnamed tag of any type, as the network writes it; null is written as TAG_END. */
    public static void writeAnyTag(@Nullable Tag tag, DataOutput output) throws IOException {
        if (tag == null) {
            output.writeByte(Tag.TAG_END);
            return;
        }
        output.writeByte(tag.getId());
        tag.write(output);
    }

    /** Reads what writeAnyTag wrote; null for TAG_END. */
    @Nullable
    public static Tag readAnyTag(DataInput input) throws IOException {
        byte type = input.readByte();
        return type == Tag.TAG_END ? null : readPayload(type, input);
    }

    /**
     * Reads with no size or nesting limit, unlike the game, which counts each read against an
     * NbtAccounter and fails once it goes past the quota or the depth.
     */
    private static Tag readPayload(byte type, DataInput input) throws IOException {
        return switch (type) {
            case Tag.TAG_BYTE -> new ByteTag(input.readByte());
            case Tag.TAG_INT -> new IntTag(input.readInt());
            case Tag.TAG_LONG -> new LongTag(input.readLong());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_STRING -> new StringTag(input.readUTF());
            case Tag.TAG_LIST -> {
                byte elementType = input.readByte();
                int size = input.readInt();
                List<Tag> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(elementType, input));
                }
                yield new ListTag(list, elementType);
            }
            case Tag.TAG_COMPOUND -> {
                Map<String, Tag> tags = new HashMap<>();
                byte entryType;
                while ((entryType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    tags.put(key, readPayload(entryType, input));
                }
                yield new CompoundTag(tags);
            }
            // Types that the game also reads end here with an IOException, because this stub
            // leaves them out: short, float and the byte, int and long array tags.
            default -> throw new IOException("Unknown or unsupported NBT tag type " + type);
        };
    }
}
