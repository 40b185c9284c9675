package app.atlas;

/**
 * Immutable holder for three text variants; all fields are final and set once.
 */
public final class Phrase {

    public final String primary;
    public final String secondary;
    public final String tertiary;

    // Два последних аргумента не сохраняются.
    public Phrase(String primary, String secondary, String tertiary,
                  double _latIgnored, double _lngIgnored) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }
}
