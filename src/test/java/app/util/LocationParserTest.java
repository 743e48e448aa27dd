/*
 * Tests the parser for location text messages. isLocationMessage must recognise the three
 * supported layouts. parseLocation must turn each layout into a TrackPoint in millionths of a
 * degree with the battery level, and return null when the numbers can't be read. Signs, decimal
 * commas, separating commas and every part of the tagged layout are each covered.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.map.style.TrackPoint;

import org.junit.Test;

/** The tracker SMS formats (data.md 3.6). */
public class LocationParserTest {

	@Test
	public void recognisesTheThreeFormatsButNotASharedLink() {
		assertTrue(LocationParser.isLocationMessage("Lat: 53.9 Lon: 27.5"));
		assertTrue(LocationParser.isLocationMessage("<NavitelLoc>53.9° 27.5<N>"));
		assertTrue(LocationParser.isLocationMessage("http://maps.google.com/maps?q=53.9,27.5"));
		// A link whose comma is URL-encoded and that carries a further parameter is not
		// recognised, although parseLocation reads an encoded comma in a link without that
		// parameter.
		assertFalse(LocationParser.isLocationMessage("http://maps.google.com/maps?q=53.9%2C27.5&si=0"));
		// A latitude with no longitude is not enough to count as a location message.
		assertFalse(LocationParser.isLocationMessage("lat: 53.9"));
	}

	@Test
	public void readsCoordinatesAndBatteryInMicrodegrees() {
		// For example, 53.902735 becomes 53902735. The 85 after "bat:" is the battery level, and a
		// message without one gives 0.
		assertPoint(53902735, 27561524, 85, LocationParser.parseLocation("lat: 53.902735 long: 27.561524 bat: 85%"));
		// A decimal comma is read like a decimal point.
		assertPoint(53902735, 27561524, 0, LocationParser.parseLocation("Lat:53,902735 Lon:27,561524"));
		assertPoint(53902735, 27561524, 0, LocationParser.parseLocation("http://maps.google.com/maps?q=53.902735%2C27.561524"));
		// In the tagged layout, the battery is the number after the second degree sign.
		assertPoint(53902735, 27561524, 85, LocationParser.parseLocation("<NavitelLoc>53.902735° 27.561524°  85<N>"));
		assertNull(LocationParser.parseLocation("lat: north long: east"));
	}

	@Test
	public void readsSignsSeparatingCommasAndEveryNavitelPart() {
		assertPoint(53902735, 27561524, 0, LocationParser.parseLocation("lat:53.902735,long:27.561524"));
		assertPoint(-34500000, -58250000, 0, LocationParser.parseLocation("lat: -34.5 long: -58.25"));
		assertPoint(-34500000, -58250000, 0, LocationParser.parseLocation("http://maps.google.com/maps?q=-34.5,-58.25"));
		assertPoint(53902735, 27561524, 0, LocationParser.parseLocation("<NavitelLoc>53.902735°27.561524<N>"));
		// A fourth number after the battery is ignored.
		assertPoint(53902735, 27561524, 85, LocationParser.parseLocation("<NavitelLoc>53.902735° 27.561524° 85° 120<N>"));
	}

	/**
	 * The battery level is compared with the point's accuracy field, where the parser stores it.
	 */
	private static void assertPoint(int latE6, int lonE6, float battery, TrackPoint point) {
		assertEquals(latE6, point.getLatitudeE6());
		assertEquals(lonE6, point.getLongitudeE6());
		assertEquals(battery, point.accuracy, 0);
	}
}
