package de.syvolio.mathutil;

public class MathUtils {

    /**
     * @return value limited to the range [min, max]
     */
    public static int clamp(int value, int min, int max) {
        // The min check runs first, so if min > max then clamp(5, 8, 3) returns 8.
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }
}
