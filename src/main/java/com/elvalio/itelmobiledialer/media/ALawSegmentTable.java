package com.elvalio.itelmobiledialer.media;

/**
 * Upper bounds of the eight G.711 A-law segments, used by ALawEncoder.
 */
public final class ALawSegmentTable {
    /**
     * Each bound is 2^(n+8) - 1, so segment 0 ends at 255 and segment 7 at 32767.
     */
    public static final int[] segmentEnds = {0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF};

    private ALawSegmentTable() {
    }
}
