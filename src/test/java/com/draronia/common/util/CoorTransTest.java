/*
 * Checks CoorTrans. encode turns a longitude-latitude pair into two strings, and decode turns them
 * back within 1e-6. Unreadable text decodes to values no greater than zero. raw2mapabc shifts a
 * Location in place, moving the longitude by less than 0.05.
 */
package com.draronia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoorTransTest {

	@Test
	public void encodeThenDecodeGivesThePointBack() {
		CoorTrans ct = new CoorTrans();
		String[] xy = ct.encode(new double[] {116.397128, 39.916527});
		assertEquals(2, xy.length);
		double[] p = ct.decode(xy);
		assertEquals(116.397128, p[0], 1e-6);
		assertEquals(39.916527, p[1], 1e-6);

		// This overload takes latitude first and returns the same two strings joined by a comma.
		String[] latFirst = ct.encode(39.916527, 116.397128).split(",");
		assertEquals(xy[0], latFirst[0]);
		assertEquals(xy[1], latFirst[1]);
	}

	@Test
	public void invalidTextDecodesToNoPoint() {
		double[] p = new CoorTrans().decode(new String[] {"abc", ""});
		assertTrue(p[0] <= 0 && p[1] <= 0);
	}

	@Test
	public void rawFixIsShiftedInPlace() {
		Location l = new Location("gps");
		l.setLongitude(116.0);
		l.setLatitude(39.0);
		CoorTrans.raw2mapabc(l);
		assertTrue(l.getLongitude() != 116.0 || l.getLatitude() != 39.0);
		assertEquals(116.0, l.getLongitude(), 0.05);
	}
}
