package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** Stand-in for Minecraft's packet byte buffer: writes at the end, reads from the front. */
public class class_9129 {
    private byte[] bytes = new byte[64];
    private int written;
    private int read;

    private void writeByte(int b) {
        if (written == bytes.length) {
            bytes = Arrays.copyOf(bytes, written * 2);
        }
        bytes[written++] = (byte) b;
    }

    private int readByte() {
        if (read >= written) {
            throw new IndexOutOfBoundsException("read past the end of the buffer");
        }
        return bytes[read++] & 0xFF;
    }

    public class_9129 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    /**
     * There is no length limit, whereas Minecraft throws once a VarLong runs past ten bytes and
     * once a VarInt runs past five.
     */
    public long method_10792() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public class_9129 method_10804(int value) {
        return method_10791(value & 0xFFFFFFFFL);
    }

    public int method_10816() {
        return (int) method_10792();
    }

    private void writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
    }

    private long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | readByte();
        }
        return value;
    }

    public class_9129 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    /**
     * Minecraft also rejects strings over its maximum length on write and on read, and this stub
     * checks neither.
     */
    public class_9129 method_10814(String s) {
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        for (byte b : utf8) {
            writeByte(b);
        }
        return this;
    }

    public String method_19772() {
        byte[] utf8 = new byte[method_10816()];
        for (int i = 0; i < utf8.length; i++) {
            utf8[i] = (byte) readByte();
        }
        return new String(utf8, StandardCharsets.UTF_8);
    }

    public class_9129 method_52940(double value) {
        writeLong(Double.doubleToLongBits(value));
        return this;
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public int readableBytes() {
        return written - read;
    }
}
