package app.atlas;

/**
 * Immutable record for one spot: every field is final and set once. Values, including Phrase
 * objects and URLs, are stored as given, with no null checks.
 */
public final class SpotInfo {

    public final String spotId;
    public final String slug;
    public final int priority;
    public final Phrase title;
    public final Phrase subtitle;
    public final Phrase description;
    public final String imageUrl;
    public final String audioUrl;
    public final String category;

    public SpotInfo(String spotId, String slug, int priority,
                    Phrase title, Phrase subtitle, Phrase description,
                    String imageUrl, String audioUrl, String category) {
        this.spotId = spotId;
        this.slug = slug;
        this.priority = priority;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.imageUrl = imageUrl;
        this.audioUrl = audioUrl;
        this.category = category;
    }
}
