package app.atlas;

/**
 * Immutable point: every field is final and is set only here.
 */
public final class MapPoint {

    public final double lat;
    public final double lng;
    public final String label;
    public final long timestamp;

    public MapPoint(double lat, double lng, String label, long timestamp) {
        this.lat = lat;
        this.lng = lng;
        this.label = label;
        this.timestamp = timestamp;
    }
}
