/*
 * Enumerates protocol message types, each pairing a one-byte id with a payload length of 0 or 2,
 * and encodes a type plus an optional payload into a byte array through the Encodable interface.
 * Declaration order does not follow the ids (the 70-76 group comes last), so ordinal() and code
 * differ.
 */
package de.syvolio.protocol2;

import de.syvolio.codec.ByteUtils;
import de.syvolio.codec.Encodable;

public enum MessageType implements Encodable {
    START_REG(0, 0),
    START_REG_CONFIRM(1, 0),
    SIGNED_CHALLENGE(2, 0),
    SIGNED_CHALLENGE_CONFIRM(3, 0),
    SIGNED_CHALLENGE_ACCEPTED(4, 0),
    SIGNED_CHALLENGE_DENIED(5, 0),
    SIGNED_CHALLENGE_ANSWER_CONFIRM(6, 0),
    REG_ERROR_TIMEOUT(7, 0),
    REG_ERROR_WRONG_STATUS(8, 0),
    REG_ERROR_INVALID_CERT(9, 0),
    REG_ERROR_INVALID_COUNTRY_CODE(10, 0),
    START_REG_ANONYM(15, 0),
    START_REG_ANONYM_CONFIRM(16, 0),
    SIG_SYVOLIO_PHONENUMBER(17, 0),
    REG_ANONYM_ERROR(18, 0),
    SAVE_CERTIFICATE(20, 0),
    SAVE_CERTIFICATE_CONFIRM(21, 0),
    SAVE_CERTIFICATE_DENIED(22, 0),
    SIG_SEND_CHALLENGE(39, 0),
    VER_REQUEST_SIGNED_CERT(40, 0),
    SIG_SEND_SIGNED_CERT(41, 0),
    SEND_UNREGISTER(60, 0),
    UNREGISTER_CONFIRM(61, 0),
    UNREGISTER_UNKOWN_USER(62, 0),
    UNREGISTER_UNKOWN_CERT(63, 0),
    UNREGISTER_DENY(64, 0),
    SAVE_RENEWED_CERTIFICATE(80, 0),
    SAVE_RENEWED_CERTIFICATE_CONFIRM(81, 0),
    SAVE_RENEWED_CERTIFICATE_DENIED(82, 0),
    SAVE_RENEWED_CERTIFICATE_DENIED_INVALID_CERT(83, 0),
    SAVE_RENEWED_CERTIFICATE_DENIED_INVALID_NEW_CERT(84, 0),
    SAVE_RENEWED_CERTIFICATE_DENIED_UNKOWN_CERT(85, 0),
    SAVE_RENEWED_CERTIFICATE_DENIED_UNEQUAL_PHONENUMBERS(86, 0),
    ACQUIRE_PREMIUM(95, 0),
    ACQUIRE_PREMIUM_CONFIRM(96, 0),
    ACQUIRE_PREMIUM_DENIED(97, 0),
    PAY_PREMIUM(101, 0),
    PAY_PREMIUM_CONFIRM(102, 0),
    PAY_PREMIUM_DENIED(103, 0),
    DATA_IDENTIFIER(128, 2),
    DATA_CHALLENGE(129, 2),
    DATA_SIGNED_CHALLENGE(130, 2),
    DATA_UNSIGNED_CERT(131, 2),
    DATA_SIGNED_CERT(132, 2),
    DATA_SPECIAL_EDITION_ID(133, 2),
    DATA_SYVOLIO_NUMBER(134, 2),
    DATA_SYVOLIO_PHONENUMBER(135, 0),
    SAVE_RENEWED_SERVER_CERTIFICATE(70, 0),
    SAVE_RENEWED_SERVER_CERTIFICATE_CONFIRM(71, 0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED(72, 0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED_INVALID_CERT(73, 0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED_INVALID_NEW_CERT(74, 0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED_UNKOWN_CERT(75, 0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED_UNEQUAL_PHONENUMBERS(76, 0);

    public byte code;
    private int dataLength;

    private MessageType(int code, int dataLength) {
        // The cast keeps only the low 8 bits, so ids from 128 up become negative:
        // DATA_IDENTIFIER's 128 is stored as -128 and DATA_SYVOLIO_PHONENUMBER's 135 as -121.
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
        // The array size follows dataLength: 2 gives 3 bytes, 4 gives 5 bytes, and any other
        // value, including the 0 used by most entries here, gives a single byte with no payload
        // written.
        switch (this.dataLength) {
            case 2:
                bytes = new byte[this.dataLength + 1];
                // The cast truncates data to its low 16 bits, so 70000 is written as 4464; the
                // order of the two bytes is left to ByteUtils.
                ByteUtils.putShort(bytes, 1, (short) data);
                break;
            case 4:
                bytes = new byte[this.dataLength + 1];
                ByteUtils.putInt(bytes, 1, data);
                break;
            default:
                bytes = new byte[1];
                break;
        }
        // Set after the switch so every branch places the id first.
        bytes[0] = this.code;

        return bytes;
    }

    @Override
    public byte getId() {
        return code;
    }
}
