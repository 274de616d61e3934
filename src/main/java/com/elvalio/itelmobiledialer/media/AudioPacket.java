/*
 * Immutable record pairing a sequence number with a window of a byte array. The constructor keeps
 * the array reference without copying it, so later writes to that buffer show through getData.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * One received RTP payload: its sequence number and the bytes data[offset + start, offset + end).
 */
public class AudioPacket {
    private final int sequence;
    private final byte[] data;
    private final int offset;
    private final int start;
    private final int end;

    /**
     * The values are stored as given, with no check against the array's length.
     */
    public AudioPacket(int sequence, byte[] data, int offset, int start, int end) {
        this.sequence = sequence;
        this.data = data;
        this.offset = offset;
        this.start = start;
        this.end = end;
    }

    public int getSequence() {
        return sequence;
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
