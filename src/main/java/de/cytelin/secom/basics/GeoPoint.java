package de.cytelin.secom.basics;

/**
 * A position in degrees with an optional label (null when there is none).
 */
public class GeoPoint {
    public final double latitude;
    public final double longitude;
    private final String label;

    public GeoPoint( double latitude, double longitude, String label ) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
