/*
 * Describes how a message is delivered: each mode has a byte code, a time-critical flag and a
 * multi flag, and each single mode maps to a multi counterpart whose code is 0x10 higher. Static
 * helpers classify a raw code, and isExpired reports time-critical messages older than fifteen
 * seconds as expired.
 */
package de.syvolio.protocol;

public enum DeliveryMode {
    normal(0x00, false),
    timecritical(0x01, true),
    normal_push(0x02, false),
    timecritical_push(0x03, true),
    multi_normal(0x10, false, true),
    multi_timecritical(0x11, true, true),
    multi_normal_push(0x12, false, true),
    multi_timecritical_push(0x13, true, true);

    /**
     * Defaults to false, so the two-argument constructor yields single modes.
     */
    private boolean multi = false;
    private byte code;
    private boolean timeCritical;

    DeliveryMode(int code, boolean timeCritical) {
        this.code = (byte) code;
        this.timeCritical = timeCritical;
    }

    DeliveryMode(int code, boolean timeCritical, boolean multi) {
        this.code = (byte) code;
        this.timeCritical = timeCritical;
        this.multi = multi;
    }

    public static DeliveryMode fromCode(byte mode) {
        for (DeliveryMode m : DeliveryMode.values()) {
            if (m.getCode() == mode) {
                return m;
            }
        }
        return null;
    }

    public static boolean isExpired(byte mode, long timestamp) {
        // Only time-critical modes expire; with the clock at 100000 ms, a timestamp of 80000 is
        // below the 85000 cutoff and counts as expired, while 90000 does not.
        return isTimeCriticalByCode(mode) && timestamp < System.currentTimeMillis() - (1000l * 15l);
    }

    public static boolean isNormalByCode(byte code) {
        return fromCode(code).isNormal();
    }

    public static boolean isTimeCriticalByCode(byte code) {
        return fromCode(code).timeCritical;
    }

    /**
     * Matches on code rather than constant, e.g. normal_push becomes multi_normal_push; a multi
     * mode returns itself.
     */
    public DeliveryMode toMultiMode() {
        if (isMulti()) {
            return this;
        }
        if (hasSameCode(normal)) {
            return multi_normal;
        } else if (hasSameCode(timecritical)) {
            return multi_timecritical;
        } else if (hasSameCode(normal_push)) {
            return multi_normal_push;
        } else if (hasSameCode(timecritical_push)) {
            return multi_timecritical_push;
        }
        return this;
    }

    /**
     * Inverse of toMultiMode, e.g. multi_timecritical becomes timecritical; single modes return
     * themselves.
     */
    public DeliveryMode toSingleMode() {
        if (!isMulti()) {
            return this;
        }
        if (hasSameCode(multi_normal)) {
            return normal;
        } else if (hasSameCode(multi_timecritical)) {
            return timecritical;
        } else if (hasSameCode(multi_normal_push)) {
            return normal_push;
        } else if (hasSameCode(multi_timecritical_push)) {
            return timecritical_push;
        }
        return this;
    }

    public boolean hasSameCode(DeliveryMode mode) {
        return getCode() == mode.getCode();
    }

    public byte getCode() {
        return code;
    }

    public boolean isMulti() {
        return multi;
    }

    /**
     * Every mode that is not time-critical counts as normal, push modes included.
     */
    public boolean isNormal() {
        return !isTimeCritical();
    }

    public boolean isTimeCritical() {
        return timeCritical;
    }

}
