package de.cytelin.secom.basic.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SyvolioInputStream is an abstract class for all file based InputSteam classes
 */
public abstract class SyvolioInputStream extends InputStream {
    /**
     * wrapped file
     */
    protected FileInputStream fileInputStream;
    /**
     * size of the data, kept by the subclasses
     */
    protected int size = 0;
    /**
     * file akt: is the wrapped file
     */
    protected File file;

    ////////////////////////////////
    // INSTANCE METHODS START HERE//
    ////////////////////////////////

    /**
     * @return One byte of <b>unsigned</b> data.
     */
    @Override
    public int read() throws IOException {
        return fileInputStream.read();
    }

    /**
     * @return How many bytes of data are available.
     */
    @Override
    public int available() throws IOException {
        return fileInputStream.available();
    }

    /**
     * @return the size or length
     */
    public int getSize() {
        // This stays 0 unless a subclass sets it. copyTo without an explicit size copies exactly
        // this many bytes.
        return size;
    }

    /**
     * deletes the file behind the stream
     */
    public boolean delete() {
        return file.delete();
    }

    /**
     * @see java.io.InputStream#close
     *      The Contract: once the stream has been closed, further read(), available(), reset(), or skip() invocations might throw an IOException.
     *      Closing a previously closed stream has no effect.
     */
    @Override
    public void close() throws IOException {
        fileInputStream.close();
    }

    /**
     * passes the mark to the wrapped stream
     *
     * @param readlimit
     */
    public void mark(int readlimit) {
        fileInputStream.mark(readlimit);
    }

    /**
     * @return true, if the wrapped stream supports marks
     */
    public boolean markSupported() {
        return fileInputStream.markSupported();
    }

    /**
     * @param buffer in this buffer bytes are stored
     * @return how many bytes were read until buffer was filled
     * @throws IOException
     */
    public int read(byte[] buffer) throws IOException {
        return fileInputStream.read(buffer);
    }

    /**
     * @param buffer     in this buffer bytes are stored
     * @param byteOffset offset where new bytes should be written in buffer
     * @param byteCount  number of bytes that should be read at maximum
     * @return how many bytes were read
     * @throws IOException
     */
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return fileInputStream.read(buffer, byteOffset, byteCount);
    }

    /**
     * @param byteCount  number of bytes that should be read at maximum
     * @param byteOffset offset where new bytes should be written in buffer
     */
    public byte[] read(int byteCount, int byteOffset) throws IOException {
        byte[] resultBuffer = new byte[byteOffset + byteCount];
        int resultRead = read(resultBuffer, byteOffset, byteCount);
        if (resultRead != byteCount) {
            byte[] cuttedResult = new byte[byteOffset + resultRead];
            System.arraycopy(resultBuffer, 0, cuttedResult, 0, byteOffset + resultRead);
            resultBuffer = cuttedResult;
        }
        return resultBuffer;
    }

    /**
     * @see java.io.InputStream#reset
     */
    public synchronized void reset() throws IOException {
        // FileInputStream does not support mark/reset, so reset normally falls through to
        // reopening the file. Reading then restarts at the file's first byte.
        try {
            fileInputStream.reset();
        } catch (Exception e) {
            fileInputStream.close();
            fileInputStream = new FileInputStream(file);
        }
    }

    /**
     * @see java.io.InputStream#skip
     */
    public long skip(long byteCount) throws IOException {
        return fileInputStream.skip(byteCount);
    }

    /**
     * Copies the content of this InputStream to the given OutputStream.
     *
     * @param dataOutputStream
     * @return true, if copying was successful
     */
    public boolean copyTo(OutputStream dataOutputStream) {
        return copyTo(dataOutputStream, 1024);
    }

    /**
     * Copies the content of this InputStream to the given OutputStream.
     *
     * @param dataOutputStream
     * @param bufferSize
     * @return true, if copying was successful
     */
    public boolean copyTo(OutputStream dataOutputStream, int bufferSize) {
        // With size still 0 nothing is copied and the result is true.
        return copyTo(dataOutputStream, getSize(), bufferSize);
    }

    /**
     * Copies the content of this InputStream to the given OutputStream.
     *
     * @param dataOutputStream The destination for the data.
     * @param maxDataBytes     The maximum size that should be copied.
     * @param bufferSize       The chunk sizes that should be copied
     * @return Returns true, if the data with the given size has been copied correctly.
     */
    public boolean copyTo(OutputStream dataOutputStream, int maxDataBytes, int bufferSize) {
        boolean success = false;

        int alreadySendData = 0, readyData;

        try {
            byte[] buffer = new byte[bufferSize];
            // The loop stops when the stream reports nothing available, when maxDataBytes is
            // reached, or on a read of 0 or -1. A null target copies nothing.
            while (dataOutputStream != null && available() > 0 && alreadySendData < maxDataBytes) {
                // The last chunk is shrunk so no more than maxDataBytes are read. With 2500 and a
                // 1024 buffer, the reads are 1024, 1024, then 452.
                if (alreadySendData + bufferSize > maxDataBytes)
                    buffer = new byte[maxDataBytes - alreadySendData];
                readyData = read(buffer);

                if (readyData > 0) {
                    dataOutputStream.write(buffer, 0, readyData);
                    alreadySendData += readyData;
                } else
                    break;
            }
            // The result is true only if exactly maxDataBytes were copied. Bytes already written
            // before a short read or an exception stay written.
            if (alreadySendData == maxDataBytes) {
                success = true;
            }
        } catch (Exception ex) {
            // Errors are printed and reported as false, never rethrown.
            ex.printStackTrace();
        }

        return success;
    }
}
