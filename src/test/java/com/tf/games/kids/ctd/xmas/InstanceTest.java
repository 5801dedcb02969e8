/*
 * Each test builds a fresh Player, lite unless Player(false), waits for the menu, then taps design
 * coordinates and reads Instance's private fields by name. EXIT shares SOUND's spot: the menu
 * shows the sound button there, other screens an exit button. A tap is one pressed frame and one
 * released frame at 0.1 seconds each.
 */
package com.tf.games.kids.ctd.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tf.games.kids.ctd.xmas.entities.ThemeEntity;

import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * Plays each part of the game through Instance as DesktopLauncher starts it.
 */
public class InstanceTest {
	// Design coordinates of the buttons that Const.init lays out.
	static final float[] SOUND = { 1800, 100 }, EXIT = SOUND, PLAY = { 300, 720 }, RANDOM = { 1300, 850 },
			BUY = { 300, 850 }, QUIT = { 300, 1030 }, DIALOG_BACK = { 1430, 360 }, DIALOG_BUY = { 970, 710 },
			LEFT = { 128, 600 }, RIGHT = { 1800, 600 }, B123 = { 507, 600 }, ABC = { 1413, 600 }, ICON = { 960, 600 };
	
	static void tap(Player p, float[] at) {
		p.tap(at[0], at[1]);
	}
	
	@SuppressWarnings("unchecked")
	static Map<String, TextureAtlas> gfx(Player p) {
		return (Map<String, TextureAtlas>) p.get("instance_gfx");
	}
	
	/**
	 * Taps a mode button, then renders until the game screen is up; the loading screen may come
	 * first while pictures load.
	 */
	static void play(Player p, float[] mode) throws InterruptedException {
		tap(p, mode);
		p.until(Const.STATE_GAME);
	}
	
	/**
	 * After one frame only the loading atlas is present; by the menu every atlas is loaded, init
	 * is cleared and the music plays.
	 */
	@Test
	public void startShowsTheLogoThenTheMenuOnceEveryAtlasIsLoaded() throws InterruptedException {
		Player p = new Player(true);
		p.frames(1);
		assertSame(Const.STATE_LOADING, p.state());
		assertTrue((Boolean) p.get("init"));
		assertTrue(gfx(p).containsKey(Const.atlas_loading));
		
		p.start();
		assertTrue(gfx(p).keySet().containsAll(List.of(Const.atlas_interface, Const.atlas_themes, Const.atlas_icons,
				Const.atlas_points_abc, Const.atlas_points_123)));
		assertFalse((Boolean) p.get("init"));
		verify(p.music).play();
	}
	
	@Test
	public void soundButtonPausesAndPlaysTheMusic() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		// Drops the play() call from start so that the taps are checked alone.
		clearInvocations(p.music);
		
		tap(p, SOUND);
		verify(p.music).pause();
		verify(p.music, never()).play();
		tap(p, SOUND);
		verify(p.music, atLeastOnce()).play();
		// The click is heard when sound goes off, not when it comes back on.
		verify(p.sound("data/sounds/click.mp3")).play();
	}
	
	@Test
	public void carouselScrollsOneThemeAtATimeAndWraps() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		tap(p, PLAY);
		assertSame(Const.STATE_THEMES, p.state());
		
		// The second RIGHT arrives while the carousel is still moving and is ignored, so the index
		// is 1, not 2; five frames, or half a second, end the scroll.
		tap(p, RIGHT);
		tap(p, RIGHT);
		assertEquals(1, p.get("user_scroll_index"));
		p.frames(5);
		assertFalse((Boolean) p.get("user_scrolling"));
		// With two themes, RIGHT from 1 wraps to 0 and LEFT from 0 wraps back to 1.
		tap(p, RIGHT);
		assertEquals(0, p.get("user_scroll_index"));
		p.frames(5);
		tap(p, LEFT);
		assertEquals(1, p.get("user_scroll_index"));
		p.frames(5);
		
		// A fling to the left moves on like the right button.
		p.eventTime = 0;
		p.processor.touchDown(500, 240, 0, 0);
		// Event times are in nanoseconds, so the drag comes 50 ms after the touch.
		p.eventTime = 50000000;
		p.processor.touchDragged(300, 240, 0);
		p.processor.touchUp(200, 240, 0, 0);
		assertEquals(0, p.get("user_scroll_index"));
		assertEquals(800f, p.get("user_scroll_speed"));
		p.frames(5);
		
		tap(p, EXIT);
		assertSame(Const.STATE_MENU, p.state());
		tap(p, PLAY);
		p.processor.keyDown(Input.Keys.BACK);
		assertSame(Const.STATE_MENU, p.state());
	}
	
	@Test
	public void lockedThemeOpensTheBuyDialogThatOpensTheStoreOnlyWhenHeld() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		tap(p, PLAY);
		// Moves to the second theme, which is locked in the lite edition.
		tap(p, RIGHT);
		p.frames(5);
		
		// Mode buttons do nothing on a locked theme; its icon opens the buy dialog instead.
		tap(p, ABC);
		tap(p, B123);
		assertSame(Const.STATE_THEMES, p.state());
		tap(p, ICON);
		assertSame(Const.STATE_THEMES, p.state());
		assertTrue((Boolean) p.get("game_dialog"));
		tap(p, DIALOG_BACK);
		assertFalse((Boolean) p.get("game_dialog"));
		
		tap(p, ICON);
		// Forty separate one-frame taps never open the store. Only a press held for three seconds
		// opens it, and that also closes the dialog.
		for (int i = 0; i < 40; i++) {
			tap(p, DIALOG_BUY);
		}
		verify(p.android, never()).openMarket();
		p.hold(DIALOG_BUY[0], DIALOG_BUY[1], 3);
		verify(p.android).openMarket();
		assertFalse((Boolean) p.get("game_dialog"));
	}
	
	@Test
	public void firstThemeStartsInTheChosenModeThroughTheLoadingScreen() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		tap(p, PLAY);
		tap(p, ABC);
		// A chosen mode goes through the loading screen while the level atlas loads.
		assertSame(Const.STATE_LOADING, p.state());
		p.until(Const.STATE_GAME);
		assertSame(Const.MODE_ABC, p.get("game_mode"));
		assertEquals(0, p.get("game_theme"));
		assertTrue(gfx(p).containsKey(Const.atlas_levels));
		
		// EXIT from a game returns to the themes screen; the icon starts a game with a mode the
		// game picks itself.
		tap(p, EXIT);
		play(p, B123);
		assertSame(Const.MODE_123, p.get("game_mode"));
		tap(p, EXIT);
		play(p, ICON);
		assertNotSame(Const.MODE_UNKNOWN, p.get("game_mode"));
	}
	
	@Test
	@SuppressWarnings("unchecked")
	public void nextPointCountsWhenTappedOrDraggedOntoAndBlinksWhenIdle() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		tap(p, PLAY);
		play(p, ABC);
		
		// Points must be reached in order: tapping point 1 first changes nothing, and only the
		// reached point's own sound plays.
		p.tapPoint(1);
		assertEquals(0, p.get("game_point"));
		p.tapPoint(0);
		assertEquals(1, p.get("game_point"));
		verify(p.sound("data/sounds/abc/0.mp3")).play();
		verify(p.sound("data/sounds/abc/1.mp3"), never()).play();
		
		// A drag event turns on draw mode; after that, a finger held and moved onto point 1 counts
		// on the next frame without a new touch.
		p.processor.touchDragged(10, 10, 0);
		assertTrue((Boolean) p.get("user_draw"));
		float[] next = p.centre(1);
		p.press();
		p.move(next[0], next[1]);
		p.frames(1);
		assertEquals(2, p.get("game_point"));
		verify(p.sound("data/sounds/abc/1.mp3")).play();
		p.release();
		p.processor.touchUp(10, 10, 0, 0);
		assertFalse((Boolean) p.get("user_draw"));
		
		// The blink timer passes after more than 25 and at most 35 further frames; with game_point
		// 2, its animation starts at region p3.
		GameTimer blink = ((Map<String, GameTimer>) p.get("instance_timers")).get("blink");
		p.frames(25);
		assertFalse(blink.isPassed());
		p.frames(10);
		assertTrue(blink.isPassed());
		Animation<?> animation = (Animation<?>) p.get("game_point_blink");
		assertSame(gfx(p).get(Const.atlas_points_abc).findRegion("p3"), animation.getKeyFrame(0));
	}
	
	@Test
	public void lastPointCheersShowsThePictureAndATouchGoesOnToTheNextLevel() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		tap(p, PLAY);
		play(p, B123);
		
		// Finishing cheers, plays the last point's sound (files are numbered from 0) and shows the
		// level's picture.
		p.finishLevel();
		verify(p.sound("data/sounds/cheer.mp3")).play();
		verify(p.sound("data/sounds/123/" + (p.points().size() - 1) + ".mp3")).play();
		assertEquals(p.points().size(), p.get("game_point"));
		assertNotNull(gfx(p).get(Const.atlas_levels).findRegion(p.level().getTexture(Const.TEXTURE_IMAGE)));
		
		// A touch opens the next level in the same mode; with two levels it wraps from 1 back to
		// 0.
		tap(p, ICON);
		assertEquals(1, p.get("game_level"));
		assertEquals(0, p.get("game_point"));
		assertSame(Const.MODE_123, p.get("game_mode"));
		p.finishLevel();
		tap(p, ICON);
		assertEquals(0, p.get("game_level"));
		
		// MENU during a game goes to the themes screen, as EXIT does.
		p.processor.keyDown(Input.Keys.MENU);
		assertSame(Const.STATE_THEMES, p.state());
		play(p, ABC);
		tap(p, EXIT);
		assertSame(Const.STATE_THEMES, p.state());
	}
	
	@Test
	public void randomPlaysTheFirstThemeAgainAndAgainUntilExit() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		// RANDOM starts a game straight from the menu, here in theme 0.
		play(p, RANDOM);
		assertTrue((Boolean) p.get("game_random"));
		assertEquals(0, p.get("game_theme"));
		
		// After a finished level, the touch starts a new game instead of going back to the themes;
		// EXIT from random play goes to the menu.
		p.finishLevel();
		tap(p, ICON);
		assertSame(Const.STATE_GAME, p.state());
		assertTrue((Boolean) p.get("game_random"));
		assertEquals(0, p.get("game_point"));
		
		tap(p, EXIT);
		assertSame(Const.STATE_MENU, p.state());
	}
	
	@Test
	public void menuBuyOpensTheDialog() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		tap(p, BUY);
		assertTrue((Boolean) p.get("game_dialog"));
		tap(p, DIALOG_BACK);
		assertFalse((Boolean) p.get("game_dialog"));
		
		// As on a locked theme, one tap on buy is not enough; a three-second hold opens the store.
		tap(p, BUY);
		tap(p, DIALOG_BUY);
		verify(p.android, never()).openMarket();
		p.hold(DIALOG_BUY[0], DIALOG_BUY[1], 3);
		verify(p.android).openMarket();
	}
	
	@Test
	public void quitInTheLiteEditionShowsTheBuyScreen() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		// In the lite edition QUIT shows a buy screen instead of exiting; its icon opens the store
		// and its EXIT quits.
		tap(p, QUIT);
		assertSame(Const.STATE_BUY, p.state());
		verify(p.app, never()).exit();
		
		tap(p, ICON);
		verify(p.android).openMarket();
		tap(p, EXIT);
		verify(p.app).exit();
		verify(p.android).openMarket();
	}
	
	@Test
	@SuppressWarnings("unchecked")
	public void resizeAndResumeRebuildTheLayoutAndReloadTheData() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		List<ThemeEntity> themes = (List<ThemeEntity>) p.get("game_themes");
		ThemeEntity before = themes.get(0);
		
		// Resizing rebuilds the layout and refills the same themes list with new entities: a point
		// 98 design units wide becomes 98 * 1600 / 1920 = 81.67 pixels.
		p.resize(1600, 960);
		assertEquals(1600, Const.bounds_screen.width, 0);
		assertEquals(98 * 1600 / 1920f, themes.get(0).getLevels().get(0).getPoints().get(0).getBounds().width, 0.001);
		assertNotSame(before, themes.get(0));
		tap(p, PLAY);
		assertSame(Const.STATE_THEMES, p.state());
		
		before = themes.get(0);
		p.game.resume();
		assertNotSame(before, themes.get(0));
		assertEquals(2, themes.size());
		
		// A level in play stays the same level, with its reached points, when the data is reloaded.
		play(p, ABC);
		// BACK leaves the game for the themes screen; the test replays, at most 40 times, until
		// the tree2 level comes up.
		for (int i = 0; i < 40 && !p.level().getTexture(Const.TEXTURE_IMAGE).equals("tree2"); i++) {
			p.processor.keyDown(Input.Keys.BACK);
			play(p, ABC);
		}
		for (int i = 0; i < 4; i++) {
			p.tapPoint(i);
		}
		// Resize and resume in mid-level keep tree2 and its four reached points, so point 4 is
		// next and counts.
		p.resize(800, 480);
		p.game.resume();
		assertEquals("tree2", p.level().getTexture(Const.TEXTURE_IMAGE));
		p.tapPoint(4);
		assertEquals(5, p.get("game_point"));
	}
	
	@Test
	public void fullEditionPlaysEveryThemeWithoutBuy() throws InterruptedException {
		// The full edition may start on either theme, and BUY opens no dialog there.
		Player p = new Player(false);
		p.start();
		int theme = (Integer) p.get("game_theme");
		assertTrue(theme == 0 || theme == 1);
		tap(p, BUY);
		assertFalse((Boolean) p.get("game_dialog"));
		
		tap(p, PLAY);
		play(p, ABC);
		p.finishLevel();
		tap(p, EXIT);
		// Theme 1 is playable here, its picture is loaded a frame after finishing, and EXIT keeps
		// the carousel on it.
		tap(p, RIGHT);
		p.frames(5);
		play(p, ABC);
		assertEquals(1, p.get("game_theme"));
		p.finishLevel();
		p.frames(1);
		assertNotNull(gfx(p).get(Const.atlas_levels).findRegion(p.level().getTexture(Const.TEXTURE_IMAGE)));
		tap(p, EXIT);
		assertSame(Const.STATE_THEMES, p.state());
		assertEquals(1, p.get("user_scroll_index"));
		
		tap(p, EXIT);
		tap(p, QUIT);
		verify(p.app).exit();
	}
	
	@Test
	public void fullEditionRandomLoadsThePicturesOfEachThemeItPicks() throws InterruptedException {
		Player p = new Player(false);
		p.start();
		play(p, RANDOM);
		// Each random round finishes, has the picked theme's pictures within one frame, and goes
		// on through any loading screen.
		for (int i = 0; i < 12; i++) {
			p.finishLevel();
			p.frames(1);
			assertNotNull(gfx(p).get(Const.atlas_levels).findRegion(p.level().getTexture(Const.TEXTURE_IMAGE)));
			tap(p, ICON);
			p.until(Const.STATE_GAME);
		}
	}
}
