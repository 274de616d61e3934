/*
 * Covers three media parts: the A-law encoder's output for fixed samples, the jitter queue's
 * duplicate check and in-order release, and the ringback player's frame filling and its handling
 * of a codec change mid-stream. The last test reaches into the player's private fields and swaps
 * its output stream to see what it writes.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void aLawEncoderGivesTheG711Codes() {
        byte[] alaw = new byte[8];
        short[] pcm = {0, 1000, -1000, 32767, -32768, -17};
        // Six samples are encoded starting at index 2 of the output, so its first two bytes stay
        // zero and the count returned is 6.
        assertEquals(6, ALawEncoder.getInstance().encode(pcm, 2, alaw, 6));
        assertArrayEquals(new byte[]{0, 0, (byte) 0xD5, (byte) 0xFA, 0x7A, (byte) 0xAA, 0x2A, 0x54}, alaw);
    }

    @Test
    public void packetsComeInSequenceOnceTheJitterDepthIsReached() throws Exception {
        PriorityPacketQueue queue = new PriorityPacketQueue(20, 20, 3);
        assertTrue(queue.isUniqueSequence(5));
        assertFalse(queue.isUniqueSequence(5));
        BlockingQueue<Integer> read = new ArrayBlockingQueue<>(4);
        Thread reader = new Thread(() -> {
            for (int i = 0; i < 4; i++)
                read.add(queue.dequeue().getSequence());
        });
        reader.start();
        Thread.sleep(100);
        for (int sequence : new int[]{7, 5, 6}) {
            queue.enqueue(new AudioPacket(sequence, new byte[12], 0, 12, 12));
            Thread.sleep(50);
        }
        // With three packets held, nothing is released yet. The fourth lets all four out, sorted
        // by sequence rather than by arrival order.
        assertEquals(null, read.poll(200, TimeUnit.MILLISECONDS));
        queue.enqueue(new AudioPacket(8, new byte[12], 0, 12, 12));
        for (int sequence = 5; sequence <= 8; sequence++)
            assertEquals(sequence, (int) read.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void ringbackFillsItsWholeFrameAndACodecChangeEndsAPacket() throws Exception {
        MediaDataPlayer player = MediaDataPlayer.getInstance(new SIPProvider(RuntimeEnvironment.getApplication()));
        // each 60 ms step writes 480 samples, all decoded from the tone (the stand-in: a byte per 8 samples)
        player.startRingback();
        player.playRingback();
        byte[] tone = ReflectionHelpers.getField(player, "ringbackTone");
        short[] written = ReflectionHelpers.getField(player, "pcmBuffer");
        for (int i = 0; i < 480; i++)
            assertEquals((short) (tone[i / 8] << 8), written[i]);

        // the codec turns 120 after the first frame of a packet; the packets after it still play
        while (ReflectionHelpers.getField(player, "receivedStream") == null)
            Thread.sleep(10);
        AtomicInteger frames = new AtomicInteger();
        ReflectionHelpers.setField(player, "receivedStream", new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
                frames.incrementAndGet();
                // Each written frame switches the shared codec type, so every packet after the
                // first one arrives under a different codec.
                SIPProvider.codecType = 120;
            }
        });
        for (int sequence = 1; sequence <= 4; sequence++)
            player.addPacket(new AudioPacket(sequence, new byte[32], 0, 12, 32));
        for (int i = 0; i < 100 && frames.get() < 4; i++)
            Thread.sleep(20);
        // Restored before the assertion, so a failure does not leave the static codec type changed
        // for later tests.
        SIPProvider.codecType = 18;
        assertEquals(4, frames.get());
    }
}
