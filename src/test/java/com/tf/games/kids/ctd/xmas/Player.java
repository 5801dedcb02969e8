/*
 * Fills Gdx's static services with mocks whose answers read this object's fields, builds Instance,
 * then moves it forward only through render calls. Each frame therefore sees the current finger,
 * screen size and delta. Because Gdx and Const are static, each new Player replaces the services
 * of the one before.
 */
package com.tf.games.kids.ctd.xmas;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.tf.games.kids.ctd.xmas.entities.LevelEntity;
import com.tf.games.kids.ctd.xmas.entities.PointEntity;
import com.tf.games.kids.ctd.xmas.entities.ThemeEntity;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.mockito.ArgumentCaptor;

/**
 * Test helper: runs Instance as DesktopLauncher joins it, frame by frame, on a headless application
 * with mocked GL, graphics, audio and input. Touches are given in design units (1920x1200, top left).
 */
public class Player {
	/**
	 * The real Files of one headless application made for the whole run; each Player puts it back,
	 * undoing any spy a test left there.
	 */
	private static Files files;
	
	public final Instance game;
	public final AndroidFunctions android = mock(AndroidFunctions.class);
	public final Music music = mock(Music.class);
	public final Application app = mock(Application.class);
	public final InputProcessor processor;
	/**
	 * Seconds per frame as returned by getDeltaTime; at 0.1, ten frames make one second of game
	 * time.
	 */
	public float delta = 0.1f;
	public long eventTime;
	private final Map<String, Sound> sounds = new HashMap<String, Sound>();
	private int width = 800, height = 480;
	private float x, y;
	private boolean touched, justTouched, playing;
	
	public Player(boolean demo) {
		if (files == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			// A negative rate keeps the headless loop from rendering on its own, so frames come
			// only from the render calls here.
			config.updatesPerSecond = -1;
			new HeadlessApplication(new ApplicationAdapter() {}, config);
			files = Gdx.files;
		}
		Gdx.app = app;
		Gdx.files = files;
		
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// Compile and link status queries write 1 into the result buffer, so shader programs the
		// game builds report success on the mocked GL.
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = Gdx.gl20 = gl;
		
		Graphics graphics = mock(Graphics.class);
		// The answers read the fields at call time, so a resize or a new delta shows in the next
		// frame.
		when(graphics.getWidth()).thenAnswer(i -> width);
		when(graphics.getHeight()).thenAnswer(i -> height);
		when(graphics.getDeltaTime()).thenAnswer(i -> delta);
		Gdx.graphics = graphics;
		
		Input input = mock(Input.class);
		when(input.getX()).thenAnswer(i -> (int) x);
		when(input.getY()).thenAnswer(i -> (int) y);
		when(input.isTouched()).thenAnswer(i -> touched);
		when(input.justTouched()).thenAnswer(i -> justTouched);
		when(input.getCurrentEventTime()).thenAnswer(i -> eventTime);
		Gdx.input = input;
		
		doAnswer(i -> playing = true).when(music).play();
		doAnswer(i -> playing = false).when(music).pause();
		when(music.isPlaying()).thenAnswer(i -> playing);
		
		Audio audio = mock(Audio.class);
		when(audio.newMusic(any())).thenReturn(music);
		// Each path gets one shared mock, so a test can verify a sound by its path whenever the
		// game created it.
		when(audio.newSound(any())).thenAnswer(i -> sound(((FileHandle) i.getArgument(0)).path()));
		Gdx.audio = audio;
		
		// Wired as the launcher does it, with demo choosing the edition; create, then resize, as a
		// backend does at start.
		game = new Instance(demo, true, android);
		game.create();
		resize(800, 480);
		
		ArgumentCaptor<InputProcessor> captor = ArgumentCaptor.forClass(InputProcessor.class);
		// The game registers its processor during these calls; tests call it directly for drags,
		// flings and keys.
		verify(input).setInputProcessor(captor.capture());
		processor = captor.getValue();
	}
	
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		game.resize(width, height);
	}
	
	/**
	 * The mocked sound that the game made from the file at path, such as "data/sounds/click.mp3".
	 */
	public Sound sound(String path) {
		return sounds.computeIfAbsent(path, p -> mock(Sound.class));
	}
	
	public Object get(String field) {
		try {
			// The name must match a declared field of Instance; a missing one fails the test as an
			// AssertionError.
			Field f = Instance.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
	
	public String state() {
		return (String) get("instance_state");
	}
	
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			game.render();
		}
	}
	
	/**
	 * Renders until the game is in the given state, while the asset manager loads in the background.
	 */
	public void until(String state) throws InterruptedException {
		// States are compared by identity, so they must be the same Const constants; up to 2000
		// frames with 1 ms sleeps let background loading finish.
		for (int i = 0; i < 2000 && state() != state; i++) {
			game.render();
			Thread.sleep(1);
		}
		assertEquals(state, state());
	}
	
	public void start() throws InterruptedException {
		until(Const.STATE_MENU);
	}
	
	/**
	 * Puts the finger at design coordinates without a new touch.
	 */
	public void move(float designX, float designY) {
		// At 800x480, design (960, 600) becomes pixel (400, 240), still measured from the top.
		x = designX * width / Const.screen_original_width;
		y = designY * height / Const.screen_original_height;
	}
	
	/**
	 * A touch of one frame at design coordinates, then a frame with the finger lifted.
	 */
	public void tap(float designX, float designY) {
		hold(designX, designY, 0);
	}
	
	/**
	 * Touches at design coordinates and keeps the finger down for the given seconds of frames.
	 */
	public void hold(float designX, float designY, float seconds) {
		move(designX, designY);
		// Only the first frame is a new touch; the frames after it are a held finger.
		touched = justTouched = true;
		game.render();
		justTouched = false;
		// The half delta absorbs float drift: 0 seconds adds no frames, 3 seconds adds 30 at 0.1,
		// and then one frame with the finger lifted.
		for (float held = delta; held < seconds + delta / 2; held += delta) {
			game.render();
		}
		touched = false;
		game.render();
	}
	
	public void press() {
		touched = true;
	}
	
	public void release() {
		touched = false;
	}
	
	@SuppressWarnings("unchecked")
	public LevelEntity level() {
		ThemeEntity theme = ((List<ThemeEntity>) get("game_themes")).get((Integer) get("game_theme"));
		return theme.getLevels().get((Integer) get("game_level"));
	}
	
	public List<PointEntity> points() {
		return level().getPoints();
	}
	
	/**
	 * The design coordinates of the centre of point i of the current level.
	 */
	public float[] centre(int i) {
		Rectangle b = points().get(i).getBounds();
		// Point bounds are screen pixels with y up, so y is flipped: bounds centred at (400, 240)
		// on 800x480 give design (960, 600).
		return new float[] { (b.x + b.width / 2) * Const.screen_original_width / width,
				(height - b.y - b.height / 2) * Const.screen_original_height / height };
	}
	
	public void tapPoint(int i) {
		float[] c = centre(i);
		tap(c[0], c[1]);
	}
	
	public void finishLevel() {
		// Taps from the next point to reach through the last, so an already finished level gets no
		// taps.
		for (int i = (Integer) get("game_point"); i < points().size(); i++) {
			tapPoint(i);
		}
	}
}
