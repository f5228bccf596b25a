/*
 * Holds one outgoing message addressed by phone number, carrying either an in-memory byte array or
 * the path of a file whose contents are streamed. Most fields are fixed at construction; only the
 * ID and the receiver can change afterwards. The receiver setter normalises its input through
 * PhoneNumberFormatter, while the constructors store the number as given. isStreamBased and
 * isMultiMessage classify a message by which payload and multi fields are set.
 */
package de.cytelin.secom.wrapper.cdtl;

import de.syvolio.phone.PhoneNumberFormatter;

public class Message {
    private long messageId;
    private String receiverPhonenumber;

    private final boolean signingOn;

    /**
     * Each constructor sets only one of these two, and the other keeps its null default.
     */
    private byte [] data = null;
    private String dataStreamFilePath = null;

    private final byte type;

    protected long timestamp;
    private final long executionTimestamp;
    private final int executionCounter;

    /**
     * The constructors take multiId as an int and widen it to long here.
     */
    private final long multiId;
    private final byte [] multiKey;

    // construcutor for stream data message
    public Message(long messageId, String receiverPhone, boolean signingOn,
                   String dataStreamFilePath, byte type,
                   long timestamp, long executionTimestamp,
                   int executionCounter, int multiId, byte[] multiKey) {
        this.messageId = messageId;
        this.receiverPhonenumber = receiverPhone;
        this.signingOn = signingOn;
        this.dataStreamFilePath = dataStreamFilePath;
        this.type = type;
        this.timestamp = timestamp;
        this.executionTimestamp = executionTimestamp;
        this.executionCounter = executionCounter;
        this.multiId = multiId;
        this.multiKey = multiKey;
    }

    // constructor for data byte array message
    public Message(long messageId, String receiverPhone, boolean sign,
                   byte[] data, byte type, long timestamp,
                   long executionTimestamp, int executionCounter, int multiId, byte[] multiKey) {

        this.messageId = messageId;
        this.receiverPhonenumber = receiverPhone;
        this.signingOn = sign;
        this.data = data;
        this.type = type;
        this.timestamp = timestamp;
        this.executionTimestamp = executionTimestamp;
        this.executionCounter = executionCounter;
        this.multiId = multiId;
        this.multiKey = multiKey;
    }

    public byte[] getData() {
        return data;
    }

    public String getDataStreamFilePath() {
        return dataStreamFilePath;
    }

    public int getExecutionCounter() {
        return executionCounter;
    }

    public long getExecutionTimestamp() {
        return executionTimestamp;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getMultiId() {
        return multiId;
    }

    public byte[] getMultiKey() {
        return multiKey;
    }

    public String getReceiverPhonenumber() {
        return receiverPhonenumber;
    }

    public boolean getSigningOn() {
        return signingOn;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte getType() {
        return type;
    }

    boolean isMultiMessage() {
        // A message counts as multi when it has a non-zero ID or any key at all, so multiId 0 with
        // a key still returns true.
        return multiId != 0 || multiKey != null;
    }

    public boolean isStreamBased() {
        // Requires no byte array and a non-empty path, so a byte-array message, or one built with
        // an empty path, returns false.
        return data == null && dataStreamFilePath != null && !dataStreamFilePath.isEmpty();
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setReceiverPhonenumber(String receiverPhonenumber) {
        // Unlike the constructors, this setter stores the formatted form of the number.
        this.receiverPhonenumber = PhoneNumberFormatter.formatNumber(receiverPhonenumber);
    }
}
