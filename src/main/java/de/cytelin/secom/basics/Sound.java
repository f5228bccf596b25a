/*
 * Stores audio as a flat file of fixed 160-byte frames and reads it back as a queue of frames.
 * save drains the queue it is given. loadSound builds a new queue from the file.
 */
package de.cytelin.secom.basics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Sound {
	public static void save(ConcurrentLinkedQueue<byte[]> Data, String Filepath) {
		try (FileOutputStream fileOut = new FileOutputStream(Filepath)) {
			final BufferedOutputStream bufferedOut = new BufferedOutputStream(
					fileOut);
			while (Data.size() > 0) {
				byte[] inbuffer = Data.poll();
				// Each frame writes exactly its first 160 bytes, so frames must be at least that
				// long. A shorter one throws, which ends the save and leaves the unwritten frames
				// in the queue.
				bufferedOut.write(inbuffer, 0, 160);
			}
			bufferedOut.flush();
			fileOut.flush();
			bufferedOut.close();
			fileOut.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static ConcurrentLinkedQueue<byte[]> loadSound(String filepath) {
		ConcurrentLinkedQueue<byte[]> Return = new ConcurrentLinkedQueue<byte[]>();
		try {
			FileInputStream fileIn = new FileInputStream(filepath);
			final BufferedInputStream bufferedIn = new BufferedInputStream(
					fileIn);
			while (true) {
				// A fresh buffer per chunk is needed because the queue keeps the reference. A
				// short final read leaves the buffer's tail as zeros, so every loaded frame is 160
				// bytes.
				byte[] buffer = new byte[160];
				int i = bufferedIn.read(buffer, 0, 160);
				if (i < 0)
					break;
				else {
					Return.offer(buffer);
				}
			}

			bufferedIn.close();
			fileIn.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Return;
	}
}
