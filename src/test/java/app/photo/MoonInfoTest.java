/*
 * Checks MoonInfo against known January 2024 moon events seen from latitude 51.48, longitude 0. It
 * covers illuminated percent at new, first-quarter and full moon, waxing versus waning, the
 * altitude sign around full moon, and the bright-limb angle of an evening crescent.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import org.junit.Test;

public class MoonInfoTest {
    private static MoonInfo at(String utc, double lat, double lon) {
        // Instant.parse needs an ISO-8601 UTC string such as the ones below, or it throws
        // DateTimeParseException.
        return new MoonInfo(Instant.parse(utc).toEpochMilli(), lat, lon);
    }

    @Test
    public void knownPhasesOfJanuary2024() {
        MoonInfo newMoon = at("2024-01-11T11:57:00Z", 51.48, 0.0);
        MoonInfo firstQuarter = at("2024-01-18T03:53:00Z", 51.48, 0.0);
        MoonInfo fullMoon = at("2024-01-25T17:54:00Z", 51.48, 0.0);
        MoonInfo waning = at("2024-01-29T00:00:00Z", 51.48, 0.0);
        assertTrue(newMoon.getIlluminatedPercent() < 1);
        // A delta of 2 accepts anything from 48 to 52 percent.
        assertEquals(50, firstQuarter.getIlluminatedPercent(), 2);
        assertTrue(firstQuarter.isWaxing());
        assertTrue(fullMoon.getIlluminatedPercent() > 99);
        assertFalse(waning.isWaxing());
    }

    @Test
    public void altitudeAndBrightLimbAtGreenwich() {
        MoonInfo midnight = at("2024-01-26T00:00:00Z", 51.48, 0.0);
        MoonInfo noon = at("2024-01-25T12:00:00Z", 51.48, 0.0);
        // Near full moon the moon stands opposite the sun, so it is up at midnight and down at
        // noon.
        assertTrue(midnight.getAltitude() > 0);
        assertTrue(noon.getAltitude() < 0);
        // An evening crescent in the south-west: its lit limb faces the set sun, down and to the right.
        MoonInfo evening = at("2024-01-15T18:00:00Z", 51.48, 0.0);
        assertTrue(evening.getBrightLimbAngle() > 90 && evening.getBrightLimbAngle() < 180);
    }
}
