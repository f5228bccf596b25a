/*
 * Enumerates purchase data fields for Android and iOS, each a one-byte id with a declared length
 * of 1, 2 or 4, encoded by the same scheme as MessageType.
 */
package de.syvolio.protocol2;

import de.syvolio.codec.ByteUtils;
import de.syvolio.codec.Encodable;

public enum PurchaseDataType implements Encodable {
    Platform(0, 1),
    AndroidPurchaseInformationFlag(16, 1),
    AndroidPurchaseInformation(17, 4),
    AndroidSignature(18, 4),
    AndroidPurchaseValidatedFlag(19, 1),
    AndroidPurchaseSKU(20, 2),
    iOSEnvironmentFlag(32, 1),
    iOSReceipt(33, 4),
    iOSTransactionID(34, 4);

    public byte code;
    private int dataLength;

    private PurchaseDataType(int code, int dataLength) {
        this.code = (byte) code;
        this.dataLength = dataLength;
    }

    @Override
    public int getDataLength() {
        return dataLength;
    }

    /**
     * Encodes the code at position 0, followed by the data at positions 1-2 or 1-4
     * if dataLength is 2 or 4.
     *
     * @param data value written after the code
     * @return byte-array
     */
    @Override
    public byte[] encode(int data) {
        byte[] bytes = null;
        // Entries with length 1 reach the default branch, so they encode to the id byte alone and
        // data is not written.
        switch (this.dataLength) {
            case 2:
                bytes = new byte[this.dataLength + 1];
                ByteUtils.putShort(bytes, 1, (short) data);
                break;
            case 4:
                bytes = new byte[this.dataLength + 1];
                // All four bytes of data follow the id, making a five-byte array, for example for
                // iOSReceipt.
                ByteUtils.putInt(bytes, 1, data);
                break;
            default:
                bytes = new byte[1];
                break;
        }
        bytes[0] = this.code;

        return bytes;
    }

    @Override
    public byte getId() {
        return code;
    }
}
