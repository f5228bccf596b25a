/*
 * Lists protocol commands with a one-byte wire code and the smallest payload length each accepts;
 * fromCode picks the command for a received code and length, and falls back to UnknownCommand when
 * no code matches or the payload is too short.
 */
package de.syvolio.protocol;

public enum Command {
    login(0x00, 0),
    loginConfirm(0x01, 0),
    logout(0x02, 0),
    logoutConfirm(0x03, 0),
    setConnection(0x04, 1),
    setConnectionConfirm(0x05, 0),
    loadbalance(0x30, 0),

    setFeedbackMessage(0x31, 8),
    setMessage(0x10, 25),
    setMessageConfirm(0x11, 0),

    getMessageSize(0x12, 0),
    getMessageSizeConfirm(0x13, 8),
    requestMessage(0x14, 8),
    getMessage(0x15, 0),
    getMessageConfirm(0x16, 8),
    getRequestedMessage(0x17, 0),

    setMultiMessage(0x18, 27),
    getMultiMessage(0x19, 0),

    requestMyVcard(0x20, 0),
    requestVcard(0x21, 0),
    setMyVcard(0x22, 0),
    getMyVcard(0x23, 0),
    getVcard(0x24, 0),
    denyVcard(0x25, 0),

    setExtraData(0x32, 0),

    requestUserList(0x40, 65),
    getUserList(0x41, 0),
    requestUserLastActiv(0x50, 32),
    getUserLastActiv(0x51, 0),
    setMyLastActiv(0x52, 8),
    requestCertificate(0x60, 24),
    getCertificate(0x61, 0),
    getCertificateFine(0x62, 24),

    requestTurnData(0x70, 0),
    getTurnData(0x71, 0),
    requestMucTurnData(0x72, 0),
    getMucTurnData(0x73, 0),

    setDeviceToken(0x80, 5),

    Unregistered(0xf0, 0),
    UnknownUser(0xf1, 0),
    NotConnected(0xf2, 0),
    NoValidCertificate(0xf3, 0),
    InvalidVersion(0xf4, 0),

    UnknownCommand(0xFE, 0),

    UnknownError(0xFF, 0),
    ;

    private byte code;
    /**
     * Smallest length this command accepts; zero accepts any length.
     */
    private int minValue;

    Command(int code, int minValue) {
        // Codes above 0x7F, such as 0xf0, become negative bytes, yet still compare equal because
        // lookups also pass a byte.
        this.code = (byte) code;
        this.minValue = minValue;
    }

    /**
     * Scans constants in declaration order; code 0x10 with length 20 fails setMessage's minimum of
     * 25 and yields UnknownCommand, while a length of 25 or more yields setMessage.
     */
    public static Command fromCode(byte code, long length) {
        for (Command c : Command.values()) {
            if (c.matches(code, length)) {
                return c;
            }
        }
        return Command.UnknownCommand;
    }

    public boolean matchesCode(byte code) {
        return this.code == code;
    }

    public byte getCode() {
        return code;
    }

    public boolean meetsMinValue(long length) {
        return length >= minValue;
    }

    public boolean matches(byte code, long length) {
        return matchesCode(code) && meetsMinValue(length);
    }

}
