/*
 * Splits bytes into fixed 160-byte chunks held in a concurrent queue and joins such a queue back
 * into one array. It also estimates duration at 25 chunks per second.
 */
package de.cytelin.secom.speech;

import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("WeakerAccess")
public class SoundEdit {
    /**
     *
     * @param bufferArray crude Array
     * @return Array divided into blocks of 160
     */
    public static ConcurrentLinkedQueue<byte[]> ByteToQueue(byte[] bufferArray) {
        int arrayLength = bufferArray.length;
        int position = 0;
        ConcurrentLinkedQueue<byte[]> bufferQueue = new ConcurrentLinkedQueue<>();

        byte[] mFullArray;
        // bufferArray.length = 240
        // borderArray = 160
        // restArray = 80
        for (int x = 0; x < arrayLength / SoundConfig.maxPayload; x++) {
            //noinspection UnusedAssignment
            mFullArray = new byte[SoundConfig.maxPayload];
            System.arraycopy(bufferArray, position, mFullArray, 0, SoundConfig.maxPayload);
            bufferQueue.offer(mFullArray);
            position += SoundConfig.maxPayload;
        }

        return bufferQueue;
    }

    public static byte[] QueueToByte(ConcurrentLinkedQueue<byte[]> sendQueue) {
        int queueLength = sendQueue.size();
        int position = 0;
        byte[] fullInOneArray = new byte[queueLength * SoundConfig.maxPayload];
        byte[] mBuffer;

        for (int x = 0; x < queueLength; x++) {
            // Drains the queue; each entry must hold at least 160 bytes, and only its first 160
            // are copied.
            mBuffer = sendQueue.poll();
            Objects.requireNonNull(mBuffer);
            System.arraycopy(mBuffer, 0, fullInOneArray, position, SoundConfig.maxPayload);
            position += SoundConfig.maxPayload;
        }

        return fullInOneArray;
    }

    public static int getSoundLengthInSec(ConcurrentLinkedQueue<byte[]> sendQueue) {
        int seconds = 25; // chunks per second
        // The result is truncated: 60 chunks is 2.4 s, returned as 2.
        return (int)(((float) sendQueue.size()) / seconds);
    }

    public static int getSoundLengthInSec(byte[] bArray) {
        // For example, 8000 bytes are 50 blocks, which is 2 seconds.
        float payloadBlocks = (float)bArray.length/(float) SoundConfig.maxPayload;
        return (int)(payloadBlocks / 25);
    }

}
