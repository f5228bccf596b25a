/*
 * Splits a file into 160-byte blocks held in a queue and writes such a queue back out, so the two
 * calls round-trip data in block units. I/O errors are printed and swallowed: reading then returns
 * the blocks queued so far, and writing stops partway.
 */
package de.syvolio.misc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BlockFileIO {

    private static final int VOCODER_BLOCKSIZE = 160;

    /**
     * reads the file at the given path as a queue of fixed-size blocks.
     */
    public static ConcurrentLinkedQueue<byte[]> readBlocks(String path) {
        final ConcurrentLinkedQueue<byte[]> readBytes = new ConcurrentLinkedQueue<byte[]>();
        try (FileInputStream fis = new FileInputStream(path);
             BufferedInputStream bis = new BufferedInputStream(fis)) {

            while (true) {
                // A fresh zeroed array per block, so when the file length is not a multiple of 160
                // the last block keeps zeros after its data, e.g. a 400-byte file gives blocks of
                // 160, 160 and 80 data bytes plus 80 zeros.
                byte[] block = new byte[VOCODER_BLOCKSIZE];
                int read = bis.read(block, 0, VOCODER_BLOCKSIZE);
                if (read < 0) {
                    break;
                }
                readBytes.offer(block);
            }

            bis.close();
            fis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return readBytes;
    }

    /**
     * overwrites the entire file with a new blockqueue.
     */
    public static void writeBlocks(ConcurrentLinkedQueue<byte[]> block, String path) {

        try (FileOutputStream fos = new FileOutputStream(path);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {

            // Polling drains the caller's queue, and exactly 160 bytes are written per block, so a
            // zero-padded last block is written out whole.
            while (block.size() > 0) {
                final byte[] readBlock = block.poll();
                bos.write(readBlock, 0, VOCODER_BLOCKSIZE);
            }

            bos.flush();
            fos.flush();

            bos.close();
            fos.close();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
