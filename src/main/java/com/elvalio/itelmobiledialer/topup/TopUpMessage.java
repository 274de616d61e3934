package com.elvalio.itelmobiledialer.topup;

import java.io.ByteArrayOutputStream;

/**
 * One message of the top-up protocol: [type u16][length u16] followed by TLVs
 * [tag u16][length u16][value], every number big-endian. The length is that of the TLVs after the
 * four header bytes; encode fills it in before the message goes on the wire.
 */
public class TopUpMessage {
    private final int type;
    private ByteArrayOutputStream buffer;

    public TopUpMessage(int type) {
        this.type = type;
    }

    /**
     * Must run before any add. It starts a fresh buffer with the type and a zero length that
     * encode overwrites. Calling it again discards everything added.
     */
    public void init() {
        buffer = new ByteArrayOutputStream();
        writeShort(type);
        writeShort(0);
    }

    public void addString(int tag, String value) {
        // The length is counted in bytes of the default charset, not characters: "é" counts 2 in
        // UTF-8.
        byte[] bytes = value.getBytes();
        writeShort(tag);
        writeShort(bytes.length);
        buffer.write(bytes, 0, bytes.length);
    }

    /** The value is four bytes, big-endian. */
    public void addInt(int tag, int value) {
        writeShort(tag);
        writeShort(4);
        // High half first: 0x12345678 goes out as 12 34 56 78.
        writeShort(value >>> 16);
        writeShort(value);
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }

    /** Writes the body length into bytes 2 and 3 of a message made by toBytes. */
    public static byte[] encode(byte[] message) {
        // Only the low 16 bits are written, so bodies above 65535 bytes do not fit. A 10-byte
        // message gets length 6, bytes 00 06.
        int length = message.length - 4;
        message[2] = (byte) (length >> 8);
        message[3] = (byte) length;
        return message;
    }

    public static int readShort(byte[] data, int offset) {
        // Masked because Java bytes are signed: bytes FF 01 read as 65281, not a negative number.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    private void writeShort(int value) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so no masking is needed.
        buffer.write(value >> 8);
        buffer.write(value);
    }
}
