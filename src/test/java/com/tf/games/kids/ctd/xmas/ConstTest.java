/*
 * Checks Const's static helpers: scaling from the 1920x1200 design to the device screen with y
 * flipped, edge rules for hit tests, random draws without repeats, and line geometry.
 */
package com.tf.games.kids.ctd.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class ConstTest {
	@Test
	public void resizeScalesDesignUnitsAndFlipsY() {
		// The static device size stays set for later tests. At 800x480 the scale is 800/1920
		// across and 480/1200 down, so 256 becomes 106.667 and 102.4.
		Const.screen_device_width = 800;
		Const.screen_device_height = 480;
		assertEquals(106.667f, Const.resizeX(256), 0.001f);
		assertEquals(102.4f, Const.resizeH(256), 0.001f);
		// Design y runs down and screen y runs up: 480 - 0 - 102.4 = 377.6, and a box ending at
		// the design bottom, at y 944, lands at 0.
		assertEquals(377.6f, Const.resizeY(0, 256), 0.001f);
		assertEquals(0f, Const.resizeY(1200 - 256, 256), 0.001f);
		assertEquals("data/gfx/icons/800x480/a.atlas", Const.asset("data/gfx/icons/", "a.atlas"));
	}
	
	@Test
	public void pointsOnAnEdgeAreInsideButRectanglesSharingAnEdgeDoNotOverlap() {
		Rectangle r = new Rectangle(0, 0, 10, 10);
		assertTrue(Const.pointInRectangle(r, 10, 10));
		assertTrue(Const.pointInRectangle(r, 0, 0));
		assertFalse(Const.pointInRectangle(r, 10.01f, 5));
		// Rectangles that only touch do not overlap, but a shared 1x1 corner does.
		assertFalse(Const.overlapRectangles(r, new Rectangle(10, 0, 10, 10)));
		assertFalse(Const.overlapRectangles(r, new Rectangle(0, 10, 10, 10)));
		assertTrue(Const.overlapRectangles(r, new Rectangle(9, 9, 10, 10)));
	}
	
	@Test
	public void randomNumbersDoNotRepeatWithinARound() {
		List<Integer> current = new ArrayList<Integer>();
		for (int round = 0; round < 10; round++) {
			Set<Integer> drawn = new HashSet<Integer>();
			for (int i = 0; i < 5; i++) {
				// current holds the numbers drawn this round and is emptied after the fifth draw,
				// so every round yields 1 to 5 once each.
				assertEquals(i, current.size());
				drawn.add(Const.getRandomNumberFrom(1, 5, current, 5));
			}
			assertEquals(5, drawn.size());
			assertTrue(current.isEmpty());
		}
		
		for (int i = 0; i < 20; i++) {
			// The three-argument form never returns the number passed last, here 1.
			assertNotEquals(1, Const.getRandomNumberFrom(1, 2, 1));
		}
	}
	
	@Test
	public void lineAngleAndLength() {
		assertEquals(5, Const.GetLengthOfLineBetweenTwoPoints(0, 0, 3, 4), 1e-9);
		assertEquals(90, Const.GetAngleOfLineBetweenTwoPoints(0, 0, 0, 1), 1e-9);
		assertEquals(180, Const.GetAngleOfLineBetweenTwoPoints(0, 0, -1, 0), 1e-9);
		// Degrees with y up: going from (1,1) to (2,0) heads down and right, which gives -45.
		assertEquals(-45, Const.GetAngleOfLineBetweenTwoPoints(1, 1, 2, 0), 1e-9);
	}
}
