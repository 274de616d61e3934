package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void aLawEncoderGivesTheG711Codes() {
        byte[] alaw = new byte[8];
        short[] pcm = {0, 1000, -1000, 32767, -32768, -17};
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
        assertEquals(null, read.poll(200, TimeUnit.MILLISECONDS));
        queue.enqueue(new AudioPacket(8, new byte[12], 0, 12, 12));
        for (int sequence = 5; sequence <= 8; sequence++)
            assertEquals(sequence, (int) read.poll(1, TimeUnit.SECONDS));
    }
}
