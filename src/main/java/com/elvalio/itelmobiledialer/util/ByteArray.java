package com.elvalio.itelmobiledialer.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer for SIP text. The content runs from a start mark, which forward moves
 * ahead, to the end of what was appended. Indexes returned by iTelStrstr count from the start
 * mark.
 */
public class ByteArray {
    private byte[] data;
    private int start;
    private int end;

    public ByteArray() {
        // Gives 256 bytes of room before the first growth.
        this(256);
    }

    public ByteArray(int capacity) {
        data = new byte[capacity];
    }

    public ByteArray(ByteArray other) {
        // Sized to the other buffer's content exactly. An empty source gives capacity 0, and
        // ensureSpace still grows from there.
        this(other.end - other.start);
        append(other);
    }

    private void ensureSpace(int count) {
        if (end + count > data.length) {
            // Doubles the array, or grows to the exact need when doubling is not enough. With 256
            // bytes and 250 used, adding 10 more gives 512.
            data = Arrays.copyOf(data, Math.max(data.length * 2, end + count));
        }
    }

    public ByteArray append(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ensureSpace(bytes.length);
        System.arraycopy(bytes, 0, data, end, bytes.length);
        end += bytes.length;
        return this;
    }

    public ByteArray append(char c) {
        ensureSpace(1);
        // Only the low 8 bits of c are kept, so this suits ASCII characters such as separators.
        data[end++] = (byte) c;
        return this;
    }

    public ByteArray append(ByteArray other) {
        return append(other, other.end - other.start);
    }

    /**
     * Appends the first count bytes of the other buffer's content, or all of it when it is
     * shorter; a negative count appends nothing.
     */
    public ByteArray append(ByteArray other, int count) {
        // Count is clamped to 0..content length; asking for 10 bytes from a 4-byte content copies
        // 4.
        int n = Math.max(0, Math.min(count, other.end - other.start));
        ensureSpace(n);
        System.arraycopy(other.data, other.start, data, end, n);
        end += n;
        return this;
    }

    public void reset() {
        // Space before the start mark is reused only after reset.
        start = 0;
        end = 0;
    }

    public boolean isEmpty() {
        return start == end;
    }

    /**
     * Replaces this content with the other buffer's content.
     */
    public void copy(ByteArray other) {
        reset();
        append(other);
    }

    /**
     * Drops the first count bytes of the content.
     */
    public void forward(int count) {
        // The mark never passes end, so forwarding too far leaves the buffer empty.
        start = Math.min(start + count, end);
    }

    /**
     * Index of the first occurrence of text in the content, or -1.
     */
    public int iTelStrstr(String text) {
        byte[] pattern = text.getBytes(StandardCharsets.UTF_8);
        // Compares bytes with the text's UTF-8 form. An empty text matches at 0.
        for (int i = start; i + pattern.length <= end; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i - start;
            }
        }
        return -1;
    }

    /**
     * Appends to out what follows key up to the next '\r' (at most max bytes). Nothing is
     * appended when key is absent.
     */
    public boolean getStrValueUptoSlashR(String key, ByteArray out, int max) {
        int index = iTelStrstr(key);
        if (index == -1) {
            return false;
        }
        // The key length is counted in UTF-8 bytes, to match the byte index.
        appendUptoSlashR(start + index + key.getBytes(StandardCharsets.UTF_8).length, out, max);
        return true;
    }

    /**
     * Like getStrValueUptoSlashR, but the key itself is appended too.
     */
    public boolean getStrUptoSlashR(String key, ByteArray out, int max) {
        int index = iTelStrstr(key);
        if (index == -1) {
            return false;
        }
        appendUptoSlashR(start + index, out, max);
        return true;
    }

    private void appendUptoSlashR(int from, ByteArray out, int max) {
        int to = from;
        // Stops at '\r', after max bytes, or at the content end; a max of 0 appends nothing.
        while (to < end && to - from < max && data[to] != '\r') {
            to++;
        }
        out.ensureSpace(to - from);
        System.arraycopy(data, from, out.data, out.end, to - from);
        out.end += to - from;
    }

    public byte[] getBytes() {
        // A copy, so later appends or forwards do not change it.
        return Arrays.copyOfRange(data, start, end);
    }

    @Override
    public String toString() {
        // Decodes only from the start mark, so forwarded bytes are left out.
        return new String(data, start, end - start, StandardCharsets.UTF_8);
    }
}
