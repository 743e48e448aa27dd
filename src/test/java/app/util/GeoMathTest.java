/*
 * Checks GeoMath.checkRange. Latitudes from -90 to 90 pass, and so do longitudes from -180 up to,
 * but not including, 180. A longitude of exactly 180 and a latitude past 90 throw
 * IllegalArgumentException.
 */
package app.util;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class GeoMathTest {

	@Test
	public void checkRangeAcceptsTheLegalRangeAndRefusesMeridian180() {
		GeoMath math = new GeoMath();
		math.checkRange(-90, -180);
		math.checkRange(90, 179.999);
		assertThrows(IllegalArgumentException.class, () -> math.checkRange(53.9, 180));
		assertThrows(IllegalArgumentException.class, () -> math.checkRange(90.001, 27.5));
	}
}
