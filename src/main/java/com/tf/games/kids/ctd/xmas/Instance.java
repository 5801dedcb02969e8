/*
 * Runs a libGDX connect-the-dots game as a state machine keyed by the Const state strings. create
 * builds the input chain, batch, asset manager and camera, then create_game in the preloading
 * state loads every sound and the theme data and queues the texture atlases. Each render call
 * stores the frame delta, runs update_game to apply loading progress and react to touches for the
 * current state (menu, themes, game, buy), and then draws that state. Screen state lives in shared
 * fields that create_game resets, so callers copy the theme or scroll index to locals before
 * calling it and restore them after. The key and gesture callbacks only change fields that
 * update_game and render read on later frames.
 */
package com.tf.games.kids.ctd.xmas;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.tf.games.kids.ctd.xmas.entities.LevelEntity;
import com.tf.games.kids.ctd.xmas.entities.PointEntity;
import com.tf.games.kids.ctd.xmas.entities.ThemeEntity;
import com.tf.games.kids.ctd.xmas.util.DataLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the libGDX application listener and also receives raw input and gestures; every input
 * callback here returns false, so the multiplexer passes each event on to the gesture detector as
 * well.
 */
public class Instance extends Game implements InputProcessor, GestureDetector.GestureListener
{
	// Game application state
	private Sound[] sound_abc;
	/**
	 * Together with sound_abc above, holds one voice clip per point position: index n plays when
	 * the point at index n of a level is reached in the matching mode. Both arrays hold 26 clips,
	 * loaded from files 0.mp3 to 25.mp3.
	 */
	private Sound[] sound_123;
	private Sound sound_point;
	private Sound sound_cheer;
	private Sound sound_click;
	/**
	 * Background track, looped at setting_sound_volume; the menu starts it only while the sound
	 * setting is on.
	 */
	private Music music;
	private SpriteBatch instance_batch;
	private GestureDetector instance_gesture;
	private AssetManager instance_assets;
	/**
	 * Atlases ready for drawing, keyed by atlas name. They are copied out of the AssetManager only
	 * after it reports them loaded, so a missing key means that atlas is still loading. The level
	 * atlases of all themes share the single key Const.atlas_levels, and update_game replaces that
	 * entry when the theme changes.
	 */
	private HashMap<String, TextureAtlas> instance_gfx;
	/**
	 * The "dialog" timer measures how long a finger rests on the buy area of the dialog; the
	 * "blink" timer delays the blink of the next point after each reach. create builds both with
	 * 3.0f.
	 */
	private HashMap<String, GameTimer> instance_timers;
	private OrthographicCamera instance_camera;
	private AndroidFunctions android;
	/**
	 * Current screen. render draws a screen only when the AssetManager has nothing left to load.
	 */
	private String instance_state;
	/**
	 * State to enter once loading finishes; Const.STATE_EMPTY means none is pending.
	 */
	private String instance_state_next;
	/**
	 * When true, only the first theme is unlocked, and the buy dialog and buy screen become
	 * reachable.
	 */
	private boolean instance_demo;
	/**
	 * Set at the start of each render and used by the slide, both timers and the blink time.
	 */
	private float instance_delta;
	/**
	 * Toggled by the menu sound button; play_sound and the music start both check it.
	 */
	private boolean setting_sound_state;
	private float setting_sound_volume;
	private boolean setting_sound_looping;
	private String game_mode;
	/**
	 * Index into game_themes, or -1 until the menu or a start button picks one. The menu screen
	 * also uses it as an index into the regions of the themes atlas.
	 */
	private int game_theme;
	/**
	 * Index into the level list of the current theme, or -1 when no level is chosen.
	 */
	private int game_level;
	/**
	 * Count of points reached in the current level, which is also the index of the next point to
	 * touch. It equals the level's point count once the level is complete.
	 */
	private int game_point;
	/**
	 * Two-frame animation of the next point to touch, rebuilt by set_blink after each reach.
	 */
	private Animation<TextureRegion> game_point_blink;
	/**
	 * Seconds since the level started, used as the animation time of the blink; each start of a
	 * level sets it back to 0.
	 */
	private float game_point_time;
	/**
	 * True in random play: finishing a level then picks a new random theme, mode and level, and
	 * exit returns to the menu instead of the themes list.
	 */
	private boolean game_random;
	/**
	 * While true the buy dialog is drawn over the screen, and the normal buttons of the menu and
	 * themes screens are ignored.
	 */
	private boolean game_dialog;
	private List<ThemeEntity> game_themes;
	/**
	 * Pointer position in world coordinates, refreshed by unproject at the start of each update.
	 */
	private Vector3 user_touch;
	/**
	 * Set while a finger drags in a level, so render draws a line from the last reached point to
	 * the finger.
	 */
	private boolean user_draw;
	/**
	 * Theme shown on the themes screen. It wraps over the region count of the themes atlas and
	 * becomes game_theme when a level starts.
	 */
	private int user_scroll_index;
	/**
	 * Theme sliding out while user_scrolling is true.
	 */
	private int user_scroll_index_from;
	/**
	 * Offset of the slide in world pixels; it is 0 whenever no slide is running.
	 */
	private float user_scroll_position;
	/**
	 * Set to +width to slide to the next theme and -width for the previous one. Its sign picks
	 * both the direction in update_scroll and the layout in render.
	 */
	private float user_scroll_speed;
	private boolean user_scrolling;
	/**
	 * Stays true until the menu state first runs. Loading screens show the logo while it is true
	 * and the default loading image after that.
	 */
	private boolean init;
	
	
	/**
	 * Only stores the settings, because no libGDX resources can exist yet; anything that needs
	 * graphics or audio waits for create. Music volume is fixed at 0.5 and looping is on.
	 */
	public Instance(boolean instance_demo, boolean setting_sound_state, AndroidFunctions android)
	{
		super();
		this.instance_demo = instance_demo;
		this.setting_sound_state = setting_sound_state;
		this.setting_sound_volume = 0.5f;
		this.setting_sound_looping = true;
		this.init = true;
		this.android = android;
	}
	
	@Override
	public void create() 
	{		
		//
		//
		// Create instance
		//
		//
		
		this.instance_gesture = new GestureDetector(20, 0.5f, 2, 0.15f, this);
		// The multiplexer offers each event to this class first; since all its input methods
		// return false, the gesture detector then gets the event too and reports flings back here.
		InputMultiplexer multi = new InputMultiplexer();
		multi.addProcessor(this);
		multi.addProcessor(this.instance_gesture);	
		
		Gdx.input.setInputProcessor(multi);
		
		// Back and menu keys reach keyDown instead of being handled by the system, so they can
		// step back through the screens.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		
		this.instance_batch = new SpriteBatch();
		this.instance_assets = new AssetManager();
		this.instance_gfx = new HashMap<String, TextureAtlas>();
		this.instance_timers = new HashMap<String, GameTimer>();
		
		// Both timers must exist before any state logic runs, because update_game and render look
		// them up by name without a null check.
		this.instance_timers.put("dialog", new GameTimer(3.0f));
		this.instance_timers.put("blink", new GameTimer(3.0f));
		
		this.instance_gesture = new GestureDetector(20, 0.5f, 2, 0.15f, this);
		// The camera spans the device size and is centred on it, so world units equal screen
		// pixels with y pointing up. resize rebuilds it the same way.
		this.instance_camera = new OrthographicCamera(Const.screen_device_width, Const.screen_device_height);
		this.instance_camera.position.x = Const.screen_device_width / 2.0f;
		this.instance_camera.position.y = Const.screen_device_height / 2.0f;
		this.instance_camera.update();
		
		// Must come after the asset manager, maps and timers exist, because the preloading state
		// runs preload, which uses all of them.
		this.create_game(Const.STATE_PRELOADING);
	}

	/**
	 * Resets every per-game and scroll field, including game_theme to -1 and user_scroll_index to
	 * 0, so callers copy values that must survive before calling it. Only the preloading state
	 * also builds the theme list and runs preload; all other states reuse the loaded themes and
	 * assets.
	 */
	private void create_game(String state)
	{		
		this.instance_state = state;
		this.instance_state_next = Const.STATE_EMPTY;
		
		this.game_theme = -1;
		this.game_level = -1;
		this.game_mode = Const.MODE_UNKNOWN;
		this.game_random = false;
		this.game_dialog = false;
		this.game_point = 0;
		this.game_point_time = 0.0f;
		this.user_touch = new Vector3();
		this.user_scroll_index = 0;
		this.user_scroll_index_from = 0;
		this.user_scroll_speed = 0.0f;
		this.user_scrolling = false;
		this.user_draw = false;
		
		if (this.instance_state == Const.STATE_PRELOADING)
		{
			// game_themes is created only here, so load_data can copy and clear it on every later
			// call.
			this.game_themes = new LinkedList<ThemeEntity>();
			this.preload();
		}
	}
	
	/**
	 * Copies an atlas from the AssetManager into instance_gfx the first time it is found loaded;
	 * once the key is present, later calls do nothing. update_game calls it every frame, so an
	 * atlas appears in instance_gfx on the first update after its loading ends.
	 */
	private void load_atlas(String asset, String atlas)
	{
		if (!this.instance_gfx.containsKey(atlas) && 
		this.instance_assets.isLoaded(Const.asset(asset, atlas)))
		{
			this.instance_gfx.put(atlas, this.instance_assets.get(Const.asset(asset, atlas), TextureAtlas.class));
		}
	}
	
	/**
	 * Runs once from create. It loads all audio up front, moves to the loading state with the menu
	 * as the next state, reads the theme data, and queues the other five atlases.
	 */
	private void preload()
	{
		//
		//
		// Preload assets
		//
		//
		
		this.instance_assets.load(Const.asset(Const.assets_gfx_loading, Const.atlas_loading), TextureAtlas.class);
		// finishLoading blocks until the loading atlas is ready, so the loading screen has its
		// images at once. The atlases queued at the end of this method load without blocking,
		// through the update calls made each frame.
		this.instance_assets.finishLoading();
		
		// Music streams from its file, while the effects below are Sound objects held in memory
		// for quick replay.
		this.music = Gdx.audio.newMusic(Gdx.files.internal(Const.assets_music + "music.mp3"));
		this.music.setVolume(this.setting_sound_volume);
		this.music.setLooping(this.setting_sound_looping);
		
		this.sound_cheer = Gdx.audio.newSound(Gdx.files.internal(Const.assets_sounds + "cheer.mp3"));
		this.sound_point = Gdx.audio.newSound(Gdx.files.internal(Const.assets_sounds + "point.mp3"));
		this.sound_click = Gdx.audio.newSound(Gdx.files.internal(Const.assets_sounds + "click.mp3"));
		
		// The 26 letter clips and the 26 number clips are both indexed by point position, not by
		// letter or digit value.
		this.sound_abc = new Sound[26];
		
		for (int i=0; i<26; i++)
		{
		  this.sound_abc[i] = Gdx.audio.newSound(Gdx.files.internal(Const.assets_sounds_abc + i + ".mp3"));
		}
		
		this.sound_123 = new Sound[26];
		
		for (int i=0; i<26; i++)
		{
		    this.sound_123[i] = Gdx.audio.newSound(Gdx.files.internal(Const.assets_sounds_123 + i + ".mp3"));
		}
		
		// update_game switches to STATE_MENU once every queued asset is loaded.
		this.instance_state = Const.STATE_LOADING;
		this.instance_state_next = Const.STATE_MENU;
		
		Const.init();
		this.load_data();
		
		// These loads only queue the atlases; load_atlas copies each one into instance_gfx after
		// the AssetManager finishes it.
		this.instance_assets.load(Const.asset(Const.assets_gfx_interface, Const.atlas_interface), TextureAtlas.class);
		this.instance_assets.load(Const.asset(Const.assets_gfx_themes, Const.atlas_themes), TextureAtlas.class);
		this.instance_assets.load(Const.asset(Const.assets_gfx_icons, Const.atlas_icons), TextureAtlas.class);
		this.instance_assets.load(Const.asset(Const.assets_gfx_points_abc, Const.atlas_points_abc), TextureAtlas.class);
		this.instance_assets.load(Const.asset(Const.assets_gfx_points_123, Const.atlas_points_123), TextureAtlas.class);
	}
	
	/**
	 * Rebuilds game_themes from themes.data, reading each entry as name,levelCount. Each theme
	 * gets textures named background-name and icon-name. Levels 1 to levelCount get the image name
	 * name+j and their points from name+j.data in that theme's folder. Called from preload, resize
	 * and resume.
	 */
	private void load_data()
	{
		//
		//
		// Load data
		//
		//
		
		List<ThemeEntity> loaded = new LinkedList<ThemeEntity>(this.game_themes);
		// The copy is taken before the clear because game_themes is the same list object across
		// reloads, and the old level order is needed further down.
		this.game_themes.clear();
		
		FileHandle themedata = Gdx.files.internal(Const.assets + "themes.data");
		List<String> themes = DataLoader.entries(themedata.read());
		
		for (int i=0; i<themes.size(); i++)
		{
			String[] elements = themes.get(i).split(",");
			// An entry without a comma, or with a count that is not a number, throws here, outside
			// the try below, and stops the whole load.
			int levels = Integer.valueOf(elements[1]);
			
			ThemeEntity theme = new ThemeEntity(elements[0]);
			theme.addTexture(Const.TEXTURE_BACKGROUND, "background-" + elements[0]);
			theme.addTexture(Const.TEXTURE_ICON, "icon-" + elements[0]);
			
			// only the first theme is available in the demo
			if (i > 0 && this.instance_demo)
			{
				theme.setAvailable(false);
			}
			
			// Levels are numbered from 1, so a theme "t" with count 3 gets levels t1, t2 and t3.
			for (int j=1; j<=levels; j++)
			{
				LevelEntity level = new LevelEntity();
				level.addTexture(Const.TEXTURE_IMAGE, elements[0] + j);
				
				// A missing or malformed level file ends point loading for that level only. Points
				// parsed before the failure stay, and the level is still added, possibly with no
				// points.
				try
				{
					FileHandle leveldata = Gdx.files.internal(Const.assets_gfx_levels + elements[0] + "/" + elements[0] + j + ".data");
					
					List<String> points = DataLoader.entries(leveldata.read());
					
					for (int k=0; k<points.size(); k++)
					{
						String[] positions = points.get(k).split(",");
						// Each entry is read as x,y; with the doubling below, an entry 120,45
						// gives a point at 240,90.
						float pos_x = Float.valueOf(positions[0]);
						float pos_y = Float.valueOf(positions[1]);
						
						// point positions are stored at half scale
						level.addPoint(new PointEntity(pos_x * 2.0f, pos_y * 2.0f));
					}
				}
				catch (Exception e)
				{
					// skip loading of level data
				}
				
				theme.addLevel(level);
			}
			
			// A reload after a resize or resume keeps the order that a shuffle gave the levels, so
			// game_level still names the level in play.
			if (i < loaded.size())
			{
				List<String> order = new LinkedList<String>();
				
				for (LevelEntity level : loaded.get(i).getLevels())
				{
					order.add(level.getTexture(Const.TEXTURE_IMAGE));
				}
				
				// Sorts by each level's index in the old order. For example, an old order t3, t1,
				// t2 gives indices 1, 2, 0 to the fresh t1, t2, t3, so they come back as t3, t1,
				// t2. A level missing from the old list gets index -1 and moves to the front.
				// Themes are matched by their position in themes.data.
				theme.getLevels().sort((a, b) -> order.indexOf(a.getTexture(Const.TEXTURE_IMAGE)) - order.indexOf(b.getTexture(Const.TEXTURE_IMAGE)));
			}
			
			this.game_themes.add(theme);
		}
	}
	
	private String random_mode()
	{
		//
		//
		// Return random game mode
		//
		// @return String
		//
		//
		
		int random = Const.getRandom(2);
		// Const.getRandom(2) is treated as 0 or 1: 0 picks 123 mode and any other value picks ABC.
		return (random == 0)?Const.MODE_123:Const.MODE_ABC;
	}
	
	/**
	 * Every effect goes through here, so turning sound off silences effects as well as the music.
	 */
	private void play_sound(Sound sound)
	{
		//
		//
		// Play sound
		//
		// @param Sound sound
		// 
		//
		
		if (this.setting_sound_state)
		{
			sound.play();
		}
	}
	
	/**
	 * Moves the slide by twice the speed per second, and the speed is plus or minus the screen
	 * width, so a slide lasts about half a second. At width 800 and 60 frames per second, each
	 * frame moves 800*2/60 ≈ 26.7 px, and the slide reaches 800 after 30 frames.
	 */
	private void update_scroll()
	{
		//
		//
		// Update scroll
		//
		//
		
		this.user_scroll_position += -this.user_scroll_speed * (2.0f * this.instance_delta);
		
		// A leftward slide (negative speed) drives the position upward and a rightward one
		// downward. Once a full width is covered, scrolling stops and the position goes back to 0
		// for the next slide.
		if (this.user_scroll_speed < 0.0f && this.user_scroll_position >= Const.screen_device_width)
		{
			this.user_scrolling = false;
			this.user_scroll_position = 0.0f;
		}
		
		if (this.user_scroll_speed > 0.0f && this.user_scroll_position <= -Const.screen_device_width)
		{
			this.user_scrolling = false;
			this.user_scroll_position = 0.0f;
		}
	}
	
	/**
	 * Caches the current theme's level atlas only if no level atlas is cached yet. Unlike the
	 * check in update_game, it never replaces an atlas left from another theme. game_theme must be
	 * a valid index.
	 */
	public void load_level()
	{
		//
		//
		// Load level
		//
		//
		
		// do not load level gfx data if already loaded...
		if (!this.instance_gfx.containsKey(Const.atlas_levels) &&
		this.instance_assets.isLoaded(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels)))
		{
			this.instance_gfx.put(Const.atlas_levels, this.instance_assets.get(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class));
		}
	}
	
	/**
	 * Builds the animation for the point at index game_point from regions p{n} and p{n}a with n =
	 * game_point + 1; for example, game_point 2 uses p3 and p3a. Each frame lasts 0.2 s, and
	 * ping-pong looping alternates the two. game_mode must already be ABC or 123, or both frames
	 * stay null. It needs only the points atlases, which load at startup, so it can run before the
	 * level atlas arrives.
	 */
	public void set_blink()
	{
		//
		//
		// Set blink animation on the current point
		//
		//
		
		TextureRegion[] blink = new TextureRegion[2];
		
		if (this.game_mode == Const.MODE_ABC)
		{
			blink[0] = this.instance_gfx.get(Const.atlas_points_abc).findRegion("p" + (this.game_point + 1));
			blink[1] = this.instance_gfx.get(Const.atlas_points_abc).findRegion("p" + (this.game_point + 1) + "a");
		}
		
		if (this.game_mode == Const.MODE_123)
		{
			blink[0] = this.instance_gfx.get(Const.atlas_points_123).findRegion("p" + (this.game_point + 1));
			blink[1] = this.instance_gfx.get(Const.atlas_points_123).findRegion("p" + (this.game_point + 1) + "a");
		}
		
		this.game_point_blink = new Animation<TextureRegion>(0.2f, blink);
		this.game_point_blink.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
	}
	
	/**
	 * Runs once per frame before drawing. It advances asset loading, fills instance_gfx, converts
	 * the pointer to world coordinates, handles input for the current state, and then moves any
	 * running slide. Each way of starting a level either finds the theme's level atlas already
	 * loaded or switches to the loading state with the game as the next state.
	 */
	private void update_game()
	{
		//
		//
		// Update game details
		//
		//
		
		if (this.instance_assets.update())
		{
			if (this.instance_state_next != Const.STATE_EMPTY && this.instance_state == Const.STATE_LOADING)
			{
				this.instance_state = this.instance_state_next;
				this.instance_state_next = Const.STATE_EMPTY;
			}
		}
		
		// Before preloading ends nothing has been queued, so the atlases are only looked for after
		// that.
		if (instance_state != Const.STATE_PRELOADING)
		{
			this.load_atlas(Const.assets_gfx_loading, Const.atlas_loading);
			this.load_atlas(Const.assets_gfx_interface, Const.atlas_interface);
			this.load_atlas(Const.assets_gfx_icons, Const.atlas_icons);
			this.load_atlas(Const.assets_gfx_points_abc, Const.atlas_points_abc);
			this.load_atlas(Const.assets_gfx_points_123, Const.atlas_points_123);
			this.load_atlas(Const.assets_gfx_themes, Const.atlas_themes);
		}
		
		// special case to load level inside loading screen (wait for creation of level)
		if (this.game_theme != -1 && this.instance_assets.isLoaded(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels)) &&
		this.instance_gfx.get(Const.atlas_levels) != this.instance_assets.get(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class))
		{
			this.instance_gfx.put(Const.atlas_levels, this.instance_assets.get(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class));
		}
		
		//
		//
		// Touch down/drag/up events
		//
		//
		
		// must translate screen coordinates to camera world
		this.instance_camera.unproject(this.user_touch.set(Gdx.input.getX(), Gdx.input.getY(), 0));
		
		//
		//
		// Main menu
		//
		//
		
		if (this.instance_state == Const.STATE_MENU)
		{
			// Setting this on the first menu frame makes every later loading screen show the
			// default loading image instead of the logo.
			this.init = false;
			
			// The menu background needs a theme, so one is picked whenever create_game has just
			// cleared it.
			if (this.game_theme == -1)
			{
				if (this.instance_demo)
				{
					// only the first theme in LITE version
					this.game_theme = 0;
				}
				else
				{
					// The theme count is taken from the region count of the themes atlas, so that
					// atlas and themes.data must hold the same number of themes for
					// game_themes.get(game_theme) to stay in range.
					this.game_theme = Const.getRandom(this.instance_gfx.get(Const.atlas_themes).getRegions().size);
				}
			}
			
			if (!this.music.isPlaying() && this.setting_sound_state)
			{
				this.music.play();
			}
			
			// Buttons react only on the first frame of a touch, so holding a finger down does not
			// repeat them.
			if (Gdx.input.justTouched())
			{	
				//
				//
				// Not in dialog window state
				//
				//
				
				if (!this.game_dialog)
				{
					//
					//
					// Sound button
					//
					//
					
					if (Const.pointInRectangle(Const.bounds_button_sound, this.user_touch.x, this.user_touch.y))
					{
						this.play_sound(this.sound_click);
						this.setting_sound_state = !this.setting_sound_state;
						
						// Music starts when sound has just been turned on and the music is not
						// playing; in every other case it pauses, including when sound is turned
						// off.
						if (this.setting_sound_state && !this.music.isPlaying())
						{
							this.music.play();
						}
						else
						{
							this.music.pause();
						}
					}
					
					//
					//
					// Play button
					//
					//
					
					if (Const.pointInRectangle(Const.bounds_button_play, this.user_touch.x, this.user_touch.y))
					{
						this.play_sound(this.sound_click);
						// Going to the themes screen through create_game clears game_theme to -1
						// and starts the list at theme 0.
						this.create_game(Const.STATE_THEMES);
					}
					
					//
					//
					// Random button
					//
					//
					
					if (Const.pointInRectangle(Const.bounds_button_random, this.user_touch.x, this.user_touch.y))
					{
						this.play_sound(this.sound_point);
						
						// create_game clears game_random and the game fields, so it runs first and
						// the random choices are set after it.
						this.create_game(Const.STATE_GAME);
						this.game_random = true;
						
						if (this.instance_demo)
						{
							// only the first theme in LITE version
							this.game_theme = 0;
						}
						else
						{
							this.game_theme = Const.getRandom(this.instance_gfx.get(Const.atlas_themes).getRegions().size);
						}
						
						this.game_mode = this.random_mode();
						// Random play picks any index in the theme's level list and does not
						// shuffle the list.
						this.game_level = Const.getRandom(this.game_themes.get(this.game_theme).getLevels().size());
						this.set_blink();
						
						// If the level atlas of the chosen theme is not loaded yet, the game waits
						// behind a loading screen until update_game moves to STATE_GAME.
						if (!this.instance_assets.isLoaded(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class))
						{
							this.instance_state = Const.STATE_LOADING;
							this.instance_state_next = Const.STATE_GAME;
							
							this.instance_assets.load(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class);
						}
						
						this.game_point_time = 0.0f;
						// Resetting the blink timer makes the first point wait before it starts
						// blinking.
						this.instance_timers.get("blink").resetPassed();
					}
					
					//
					//
					// Buy button
					//
					//
					
					if (this.instance_demo)
					{
						if (Const.pointInRectangle(Const.bounds_button_buy, this.user_touch.x, this.user_touch.y))
						{
							this.play_sound(this.sound_click);
							this.game_dialog = true;
						}
					}
					
					//
					//
					// Quit button
					//
					//
					
					if (Const.pointInRectangle(Const.bounds_button_quit, this.user_touch.x, this.user_touch.y))
					{
						// In the demo, quit leads to the buy screen; in the full version it exits
						// the application.
						if (this.instance_demo)
						{
							this.play_sound(this.sound_click);
							this.instance_state = Const.STATE_BUY;
						}
						else
						{
							Gdx.app.exit();
						}
					}
				}
				else
				{
					//
					//
					// Back button
					//
					//
					
					if (Const.pointInRectangle(Const.bounds_screen_dialog_exit, this.user_touch.x, this.user_touch.y))
					{
						this.game_dialog = false;
						this.play_sound(this.sound_click);
					}
				}
				
				// Every fresh touch resets the dialog timer, so opening the store needs one
				// continuous hold.
				this.instance_timers.get("dialog").resetPassed();
			}
			
			//
			//
			// Check dialog event
			//
			//
			
			if (this.game_dialog && Gdx.input.isTouched())
			{
				// While a finger rests on the buy area, the frame delta is fed into the dialog
				// timer each frame. Once the timer reports passed, the store opens and the dialog
				// closes.
				if (Const.pointInRectangle(Const.bounds_screen_dialog_buy, this.user_touch.x, this.user_touch.y))
				{
					this.instance_timers.get("dialog").setPassed(instance_delta);
					
					if (this.instance_timers.get("dialog").isPassed())
					{
						this.instance_timers.get("dialog").resetPassed();
						this.android.openMarket();
						this.game_dialog = false;
					}
				}
			}
		}
		
		//
		//
		// Themes menu
		//
		//
		
		else if (this.instance_state == Const.STATE_THEMES)
		{
			if (Gdx.input.justTouched())
			{	
				//
				//
				// Not in dialog window state
				//
				//
				
				if (!this.game_dialog)
				{
					//
					//
					// Exit button
					//
					//
					
					if (Const.pointInRectangle(Const.bounds_button_exit, this.user_touch.x, this.user_touch.y))
					{
						this.play_sound(this.sound_click);
						// Returning to the menu picks a new background theme, because create_game
						// has just cleared game_theme.
						this.create_game(Const.STATE_MENU);
						
						if (this.instance_demo)
						{
							// only the first theme in LITE version
							this.game_theme = 0;
						}
						else
						{
							this.game_theme = Const.getRandom(this.instance_gfx.get(Const.atlas_themes).getRegions().size);
						}
					}
					
					//
					//
					// Only available when not scrolling
					//
					//
					
					if (!this.user_scrolling)
					{
						//
						//
						// Right button
						//
						//
						
						if (Const.pointInRectangle(Const.bounds_button_right, this.user_touch.x, this.user_touch.y))
						{
							// Right steps forward and wraps from the last index to 0; with 4 theme
							// regions, index 3 goes to 0.
							this.play_sound(this.sound_point);
							this.user_scrolling = true;
							this.user_scroll_index_from = this.user_scroll_index;
							
							if (this.user_scroll_index == this.instance_gfx.get(Const.atlas_themes).getRegions().size - 1)
							{
								this.user_scroll_index = 0;
							}
							else
							{
								this.user_scroll_index++;
							}
							
							// A positive speed makes update_scroll drive the position toward
							// -width, sliding the old theme out to the left.
							this.user_scroll_speed = Const.screen_device_width;
						}
						
						//
						//
						// Left button
						//
						//
						
						if (Const.pointInRectangle(Const.bounds_button_left, this.user_touch.x, this.user_touch.y))
						{
							this.play_sound(this.sound_point);
							this.user_scrolling = true;
							this.user_scroll_index_from = this.user_scroll_index;
							
							// Left wraps from 0 to the last index.
							if (this.user_scroll_index == 0)
							{
								this.user_scroll_index = this.instance_gfx.get(Const.atlas_themes).getRegions().size - 1;
							}
							else
							{
								this.user_scroll_index--;
							}
							
							this.user_scroll_speed = -Const.screen_device_width;
						}
						
						//
						//
						// ABC button (only if theme is not locked)
						//
						//
						
						if ((this.instance_demo && this.user_scroll_index == 0) || !this.instance_demo)
						{
							// Reachable only for an unlocked theme: any theme in the full version,
							// and only index 0 in the demo.
							if (Const.pointInRectangle(Const.bounds_button_abc, this.user_touch.x, this.user_touch.y))
							{
								this.play_sound(this.sound_click);
								
								// cache with temporary values
								int tmp_theme = this.user_scroll_index;
								
								// create_game resets user_scroll_index to 0, which is why the
								// chosen theme was copied to tmp_theme just before.
								this.create_game(Const.STATE_GAME);
								
								this.game_theme = tmp_theme;
								this.game_mode = Const.MODE_ABC;
								
								// The theme's level list is shuffled in place, so level 0 is a
								// different picture on each entry. The order is kept until the
								// theme is entered again.
								Collections.shuffle(this.game_themes.get(this.game_theme).getLevels());
								
								// The first level played is index 0 of the freshly shuffled list;
								// later levels follow that shuffled order and wrap back to 0.
								this.game_level = 0;
								this.set_blink();
								
								if (!this.instance_assets.isLoaded(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class))
								{
									this.instance_state = Const.STATE_LOADING;
									this.instance_state_next = Const.STATE_GAME;
									
									this.instance_assets.load(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class);
								}
								
								this.game_point_time = 0.0f;
								this.instance_timers.get("blink").resetPassed();
							}
							
							//
							//
							// 123 button (only if theme is not locked)
							//
							//
							
							if (Const.pointInRectangle(Const.bounds_button_123, this.user_touch.x, this.user_touch.y))
							{
								this.play_sound(this.sound_click);
								
								// cache with temporary values
								int tmp_theme = this.user_scroll_index;
								
								this.create_game(Const.STATE_GAME);
								
								this.game_theme = tmp_theme;
								this.game_mode = Const.MODE_123;
								
								// Shuffled the same way as for the ABC button, so each entry into
								// a theme starts with a different order.
								Collections.shuffle(this.game_themes.get(this.game_theme).getLevels());
								
								this.game_level = 0;
								this.set_blink();
								
								if (!this.instance_assets.isLoaded(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class))
								{
									this.instance_state = Const.STATE_LOADING;
									this.instance_state_next = Const.STATE_GAME;
									
									this.instance_assets.load(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class);
								}
								
								this.game_point_time = 0.0f;
								this.instance_timers.get("blink").resetPassed();
							}
						}
						
						//
						//
						// Theme icon button (random mode)
						//
						//
						
						if (Const.pointInRectangle(Const.bounds_button_locked, this.user_touch.x, this.user_touch.y))
						{
							//
							//
							// (only if theme is not locked)
							//
							//
							
							if ((this.instance_demo && this.user_scroll_index == 0) || !this.instance_demo)
							{
								// The theme icon starts a level of this theme in a random mode.
								// game_random stays false, so the levels that follow run in order
								// and exit returns to the themes screen.
								this.play_sound(this.sound_click);
								
								// cache with temporary values
								int tmp_theme = this.user_scroll_index;
								
								this.create_game(Const.STATE_GAME);
								
								this.game_theme = tmp_theme;
								this.game_mode = this.random_mode();
								
								Collections.shuffle(this.game_themes.get(this.game_theme).getLevels());
								
								this.game_level = 0;
								this.set_blink();
								
								if (!this.instance_assets.isLoaded(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class))
								{
									this.instance_state = Const.STATE_LOADING;
									this.instance_state_next = Const.STATE_GAME;
									
									this.instance_assets.load(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class);
								}
								
								this.game_point_time = 0.0f;
								this.instance_timers.get("blink").resetPassed();
							}
							
							//
							//
							// (theme is locked, but available in full version only)
							//
							//
							
							else
							{
								// A locked theme in the demo opens the buy dialog instead of
								// starting a level.
								this.game_dialog = true;
							}
						}
					}
				}
				else
				{
					//
					//
					// Back button
					//
					//
					
					if (Const.pointInRectangle(Const.bounds_screen_dialog_exit, this.user_touch.x, this.user_touch.y))
					{
						this.game_dialog = false;
						this.play_sound(this.sound_click);
					}
				}
				
				// Same reset as on the menu, so the buy hold on this screen also restarts with
				// each touch.
				this.instance_timers.get("dialog").resetPassed();
			}
			
			//
			//
			// Check dialog event
			//
			//
			
			if (this.game_dialog && Gdx.input.isTouched())
			{
				if (Const.pointInRectangle(Const.bounds_screen_dialog_buy, this.user_touch.x, this.user_touch.y))
				{
					this.instance_timers.get("dialog").setPassed(instance_delta);
				
					if (this.instance_timers.get("dialog").isPassed())
					{
						this.instance_timers.get("dialog").resetPassed();
						this.game_dialog = false;
						this.android.openMarket();
					}
				}
			}
		}
		
		//
		//
		// Game
		//
		//
		
		else if (this.instance_state == Const.STATE_GAME)
		{
			// timer for updating blink animation
			this.game_point_time += this.instance_delta;
			
			// The first frame of a touch handles exit, point hits and moving on. Later frames of
			// the same touch fall to the drag branch below, so one finger can slide across several
			// points.
			if (Gdx.input.justTouched())
			{
				List<PointEntity> points = this.game_themes.get(this.game_theme).getLevels().get(this.game_level).getPoints();
				
				//
				//
				// Exit button
				//
				//
				
				if (Const.pointInRectangle(Const.bounds_button_exit, this.user_touch.x, this.user_touch.y))
				{
					// Random play exits to the menu. Chosen play exits to the themes screen, with
					// the scroll index restored to the theme just played.
					if (this.game_random)
					{
						this.play_sound(this.sound_click);
						this.create_game(Const.STATE_MENU);
						
						if (this.instance_demo)
						{
							// only the first theme in LITE version
							this.game_theme = 0;
						}
						else
						{
							this.game_theme = Const.getRandom(this.instance_gfx.get(Const.atlas_themes).getRegions().size);
						}
					}
					else
					{
						this.play_sound(this.sound_click);
						
						int tmp_theme = this.game_theme;
						
						this.create_game(Const.STATE_THEMES);
						this.user_scroll_index = tmp_theme;
					}
				}
				
				//
				//
				// Level animation not completed
				//
				//
				
				else if (this.game_point != points.size())
				{
					// Only the next point in order can be hit; touching any later point does
					// nothing.
					PointEntity p = points.get(this.game_point);
					
					//
					//
					// Point
					//
					//
					
					if (Const.pointInRectangle(p.getBounds(), this.user_touch.x, this.user_touch.y))
					{
						if (this.game_mode == Const.MODE_ABC)
						{
							// The clip index is the position of the point just reached, so the
							// first point of every level plays clip 0.
							this.play_sound(this.sound_abc[this.game_point]);
						}
						
						if (this.game_mode == Const.MODE_123)
						{
							this.play_sound(this.sound_123[this.game_point]);
						}
						
						// increase game point
						this.game_point++;
						// reset blink
						this.instance_timers.get("blink").resetPassed();
						
						// level animation is completed
						if (this.game_point == points.size())
						{
							// Finishing a level by tap plays the point sound and then the cheer.
							this.play_sound(this.sound_point);
							this.play_sound(this.sound_cheer);
						}
						else
						{
							// set next point texture
							this.set_blink();
						}
					}
				}
				
				//
				//
				// Level animation completed, touch screen area
				//
				//
				
				else
				{
					// After a level is complete, a touch anywhere inside the screen bounds moves
					// on.
					if (Const.pointInRectangle(Const.bounds_screen, this.user_touch.x, this.user_touch.y))
					{
						// random mode, load random theme, level and change game mode
						if (this.game_random)
						{
							this.play_sound(this.sound_point);
							
							this.create_game(Const.STATE_GAME);
							
							// create_game cleared game_random, so it is set again to keep random
							// play going.
							this.game_random = true;
							
							if (this.instance_demo)
							{
								// only the first theme in LITE version
								this.game_theme = 0;
							}
							else
							{
								this.game_theme = Const.getRandom(this.instance_gfx.get(Const.atlas_themes).getRegions().size);
							}
							
							this.game_mode = this.random_mode();
							// Like the random button, this draws a new theme, mode and level.
							this.game_level = Const.getRandom(this.game_themes.get(this.game_theme).getLevels().size());
							this.game_point_time = 0.0f;
							this.instance_timers.get("blink").resetPassed();
							
							this.set_blink();
							
							if (!this.instance_assets.isLoaded(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class))
							{
								this.instance_state = Const.STATE_LOADING;
								this.instance_state_next = Const.STATE_GAME;
								
								this.instance_assets.load(Const.asset(Const.assets_gfx_levels + this.game_themes.get(this.game_theme).getName() + "/", Const.atlas_levels), TextureAtlas.class);
							}
						}
						
						// game mode, just add 1 to level	
						else
						{
							this.play_sound(this.sound_point);
							
							// cache with temporary values
							int tmp_theme = this.game_theme;
							// Theme, mode and level are copied because create_game resets them.
							String tmp_mode = this.game_mode;
							int tmp_level = this.game_level;
							
							this.create_game(Const.STATE_GAME);
							
							this.game_theme = tmp_theme;
							this.game_mode = tmp_mode;
							// Steps to the next level and wraps at the end; with 5 levels, level 4
							// becomes 5 and then 0.
							this.game_level = tmp_level + 1;
							this.game_point_time = 0.0f;
							this.instance_timers.get("blink").resetPassed();
							
							// start from first level in theme
							if (this.game_level == this.game_themes.get(this.game_theme).getLevels().size())
							{
								this.game_level = 0;
							}
							
							// set next point texture
							this.set_blink();
						}
					}
				}
			}
			
			//
			//
			// Update touch drag
			//
			//
			
			else if (Gdx.input.isTouched())
			{
				// Same hit test as the tap branch, run on every frame of a held touch so dragging
				// over the next point reaches it.
				List<PointEntity> points = this.game_themes.get(this.game_theme).getLevels().get(this.game_level).getPoints();
				
				//
				//
				// Level animation not completed
				//
				//
				
				if (this.game_point != points.size())
				{
					PointEntity p = points.get(this.game_point);
					
					//
					//
					// Point
					//
					//
					
					if (Const.pointInRectangle(p.getBounds(), this.user_touch.x, this.user_touch.y))
					{
						if (this.game_mode == Const.MODE_ABC)
						{
							this.play_sound(this.sound_abc[this.game_point]);
						}
						
						if (this.game_mode == Const.MODE_123)
						{
							this.play_sound(this.sound_123[this.game_point]);
						}
						
						// increase game point
						this.game_point++;
						// reset blink
						this.instance_timers.get("blink").resetPassed();
						
						// level animation is completed
						if (this.game_point == points.size())
						{
							// Finishing a level by drag plays only the cheer, without the point
							// sound used on a tap.
							this.play_sound(this.sound_cheer);
						}
						else
						{
							// set next point texture
							this.set_blink();
						}
					}
				}
			}
		}
		
		//
		//
		// Buy state
		//
		//
		
		else if (this.instance_state == Const.STATE_BUY)
		{
			if (Gdx.input.justTouched())
			{
				//
				//
				// Exit button
				//
				//
				
				if (Const.pointInRectangle(Const.bounds_button_exit, this.user_touch.x, this.user_touch.y))
				{
					// The exit button on the buy screen closes the application.
					Gdx.app.exit();
				}
				
				//
				//
				// Buy screen
				//
				//
				
				else if (Const.pointInRectangle(Const.bounds_screen, this.user_touch.x, this.user_touch.y))
				{
					// Any other touch inside the screen opens the store again.
					this.android.openMarket();
				}
			}
		}
		
		//
		//
		// Update scrolling
		//
		//
		
		if (user_scrolling)
		{
			// The slide advances after input, so the frame drawn next shows the new offset.
			this.update_scroll();
		}
	}

	/**
	 * Updates first, so each frame draws the state changed by that frame's input. Screens are
	 * drawn only when the AssetManager reports every queued asset loaded; while assets load, only
	 * the loading state draws anything.
	 */
	@Override
	public void render() 
	{
		//
		//
		// Set delta time
		//
		//
		
		this.instance_delta = Gdx.graphics.getDeltaTime();	
		
		//
		//
		// Update game
		//
		//
		
		this.update_game();
		
		//
		//
		// Set background color and clear
		//
		//
		
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
		//
		//
		// Render to screen
		//
		//
		
		this.instance_batch.setProjectionMatrix(instance_camera.combined);
		// begin and end are always paired, even in the preloading state, which draws nothing
		// between them.
		this.instance_batch.begin();
		
		if (this.instance_state != Const.STATE_PRELOADING)
		{
			// Called a second time in this frame, after update_game; any newly finished atlas is
			// copied into instance_gfx by the next update.
			if (this.instance_assets.update())
			{
				//
				//
				// Menu screen
				//
				//
				
				if (this.instance_state == Const.STATE_MENU)
				{
					// set background texture (choose between all available)
					this.instance_batch.draw(this.instance_gfx.get(Const.atlas_themes).getRegions().get(this.game_theme), 0, 0, Const.screen_device_width, Const.screen_device_height);
					
					// draw interface (lite or full version)
					if (this.instance_demo)
					{
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_menu_lite), 0, 0, Const.screen_device_width, Const.screen_device_height);
					}
					else
					{
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_menu), 0, 0, Const.screen_device_width, Const.screen_device_height);
					}
					
					// draw sound interface
					if (this.setting_sound_state)
					{
						// The sound button image follows the current setting, drawn over the menu
						// at the same bounds used for its hit test.
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_soundon), Const.bounds_button_sound.x, Const.bounds_button_sound.y, Const.bounds_button_sound.width, Const.bounds_button_sound.height);
					}
					else
					{
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_soundoff), Const.bounds_button_sound.x, Const.bounds_button_sound.y, Const.bounds_button_sound.width, Const.bounds_button_sound.height);
					}
				}
				
				//
				//
				// Scrollable screen
				//
				//
				
				else if (this.instance_state == Const.STATE_THEMES)
				{
					//
					// Background
					//
					
					if (this.user_scrolling)
					{
						// With positive speed, the old theme is drawn at x = position (negative,
						// moving left) and the new one follows at width + position. At width 800
						// and position -200 they sit at -200 and 600.
						if (this.user_scroll_speed > 0.0f)
						{
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_themes).findRegion(this.game_themes.get(this.user_scroll_index_from).getTexture(Const.TEXTURE_BACKGROUND)), 0 - -this.user_scroll_position, 0, Const.screen_device_width, Const.screen_device_height);
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_themes).findRegion(this.game_themes.get(this.user_scroll_index).getTexture(Const.TEXTURE_BACKGROUND)), Const.screen_device_width - -this.user_scroll_position, 0, Const.screen_device_width, Const.screen_device_height);
						}
						else if (this.user_scroll_speed < 0.0f)
						{
							// Negative speed mirrors this: the old theme sits at the position and
							// the new one at position - width. At position 200 they are at 200 and
							// -600.
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_themes).findRegion(this.game_themes.get(this.user_scroll_index_from).getTexture(Const.TEXTURE_BACKGROUND)), 0 + this.user_scroll_position, 0, Const.screen_device_width, Const.screen_device_height);
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_themes).findRegion(this.game_themes.get(this.user_scroll_index).getTexture(Const.TEXTURE_BACKGROUND)), -Const.screen_device_width + this.user_scroll_position, 0, Const.screen_device_width, Const.screen_device_height);
						}
					}
					else
					{
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_themes).findRegion(this.game_themes.get(this.user_scroll_index).getTexture(Const.TEXTURE_BACKGROUND)), 0, 0, Const.screen_device_width, Const.screen_device_height);
					}
					
					//
					// Full version
					//
					
					if (!this.instance_demo)
					{
						// The full version shows the theme icon with both mode buttons for every
						// theme.
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_icons).findRegion(this.game_themes.get(this.user_scroll_index).getTexture(Const.TEXTURE_ICON)), Const.bounds_button_locked.x, Const.bounds_button_locked.y, Const.bounds_button_locked.width, Const.bounds_button_locked.height);
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_123), Const.bounds_button_123.x, Const.bounds_button_123.y, Const.bounds_button_123.width, Const.bounds_button_123.height);	
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_abc), Const.bounds_button_abc.x, Const.bounds_button_abc.y, Const.bounds_button_abc.width, Const.bounds_button_abc.height);
					}
					
					//
					// Lite version
					//
					
					else
					{
						// first theme is available
						if (this.user_scroll_index == 0)
						{
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_icons).findRegion(this.game_themes.get(this.user_scroll_index).getTexture(Const.TEXTURE_ICON)), Const.bounds_button_locked.x, Const.bounds_button_locked.y, Const.bounds_button_locked.width, Const.bounds_button_locked.height);
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_123), Const.bounds_button_123.x, Const.bounds_button_123.y, Const.bounds_button_123.width, Const.bounds_button_123.height);	
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_abc), Const.bounds_button_abc.x, Const.bounds_button_abc.y, Const.bounds_button_abc.width, Const.bounds_button_abc.height);
						}
						
						// other themes are locked
						else
						{
							// A locked theme shows its icon with the lock image on top, in the
							// same bounds that open the buy dialog.
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_icons).findRegion(this.game_themes.get(this.user_scroll_index).getTexture(Const.TEXTURE_ICON)), Const.bounds_button_locked.x, Const.bounds_button_locked.y, Const.bounds_button_locked.width, Const.bounds_button_locked.height);
							this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_locked), Const.bounds_button_locked.x, Const.bounds_button_locked.y, Const.bounds_button_locked.width, Const.bounds_button_locked.height);
						}
					}
					
					//
					// Interface
					//
					
					if (!this.user_scrolling)
					{
						// The arrows and exit button are hidden during a slide, matching the input
						// branch that ignores arrows while scrolling.
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_left), Const.bounds_button_left.x, Const.bounds_button_left.y, Const.bounds_button_left.width, Const.bounds_button_left.height);		
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_right), Const.bounds_button_right.x, Const.bounds_button_right.y, Const.bounds_button_right.width, Const.bounds_button_right.height);
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_exit), Const.bounds_button_exit.x, Const.bounds_button_exit.y, Const.bounds_button_exit.width, Const.bounds_button_exit.height);
					}
				}
				
				//
				//
				// Game screen
				//
				//
				
				else if (this.instance_state == Const.STATE_GAME)
				{
					// increase blink animation
					this.instance_timers.get("blink").setPassed(instance_delta);
					
					// draw background
					this.instance_batch.draw(this.instance_gfx.get(Const.atlas_themes).findRegion(this.game_themes.get(this.game_theme).getTexture(Const.TEXTURE_BACKGROUND)), 0, 0, Const.screen_device_width, Const.screen_device_height);
				
					// get points cache
					List<PointEntity> points = this.game_themes.get(this.game_theme).getLevels().get(this.game_level).getPoints();
					
					// level animation is NOT completed
					if (points.size() != this.game_point)
					{
						// draw connection lines between points
						if (points.size() > 0 && this.game_point > 0)
						{
							PointEntity p = points.get(0);
							
							for (int i=1; i<this.game_point; i++)
							{
								PointEntity cp = points.get(i);
								
								float l = (float)Const.GetLengthOfLineBetweenTwoPoints(p.getBounds().x, p.getBounds().y, cp.getBounds().x, cp.getBounds().y);
								float a = (float)Const.GetAngleOfLineBetweenTwoPoints(p.getBounds().x, p.getBounds().y, cp.getBounds().x, cp.getBounds().y);
								
								// Length and angle come from the two points' bounds corners. The
								// line region starts at the horizontal centre of the earlier point
								// and is rotated about its left end at half height.
								this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_abc).findRegion("line"), p.getBounds().x + p.getBounds().width / 2.0f, p.getBounds().y, 0, p.getBounds().height / 2.0f, l, cp.getBounds().height, 1, 1, a);
								
								p = cp;
							}
							
							// draw last connection line
							if (this.game_point == points.size())
							{
								PointEntity p1 = points.get(points.size() - 1);
								PointEntity cp = points.get(0);
								
								float l = (float)Const.GetLengthOfLineBetweenTwoPoints(p1.getBounds().x, p1.getBounds().y, cp.getBounds().x, cp.getBounds().y);
								float a = (float)Const.GetAngleOfLineBetweenTwoPoints(p1.getBounds().x, p1.getBounds().y, cp.getBounds().x, cp.getBounds().y);
								
								this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_abc).findRegion("line"), p1.getBounds().x + p1.getBounds().width / 2.0f, p1.getBounds().y, 0, p1.getBounds().height / 2.0f, l, cp.getBounds().height, 1, 1, a);
							}
							
							// While dragging, one more line runs from the last reached point to
							// the pointer position.
							if (user_draw)
							{
								PointEntity p1 = points.get(this.game_point - 1);
								this.instance_camera.unproject(this.user_touch.set(Gdx.input.getX(), Gdx.input.getY(), 0));
								
								float l = (float)Const.GetLengthOfLineBetweenTwoPoints(p1.getBounds().x + p1.getBounds().width / 2.0f, p1.getBounds().y, this.user_touch.x, this.user_touch.y);
								float a = (float)Const.GetAngleOfLineBetweenTwoPoints(p1.getBounds().x + p1.getBounds().width / 2.0f, p1.getBounds().y, this.user_touch.x, this.user_touch.y);
								
								this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_abc).findRegion("line"), p1.getBounds().x + p1.getBounds().width / 2.0f, p1.getBounds().y, 0, p1.getBounds().height / 2.0f, l, p1.getBounds().height, 1, 1, a);
							}	
						}
						
						// draw available points
						if (points.size() != this.game_point)
						{
							if (points.size() <= 26) // don't draw points if we have more than 26 points on level
							{
								// i is 1-based to match the region names. With game_point 2,
								// points 1 and 2 show p1a and p2a, point 3 shows p3 until the
								// blink timer has passed and then the blink, and later points show
								// p4 onward.
								for (int i=1;i<=points.size();i++)
								{			
									PointEntity p = points.get(i-1);
									
									// MODE_123, draw number texture
									if (game_mode == Const.MODE_123)
									{
										int trans_index = (i - 1);
										
										// The blink timer is reset on every reach, so the next
										// point blinks only after a quiet delay.
										if (trans_index == this.game_point && this.instance_timers.get("blink").isPassed())
										{
											this.instance_batch.draw(this.game_point_blink.getKeyFrame(this.game_point_time), p.getBounds().x, p.getBounds().y, p.getBounds().width, p.getBounds().height);
										}
										else
										{
											if (trans_index < this.game_point)
											{
												this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_123).findRegion("p" + i + "a"), p.getBounds().x, p.getBounds().y, p.getBounds().width, p.getBounds().height);
											}
											else
											{
												this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_123).findRegion("p" + i), p.getBounds().x, p.getBounds().y, p.getBounds().width, p.getBounds().height);
											}
										}
									}
									
									// MODE_ABC, draw letter texture
									if (game_mode == Const.MODE_ABC)
									{
										int trans_index = (i - 1);
										
										if (trans_index == this.game_point && this.instance_timers.get("blink").isPassed())
										{
											this.instance_batch.draw(this.game_point_blink.getKeyFrame(this.game_point_time), p.getBounds().x, p.getBounds().y, p.getBounds().width, p.getBounds().height);
										}
										else
										{
											if (trans_index < this.game_point)
											{
												this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_abc).findRegion("p" + i + "a"), p.getBounds().x, p.getBounds().y, p.getBounds().width, p.getBounds().height);
											}
											else
											{
												this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_abc).findRegion("p" + i), p.getBounds().x, p.getBounds().y, p.getBounds().width, p.getBounds().height);
											}
										}
									}
								}
							}
						}
						
						// all points reached (draw last point in active state)
						else
						{
							// read last point entity
							PointEntity p = points.get(this.game_point - 1);
							
							// MODE_123, draw number texture (active state)
							if (game_mode == Const.MODE_123)
							{
								this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_123).findRegion("p" + this.game_point + "a"), p.getBounds().x, p.getBounds().y, p.getBounds().width, p.getBounds().height);
							}
							
							// MODE_ABC, draw letter texture (active state)
							if (game_mode == Const.MODE_ABC)
							{
								this.instance_batch.draw(this.instance_gfx.get(Const.atlas_points_abc).findRegion("p" + this.game_point + "a"), p.getBounds().x, p.getBounds().y, p.getBounds().width, p.getBounds().height);
							}
						}
					}
					
					// level animation is completed (draw full image texture)
					else
					{
						// The finished picture comes from the level atlas. update_game caches that
						// atlas before render runs, and the game state is entered only once the
						// asset manager has it loaded.
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_levels).findRegion(this.game_themes.get(this.game_theme).getLevels().get(this.game_level).getTexture(Const.TEXTURE_IMAGE)), 0, 0, Const.screen_device_width, Const.screen_device_height);
					}	
					
					// draw interface
					this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_exit), Const.bounds_button_exit.x, Const.bounds_button_exit.y, Const.bounds_button_exit.width, Const.bounds_button_exit.height);
				}
				
				//
				//
				// Buy screen
				//
				//
				
				else if (this.instance_state == Const.STATE_BUY)
				{
					// draw buy interface
					this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_loading_buy), 0, 0, Const.screen_device_width, Const.screen_device_height);
					// draw interface
					this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_button_exit), Const.bounds_button_exit.x, Const.bounds_button_exit.y, Const.bounds_button_exit.width, Const.bounds_button_exit.height);
				}
				
				// The buy dialog is drawn last, so it covers whatever screen is underneath.
				if (game_dialog)
				{
					this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_interface_dialog), 0, 0, Const.screen_device_width, Const.screen_device_height);
				}
			}
			else if (this.instance_state == Const.STATE_LOADING)
			{
				// Without its atlas in instance_gfx yet, a loading screen draws nothing and only
				// the cleared background shows.
				if (this.init)
				{
					if (this.instance_gfx.containsKey(Const.atlas_loading))
					{
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_loading).findRegion(Const.atlas_loading_logo), 0, 0, Const.screen_device_width, Const.screen_device_height);
					}
				}
				else
				{
					if (this.instance_gfx.containsKey(Const.atlas_interface))
					{
						this.instance_batch.draw(this.instance_gfx.get(Const.atlas_interface).findRegion(Const.atlas_loading_default), 0, 0, Const.screen_device_width, Const.screen_device_height);
					}
				}
			}
		}
		
		this.instance_batch.end();
	}
	
	@Override
	public void resize(int width, int height)
	{
		// Screen size lives in Const, so every bounds check and draw call picks up the new size
		// after Const.init below.
		Const.screen_device_width = width;
		Const.screen_device_height = height;
		
		this.instance_camera = new OrthographicCamera(Const.screen_device_width, Const.screen_device_height);
		this.instance_camera.position.x = Const.screen_device_width / 2.0f;
		this.instance_camera.position.y = Const.screen_device_height / 2.0f;
		this.instance_camera.update();
		
		Const.init();
		// This reloads the theme data, which resets the demo locks and keeps the level order as
		// load_data does.
		this.load_data();
	}

	@Override
	public void pause() 
	{
		// not in use in this application!
	}

	@Override
	public void resume() 
	{
		// Resuming reloads the theme data the same way resize does, without rebuilding the camera.
		Const.init();
		this.load_data();
	}

	/**
	 * Releases the audio created directly in preload. The atlases are released with the
	 * AssetManager that loaded them, so instance_gfx needs no cleanup of its own.
	 */
	@Override
	public void dispose() 
	{
		this.music.dispose();
		this.sound_cheer.dispose();
		this.sound_click.dispose();
		this.sound_point.dispose();
		
		for (int i=0; i<this.sound_abc.length; i++)
		{
			this.sound_abc[i].dispose();
		}
		
		for (int i=0; i<this.sound_123.length; i++)
		{
			this.sound_123[i].dispose();
		}
		
		this.instance_assets.dispose();
		this.instance_batch.dispose();
	}

	@Override
	public boolean keyDown(int keycode) 
	{	
		// Back and menu keys mirror the exit button: from the themes screen to the menu, from
		// random play to the menu, and from chosen play to the themes screen at the played theme.
		// In other states they do nothing.
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.MENU)
		{
			if (this.instance_state == Const.STATE_THEMES)
			{
				this.play_sound(this.sound_click);
				this.create_game(Const.STATE_MENU);
				
				if (this.instance_demo)
				{
					// only the first theme in LITE version
					this.game_theme = 0;
				}
				else
				{
					this.game_theme = Const.getRandom(this.instance_gfx.get(Const.atlas_themes).getRegions().size);
				}
			}
			else if (this.instance_state == Const.STATE_GAME)
			{
				if (this.game_random)
				{
					this.play_sound(this.sound_click);
					this.create_game(Const.STATE_MENU);
					
					if (this.instance_demo)
					{
						// only the first theme in LITE version
						this.game_theme = 0;
					}
					else
					{
						this.game_theme = Const.getRandom(this.instance_gfx.get(Const.atlas_themes).getRegions().size);
					}
				}
				else
				{
					this.play_sound(this.sound_click);
					
					int tmp_theme = this.game_theme;
					
					this.create_game(Const.STATE_THEMES);
					this.user_scroll_index = tmp_theme;
				}
			}
		}
		
		return false;
	}

	@Override
	public boolean keyTyped(char character) 
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode) 
	{
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) 
	{	
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) 
	{
		// Turns on the drag line once at least one point is reached and the level is not yet
		// complete; on a completed level it turns the line off.
		if (this.instance_state == Const.STATE_GAME && this.game_point > 0)
		{
			if (this.game_themes.get(this.game_theme).getLevels().get(this.game_level).getPoints().size() != this.game_point)
			{
				if (!this.user_draw)
				{
					this.user_draw = true;
				}
			}
			else
			{
				this.user_draw = false;
			}
		}
		
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) 
	{
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) 
	{
		// Lifting the finger ends the drag line.
		if (this.instance_state == Const.STATE_GAME && this.game_point > 0)
		{
			this.user_draw = false;
		}
		
		return false;
	}

	/**
	 * A fling on the themes screen steps themes like the arrow buttons. A negative x velocity (a
	 * swipe to the left) shows the next theme; any other velocity, including zero, shows the
	 * previous one. A running slide blocks a new fling.
	 */
	@Override
	public boolean fling(float velocityX, float velocityY, int button) 
	{
		//
		//
		// Scrolling from themes menu ?
		//
		//
		
		if (this.instance_state == Const.STATE_THEMES && !this.user_scrolling)
		{
			this.user_scrolling = true;
			
			if (velocityX < 0)
			{
				this.play_sound(this.sound_point);
				this.user_scrolling = true;
				this.user_scroll_index_from = this.user_scroll_index;
				
				if (this.user_scroll_index == this.instance_gfx.get(Const.atlas_themes).getRegions().size - 1)
				{
					this.user_scroll_index = 0;
				}
				else
				{
					this.user_scroll_index++;
				}
				
				this.user_scroll_speed = Const.screen_device_width;
			}
			else
			{
				this.play_sound(this.sound_point);
				this.user_scrolling = true;
				this.user_scroll_index_from = this.user_scroll_index;
				
				if (this.user_scroll_index == 0)
				{
					this.user_scroll_index = this.instance_gfx.get(Const.atlas_themes).getRegions().size - 1;
				}
				else
				{
					this.user_scroll_index--;
				}
				
				this.user_scroll_speed = -Const.screen_device_width;
			}
		}
		
		return false;
	}

	@Override
	public boolean longPress(float x, float y) 
	{
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) 
	{
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) 
	{
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) 
	{
		return false;
	}

	@Override
	public void pinchStop() 
	{
	}

	@Override
	public boolean tap(float x, float y, int count, int button) 
	{
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) 
	{
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) 
	{
		return false;
	}
}
