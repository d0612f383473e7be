/*
 * Checks Utilities' playbar helpers with worked values. 5999 ms shows as 0:05, so milliseconds are
 * dropped, not rounded. 45500 of 90000 gives 50 percent, and 50 percent of 90500 gives 45000, in
 * whole seconds.
 */
package com.dorridex.happykidsOuya;

import static org.junit.Assert.*;

import org.junit.Test;

/** The time and progress helpers the playbar rests on. */
public class UtilitiesTest {

	@Test
	public void timerFormatsMinutesAndSeconds() {
		assertEquals("0:05", Utilities.milliSecondsToTimer(5999));
		assertEquals("1:30", Utilities.milliSecondsToTimer(90000));
	}

	@Test
	public void progressAndTimerUseWholeSeconds() {
		assertEquals(50, Utilities.getProgressPercentage(45500, 90000));
		assertEquals(100, Utilities.getProgressPercentage(90000, 90000));
		assertEquals(45000, Utilities.progressToTimer(50, 90500));
		assertEquals(0, Utilities.progressToTimer(0, 90500));
	}
}
