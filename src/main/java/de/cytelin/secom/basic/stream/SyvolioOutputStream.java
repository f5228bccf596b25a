package de.cytelin.secom.basic.stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SyvolioOutputStream is an abstract class for all file based OutputSteam classes
 */
public abstract class SyvolioOutputStream extends OutputStream {
    /**
     * wrapped File
     */
    protected FileOutputStream fileOutputStream;
    /**
     * File akt: is the wrapped file
     */
    protected File file;

    ////////////////////
    // PUBLIC METHODS //
    ////////////////////

    public void write(int oneByte) throws IOException {
        fileOutputStream.write(oneByte);
    }

    public void close() throws IOException {
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    public void flush() throws IOException {
        fileOutputStream.flush();
    }

    public void write(byte[] buffer) throws IOException {
        fileOutputStream.write(buffer);
    }

    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        fileOutputStream.write(buffer, byteOffset, byteCount);
    }

    /**
     * Copies the content of the given InputStream to this OutputStream.
     *
     * @param dataInputStream The source of the data.
     * @param maxDataBytes    The maximum size that should be copied.
     * @param bufferSize      The chunk sizes that should be copied
     * @return Returns true, if the data with the given size has been copied correctly.
     */
    public boolean copyFrom(InputStream dataInputStream, int maxDataBytes, int bufferSize) {
        boolean success = false;

        int alreadyReadData = 0, readyData;
        try {
            byte[] buffer = new byte[bufferSize];
            // The copy ends as soon as the source's available() returns 0. A source that reports 0
            // while more data is still pending gives a short copy and false.
            while (dataInputStream != null && dataInputStream.available() > 0 && alreadyReadData < maxDataBytes) {
                // The last chunk shrinks to the remaining count, so at most maxDataBytes are read
                // from the source.
                if (alreadyReadData + bufferSize > maxDataBytes)
                    buffer = new byte[maxDataBytes - alreadyReadData];
                readyData = dataInputStream.read(buffer);

                if (readyData > 0) {
                    write(buffer, 0, readyData);
                    alreadyReadData += readyData;
                } else
                    break;
            }
            // A maxDataBytes of 0 counts as success. Failures are printed and return false, and
            // bytes already written are kept.
            if (alreadyReadData == maxDataBytes) {
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Copies the content of the given InputStream to this OutputStream.
     *
     * @param dataInputStream The source of the data.
     * @param maxDataBytes    The maximum size that should be copied.
     * @return Returns true, if the data with the given size has been copied correctly.
     */
    public boolean copyFrom(InputStream dataInputStream, int maxDataBytes) {
        // Copies in 1024-byte chunks.
        return copyFrom(dataInputStream, maxDataBytes, 1024);
    }
}
