package com.elvalio.itelmobiledialer.media;

/**
 * Counts what MediaDataPlayer plays and what it misses: a gap in the sequence loses about as many
 * frames as the packet before it held.
 */
public final class PacketLossHandler {
    /**
     * Both counters are static, and nothing in this class resets them, so they add up across
     * calls.
     */
    public static int lostFrames;
    public static int playedFrames;

    private PacketLossHandler() {
    }

    public static void onPacketLoss(int chunkCount) {
        lostFrames += chunkCount;
    }

    public static void onFrame() {
        playedFrames++;
    }
}
