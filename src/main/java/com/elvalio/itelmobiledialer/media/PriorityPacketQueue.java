/*
 * Buffers audio packets in a bounded priority queue ordered by ascending sequence, shared between
 * a producer calling enqueue and a consumer blocked in dequeue. The consumer sleeps on an empty
 * queue and is woken only once the buffered count reaches the jitter length, which sets the
 * buffer's delay. A separate slot table answers whether a sequence was seen recently.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import java.io.Serializable;
import java.util.Comparator;
import java.util.PriorityQueue;

public class PriorityPacketQueue implements Serializable {
    private static final long serialVersionUID = -7652859439130948553L;
    private int size;
    private int jitter;
    private PriorityQueue<AudioPacket> queue;

    public PriorityPacketQueue(int size, int packetSize) {
        this.size = size;
        seqList = new int[size];
        queue = new PriorityQueue<AudioPacket>(this.size, new Comparator<AudioPacket>() {

            @Override
            public int compare(AudioPacket first, AudioPacket second) {
                return first.getSequence() - second.getSequence();
            }
        });
        // With jitter 1 the waiting consumer is woken by the second packet that arrives after it
        // starts waiting.
        jitter = 1;
        waiting = false;
    }

    public PriorityPacketQueue(int size, int packetSize, int jitterLength) {
        this.size = size;
        seqList = new int[size];
        queue = new PriorityQueue<AudioPacket>(this.size, new Comparator<AudioPacket>() {

            @Override
            public int compare(AudioPacket first, AudioPacket second) {
                return first.getSequence() - second.getSequence();
            }
        });
        this.jitter = jitterLength;
        waiting = false;
        Log.d("PriorityPacketQueue", "initializing queue with size: " + this.size + " and jitter: " + this.jitter);
    }


    public synchronized void addToTail(AudioPacket packet) {
        enqueue(packet);
    }

    private boolean waiting;

    public synchronized AudioPacket dequeue() {
        if (isEmpty()) {
            waiting = true;
            try {
                // Waits once rather than in a loop, so it returns null if it wakes, for example
                // after an interrupt, to an empty queue.
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return queue.poll();
    }

    public synchronized void enqueue(AudioPacket packet) {
        // The size check runs before the new packet is added: with jitter 3, a consumer that found
        // the queue empty wakes when the fourth packet arrives.
        if (waiting) {
            if (!isEmpty()) {
                if (shouldNotify(this.jitter)) {
                    waiting = false;
                    notify();
                }
            }
        }
        if (isFull()) {
            // When full, the lowest sequence is discarded to make room, even if the new packet is
            // older.
            queue.remove();
        }
        queue.add(packet);
    }

    public int getSize() {
        return queue.size();
    }

    public boolean isEmpty() {
        return queue.size() == 0;
    }

    public boolean isFull() {
        return queue.size() >= size;
    }

    //For checking duplicate packets
    private int[] seqList;

    /**
     * Each sequence maps to slot seq % size; a sequence is a duplicate only if the same value
     * still sits in its slot. With size 20, seq 45 and 25 share slot 5, so 45 overwrites 25.
     * A slot holds seq + 1, so an empty slot (0) matches no sequence, not even 0.
     */
    public boolean isUniqueSequence(int seq) {
        int index = seq % size;
        if (seqList[index] == seq + 1)
            return false;
        else
            seqList[index] = seq + 1;
        return true;
    }

    public void reset() {
        for (int i = 0; i < seqList.length; i++) {
            seqList[i] = 0;
        }
        queue.clear();
    }



    public boolean shouldNotify(int jitterLength) {
        return queue.size() >= jitterLength;
    }
}
