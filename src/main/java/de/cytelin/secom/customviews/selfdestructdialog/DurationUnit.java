/*
 * Maps the numeric index 0 to 4 used by the self-destruct dialog onto a time unit and its length
 * in seconds, with a static map filled at class load so fromValue can turn an index back into its
 * unit.
 */
package de.cytelin.secom.customviews.selfdestructdialog;

import java.util.HashMap;
import java.util.Map;

enum DurationUnit {
    SECONDS(0, 1),
    MINUTES(1, 60),
    HOURS(2, 60 * 60),
    DAYS(3, 60 * 60 * 24),
    WEEKS(4, 60 * 60 * 24 * 7);

    private final int value;
    private final long seconds;
    private static final Map<Object, Object > lookup = new HashMap<>();

    static {
        for(DurationUnit d : DurationUnit.values()) { lookup.put(d.getValue(), d); }
    }

    DurationUnit(int value, long seconds) {
        this.value = value;
        this.seconds = seconds;
    }

    /**
     * Returns null for any index outside 0 to 4.
     */
    public static DurationUnit fromValue(int value) {
        return (DurationUnit) lookup.get(value);
    }

    /**
     * Returns the number of seconds of the given unit.
     *
     * @return the number of this units seconds
     */
    public long getSeconds() {
        return seconds;
    }
    public int getValue() {
        return value;
    }
}
