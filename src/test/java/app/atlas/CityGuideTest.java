/*
 * Checks how CityGuide.findCity matches ids and falls back, and spot-checks fixed values in the
 * built-in city, spot and phrase data.
 */
package app.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CityGuideTest {

    @Test
    public void findCityNormalizesTheIdAndFallsBackToPhuQuoc() {
        City phuQuoc = (City) CityGuide.cities.get("phuquoc");
        // An id that is spaced, upper-case or hyphenated still finds its entry.
        assertSame(phuQuoc, CityGuide.findCity("Phu Quoc"));
        assertEquals("Ханой", CityGuide.findCity("HANOI").name);
        assertEquals("ХОШИМИН · ICT", CityGuide.findCity("ho-chi-minh").title);
        // An unknown or null id yields the very same Phu Quoc object, not an equal copy.
        assertSame(phuQuoc, CityGuide.findCity("paris"));
        assertSame(phuQuoc, CityGuide.findCity(null));
        assertEquals("king-kong", phuQuoc.featuredSpot.id);
        assertEquals("17:15 · Закат в On The Rock или OCSEN", phuQuoc.eveningPlan);
        assertEquals(7, CityGuide.phuQuocSpots.size());
        assertEquals("chat-delicious", ((Phrase) CityGuide.phrases.get(19)).id);
    }
}
