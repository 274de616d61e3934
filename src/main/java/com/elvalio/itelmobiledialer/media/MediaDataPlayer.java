/*
 * Plays received voice audio on one shared background thread that its constructor starts.
 * Producers hand AudioPacket objects to a PriorityPacketQueue, and the run loop dequeues them in
 * sequence order, detects gaps, skips recent repeats and splits payloads into codec-sized frames
 * for playFrame. playFrame logs the raw frame, decodes it through AudioInterface, optionally
 * amplifies it, writes 80 samples to an 8 kHz mono 16-bit AudioTrack and feeds the same samples to
 * the WebRTCEchoCanceller. A ringback tone can be played through the same track, and audio mode,
 * speaker and Bluetooth SCO routing are switched through AudioManager.
 */
package com.elvalio.itelmobiledialer.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("NewApi")
public class MediaDataPlayer extends Thread {
    private static MediaDataPlayer instance;
    private float maxVolume = AudioTrack.getMaxVolume();
    private AudioTrack audioTrack;

    private volatile boolean running = false;

    /**
     * Sequence of the last fully split packet, shared statically; -1 means none yet and turns off
     * the loss and repeat checks for the next packet.
     */
    public static volatile int lastSeq = -1;
    private PriorityPacketQueue packetQueue;
    private AudioInterface audioInterface;
    byte[] frameBuffer = new byte[80 * 10];
    private int lossCount = 0;

    private SIPProvider sipProvider;
    private WebRTCEchoCanceller echoCanceller;

    private int ringbackLength = 0, ringbackPos = 0;
    byte[] ringbackTone;
    private AudioManager audioManager;
    private int savedAudioMode;

    private File playedFile = null;
    private File receivedFile = null;
    private OutputStream playedStream = null;
    private OutputStream receivedStream = null;
    private static int queueCapacity = 100;
    private int jitterLength;

    private MediaDataPlayer(SIPProvider sipProvider) {
        super("MediaDataPlayer");
        this.sipProvider = sipProvider;
        this.audioManager = (AudioManager) sipProvider.context.getSystemService(Context.AUDIO_SERVICE);
        echoCanceller = WebRTCEchoCanceller.getInstance(audioManager);
        audioInterface = AudioInterface.getInstance();
        // The track buffer is twice the platform minimum for 8000 Hz mono 16-bit output, and both
        // channels are set to the maximum gain AudioTrack reports.
        audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2, AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(maxVolume, maxVolume);

        jitterLength = SIPProvider.getSettings().jitterBufferLength;
        // A non-empty mediaEncodeExtension shrinks the queue to 20 packets instead of 30; the
        // jitter setting is how many packets the queue gathers before waking the player.
        queueCapacity = (SIPProvider.getSettings().mediaEncodeExtension != null && !SIPProvider.getSettings().mediaEncodeExtension.isEmpty()) ? 20 : 30;
        packetQueue = new PriorityPacketQueue(queueCapacity, frameBuffer.length, jitterLength);

        // The thread starts here, so getInstance returns a player already blocked on the queue.
        start();
    }

    /**
     * A missing or uninitialized track is rebuilt with the same settings before being flushed and
     * started; the tone's size comes from available(), and a read failure leaves ringbackTone
     * null, which makes playRingback do nothing.
     */
    public void startRingback() {
        frameIndex = 0;
        if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2, AudioTrack.MODE_STREAM);
        }
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.play();
            try (InputStream is = sipProvider.context.getAssets().open("rbt.g729")) {
                ringbackLength = is.available();
                ringbackTone = new byte[ringbackLength];
                is.read(ringbackTone);
            } catch (IOException e) {
                e.printStackTrace();
                ringbackTone = null;
            }
            // The current mode is saved so stopPlayback can restore it; the switch to
            // in-communication mode is skipped while audio is suppressed.
            savedAudioMode = audioManager.getMode();
            if (!AudioSuppression.suppressAudio)
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    public void stopPlayback() {
        try {
            lastSeq = -1;
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.pause();
                audioManager.setMode(savedAudioMode);
            }

            packetQueue.reset();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping and flushing drops audio already buffered in the track, and the queue reset also
     * clears the duplicate table.
     */
    public void resetTrack() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.play();
        }
        packetQueue.reset();
    }


    @Override
    public void run() {
        running = true;
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        try {

            // Each run recreates both log files in the app's files directory, overwriting earlier
            // contents; if opening fails the streams stay null and logging is skipped.
            File audioDir = sipProvider.context.getFilesDir();
            playedFile = new File(audioDir, "audio_played.pcm");
            receivedFile = new File(audioDir, "audio_received.g729");

            playedStream = new FileOutputStream(this.playedFile);
            receivedStream = new FileOutputStream(this.receivedFile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        while (running) {
            AudioPacket packet = null;
            try {
                packet = packetQueue.dequeue();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // dequeue can return null when it wakes to an empty queue, so the loop simply tries
            // again.
            if (packet == null)
                continue;

            int seq = packet.getSequence();
            byte[] data = packet.getData();
            int offset = packet.getOffset();
            int start = packet.getStart();
            int end = packet.getEnd();

            // With codec 120 the whole payload is one frame and sequence numbers are neither
            // checked nor recorded.
            if (SIPProvider.codecType == 120) {
                int length = end - start;
                try {
                    SIPProvider.receivedBytes += length;
                    if (length > 0)
                        playFrame(data, offset + start, length);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                // A gap reports loss with chunkCount left from the previous packet; for example
                // lastSeq 100 followed by seq 103 reports once.
                if ((lastSeq != -1) && (seq != lastSeq + 1)) {
                    PacketLossHandler.onPacketLoss(chunkCount);
                    lossCount++;
                } else lossCount = 0;

                // Repeats and slightly late packets are dropped: with lastSeq 100, sequences 91
                // through 100 are skipped while 90 and older are played.
                if (seq <= lastSeq && seq > lastSeq - 10)
                    continue;
                chunkCount = 0;
                SIPProvider.receivedBytes += (end - start);

                while (true) {
                    // a change to codec 120 ends the splitting of this packet
                    if (SIPProvider.codecType == 120)
                        break;

                    // Codec 18 never takes 80-byte frames. For a 25-byte packet on another codec
                    // the loop plays 10, 10, 2 and 2 bytes, counts 4 chunks and leaves the single
                    // trailing byte unplayed.
                    if ((start + 79) < end && SIPProvider.codecType != 18) {
                        playFrame(data, offset + start, 80);
                        start += 80;
                        // 80-byte frames are not counted in chunkCount
                        continue;
                    } else if ((start + 9) < end)
                    {
                        playFrame(data, offset + start, 10);
                        start += 10;
                    } else if ((start + 1) < end) {
                        playFrame(data, offset + start, 2);
                        start += 2;

                    } else {
                        // lastSeq is updated only when the payload is used up, so a switch to
                        // codec 120 in the middle of a packet leaves it unchanged.
                        lastSeq = packet.getSequence();
                        break;
                    }
                    chunkCount++;
                }
            }

        }

        try {

            if (playedStream != null) {
                playedStream.flush();
                playedStream.close();
            }

            if (receivedStream != null) {
                receivedStream.flush();
                receivedStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of samples clamped by scaleSamples, summed across all calls.
     */
    public static int clipCount = 0;

    /**
     * Multiplies samples in place by gain, clamping to the 16-bit range. The limits are divided by
     * gain so the check happens before multiplying: with gain 2, max is 16383.5, so a sample of
     * 20000 becomes 32767 while 10000 becomes 20000.
     */
    public static void scaleSamples(short[] samples, int start, int length, double gain) {
        int i;
        double sample;

        // Bounds beyond which scaling would clip.
        double min = Short.MIN_VALUE / gain;
        double max = Short.MAX_VALUE / gain;

        for (i = 0; i < length; i++) {
            sample = samples[i + start];
            if (sample > max) {
                samples[i + start] = Short.MAX_VALUE;
                clipCount++;
            } else if (sample < min) {
                samples[i + start] = Short.MIN_VALUE;
                clipCount++;
            } else {
                samples[i + start] = (short) (gain * sample);
            }

        }
    }

    /**
     * The first caller's SIPProvider is kept; arguments of later calls are ignored.
     */
    public static synchronized MediaDataPlayer getInstance(SIPProvider sipProvider) {
        if (instance == null)
            instance = new MediaDataPlayer(sipProvider);

        return instance;
    }

    byte[] outBytes = new byte[80 * 2];
    /**
     * Holds the 480 decoded samples of a ringback chunk; network frames use only the first 80.
     */
    private short[] pcmBuffer = new short[120 * 4];
    /**
     * frameIndex is set back to 0 after every frame and chunk, so each decode receives 0;
     * chunkCount counts the 10- and 2-byte frames of the current packet.
     */
    private int frameIndex = 0, chunkCount;

    /**
     * Raw bytes are logged even while audio is suppressed; decoding, gain, playback and echo
     * feeding happen only when it is not.
     */
    private void playFrame(byte[] rawBuffer, int start, int length) {
        Log.i("MediaDataPlayer", "Codec Type: " + SIPProvider.codecType + " length: " + length);
        if (length <= frameBuffer.length) {
            if ((length + start) <= rawBuffer.length) {
                System.arraycopy(rawBuffer, start, frameBuffer, 0, length);
            }
        }
        try {
            if (receivedStream != null) {
                receivedStream.write(rawBuffer, start, length);
                receivedStream.flush();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (AudioSuppression.suppressAudio)
            return;

        try {
            PacketLossHandler.onFrame();

            // codecs not decoded here fail and are logged below
            if (SIPProvider.codecType == 120)
            {
                throw new NullPointerException();
            }
            else if (SIPProvider.codecType == 18) {
                audioInterface.decode(rawBuffer, start, length, pcmBuffer, frameIndex);
            } else if (SIPProvider.codecType == 8) {
                throw new NullPointerException();
            } else if (SIPProvider.codecType == 0) {
                throw new NullPointerException();
            } else if (length == 10) {
                audioInterface.decode(rawBuffer, start, 10, pcmBuffer, frameIndex);
            } else if (SIPProvider.codecType == 9818) {
                throw new NullPointerException();
            } else if (SIPProvider.codecType == 9018) {
                throw new NullPointerException();
            }

            frameIndex++;

            // Gain is applied only above 1, to the 80 samples about to be played.
            if (SIPProvider.getSettings().orgVoiceGain > 1)
                scaleSamples(pcmBuffer, 0, 80, SIPProvider.getSettings().orgVoiceGain);

            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                // 80 samples are 10 ms at 8 kHz, and the echo canceller receives them as one
                // 80-sample block.
                audioTrack.write(pcmBuffer, 0, 80);
                echoCanceller.feedPlayerDataPJ(pcmBuffer, 80 / 80);

                try {
                    if (playedStream != null) {
                        // The played samples are logged as little-endian 16-bit values, 160 bytes
                        // per frame.
                        ByteBuffer.wrap(outBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmBuffer, 0, 80);
                        playedStream.write(outBytes);
                        playedStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Frames decoded while playbackPaused is set are not written because the track is
            // paused; playback resumes after the first frame that sees the flag cleared, so that
            // frame is not heard.
            if (sipProvider.playbackPaused) {
                audioTrack.pause();
            } else if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        frameIndex = 0;
    }

    /**
     * When the queue is full this drops its lowest sequence, and it wakes the run loop once enough
     * packets are buffered.
     */
    public void addPacket(AudioPacket packet) {
        packetQueue.enqueue(packet);
    }

    /**
     * Also records seq as seen, so asking twice for the same sequence returns true and then false.
     */
    public boolean isNewSequence(int seq) {
        return packetQueue.isUniqueSequence(seq);
    }

    /**
     * Does nothing until startRingback has loaded the tone.
     */
    public void playRingback() {
        if (ringbackTone == null)
            return;

        // Each call decodes 60 bytes of ringback and writes their 480 samples to the track.
        audioInterface.decode(ringbackTone, ringbackPos, 60, pcmBuffer, frameIndex);
        audioTrack.write(pcmBuffer, 0, 480);
        // The 480 samples reach the echo canceller as six blocks of 80; with a 180-byte tone,
        // ringbackPos then runs 0, 60, 120 and back to 0.
        echoCanceller.feedPlayerDataPJ(pcmBuffer, 480 / 80);
        // Loops to the beginning after the last 60 bytes of the tone.
        if (ringbackPos < (ringbackLength - 60))
            ringbackPos += 60;
        else
            ringbackPos = 0;

        frameIndex = 0;
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
            audioTrack.play();
    }

    public void clearQueue() {
        // Also clears the duplicate table, so later sequences count as new again.
        packetQueue.reset();
    }

    public void enableBluetoothSco() {
        // SCO is started before routing is turned on; disabling reverses that order.
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    /**
     * Each speakerphone switch, on or off, resets the echo canceller when one exists.
     */
    public void enableSpeaker() {
        audioManager.setSpeakerphoneOn(true);
        if (echoCanceller != null)
            echoCanceller.resetEchoCancellerPJ();
    }

    public void disableBluetoothSco() {
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    public void disableSpeaker() {
        audioManager.setSpeakerphoneOn(false);
        if (echoCanceller != null)
            echoCanceller.resetEchoCancellerPJ();
    }
}
