/*
 * Checks that elapsed time adds up across calls and that the timer passes once the sum reaches its
 * check: 1 + 1.5 + 0.5 = 3. Reset clears it again.
 */
package com.tf.games.kids.ctd.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTimerTest {
	@Test
	public void addsUpAndPassesAtTheCheck() {
		GameTimer timer = new GameTimer(3);
		timer.setPassed(1);
		timer.setPassed(1.5f);
		assertEquals(2.5f, timer.getPassed(), 0);
		assertFalse(timer.isPassed());
		timer.setPassed(0.5f);
		assertTrue(timer.isPassed());
		timer.resetPassed();
		assertFalse(timer.isPassed());
	}
}
