package app.atlas;

/**
 * Immutable spot: id, title and subtitle; all fields are final and set once.
 */
public final class Spot {

    public final String id;
    public final String title;
    public final String subtitle;

    // Два последних аргумента не сохраняются.
    public Spot(String id, String title, String subtitle,
                  double _latIgnored, double _lngIgnored) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
    }
}
