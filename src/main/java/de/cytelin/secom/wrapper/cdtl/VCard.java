/*
 * Holds a contact card made of avatar bytes, status text and a timestamp, optionally tied to a
 * phone number.
 */
package de.cytelin.secom.wrapper.cdtl;

public class VCard {
    /**
     * Only the four-argument constructor sets this.
     */
    private String phonenumber;

    private final byte[] avatar;

    private final String statusText;

    protected long time;

    public VCard(String phonenumber, byte[] avatar, String statusText, long time) {
        this.phonenumber = phonenumber;
        this.avatar = avatar;
        this.statusText = statusText;
        this.time = time;
    }

    /**
     * Leaves the phone number null and stamps the current time in milliseconds.
     */
    public VCard(byte[] avatar, String status) {
        this.avatar = avatar;
        this.statusText = status;
        this.time = System.currentTimeMillis();
    }

    /**
     * Leaves the phone number null; the caller supplies the time.
     */
    public VCard(byte[] avatar, String status, long time) {
        this.avatar = avatar;
        this.statusText = status;
        this.time = time;
    }

    public byte[] getAvatar() {
        return avatar;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getStatusText() {
        return statusText;
    }

    public long getTime() {
        return time;
    }
}
