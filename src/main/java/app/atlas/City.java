package app.atlas;

/**
 * Immutable record for one city: every field is final and set once. Values, including Spot
 * objects, are stored as given, with no null checks.
 */
public final class City {

    public final String name;
    public final String title;
    public final int sunsetMinute;
    public final Spot featuredSpot;
    public final Spot firstSecret;
    public final Spot secondSecret;
    public final String morningPlan;
    public final String dayPlan;
    public final String eveningPlan;

    public City(String name, String title, int sunsetMinute,
                    Spot featuredSpot, Spot firstSecret, Spot secondSecret,
                    String morningPlan, String dayPlan, String eveningPlan) {
        this.name = name;
        this.title = title;
        this.sunsetMinute = sunsetMinute;
        this.featuredSpot = featuredSpot;
        this.firstSecret = firstSecret;
        this.secondSecret = secondSecret;
        this.morningPlan = morningPlan;
        this.dayPlan = dayPlan;
        this.eveningPlan = eveningPlan;
    }
}
