package com.elvalio.itelmobiledialer.media;

/**
 * Told by MediaDataPlayer when packets go missing and when a frame is played. No loss concealment
 * exists yet, so both do nothing.
 */
public final class PacketLossHandler {

    private PacketLossHandler() {
    }

    public static void onPacketLoss(int chunkCount) {
    }

    public static void onFrame() {
    }
}
