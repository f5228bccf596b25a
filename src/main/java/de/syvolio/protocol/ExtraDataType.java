/*
 * Defines extra data fields, each encoded as an id byte followed by a fixed-width integer value.
 */
package de.syvolio.protocol;

import de.syvolio.codec.ByteUtils;
import de.syvolio.codec.ExtraField;

public enum ExtraDataType implements ExtraField {

    SpecialEditionType(0x41, 2);

    private byte code;

    private int length;

    ExtraDataType(int code, int length) {
        this.code = (byte) code;
        this.length = length;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public byte[] encode(int value) {
        // SpecialEditionType has length 2, so it yields three bytes: the id, then the value cast
        // to short, which loses bits above 16; lengths other than 2 or 4 give only the id.
        byte[] data;
        if (length == 2) {
            data = new byte[1 + length];
            ByteUtils.putShort(data, 1, (short) (value));
        } else if (length == 4) {
            data = new byte[1 + length];
            ByteUtils.putInt(data, 1, value);
        } else {
            data = new byte[1];
        }
        data[0] = code;
        return data;
    }

    @Override
    public byte getId() {
        return code;
    }

}
