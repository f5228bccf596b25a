/*
 * Encodes and decodes socket commands whose payload is a colon-joined list of strings, framed as
 * one command byte, a two-byte length and the UTF-8 bytes. encodeStrings builds that frame from
 * the command's own code, and decodeStrings checks a frame against the same command before
 * splitting it.
 */
package de.syvolio.protocol;

import de.syvolio.codec.ByteUtils;

import java.io.UnsupportedEncodingException;

public enum SocketCommand {
    GetClientSocket(1),
    GetClientSocketResponse(2),
    SendTurnNotRequired(3),
    GetMucClientSockets(4),
    GetMucClientSocketResponse(5),
    GetMucClientSocketResponseError(6),
    OpenFireWall(20),
    TurnNotRequired(21),
    StartTurn(22),
    TryDirect(23),
    ConfirmDirect(24);

    public byte code;

    SocketCommand(int code) {
        this.code = (byte) code;
    }

    public String[] decodeStrings(byte[] data) throws ProtocolException {
        // Three bytes is the smallest frame: the command byte plus the length field.
        if (data == null || data.length < 3) {
            throw new ProtocolException();
        }
        byte code = data[0];
        if (!matchesCode(code)) {
            throw new ProtocolException();
        }

        short len = ByteUtils.getShort(data, 1);
        // The length must fit in the bytes after the header; a 10-byte frame allows at most 7.
        if (len < 0 || len > data.length - 3) {
            throw new ProtocolException();
        }
        String dataString = null;
        try {
            dataString = new String(ByteUtils.subArray(data, 3, len), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        // String.split drops trailing empty parts, so an empty last string does not come back.
        return dataString.split(":");
    }

    public byte[] encodeStrings(String[] s) {

        StringBuilder rawData = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            rawData.append(s[i]);
            if (i < s.length - 1) {
                rawData.append(':');
            }
        }

        byte[] rawDataBytes = null;
        try {
            rawDataBytes = rawData.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return ByteUtils.concat(new byte[][] {
                new byte[] { code },
                ByteUtils.shortToBytes((short) rawDataBytes.length),
                rawDataBytes });
    }

    public boolean matchesCode(byte code) {
        return this.code == code;
    }

    public boolean matchesCodeInt(int code) {
        return matchesCode((byte) code);
    }

}
