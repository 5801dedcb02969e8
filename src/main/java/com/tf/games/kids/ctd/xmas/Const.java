/*
 * Holds the game's shared static settings: screen and mode keys, asset paths, atlas region names,
 * and the touch rectangles that input is tested against. Layout is authored on a 1920x1200 canvas
 * measured from the top-left; resizeX, resizeH and resizeY scale it to the device size and flip y
 * so it is measured from the bottom. init uses those helpers to build the button and dialog
 * rectangles. Small geometry and random-number helpers complete it.
 */
package com.tf.games.kids.ctd.xmas;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.List;
import java.util.Random;

public class Const {
	/**
	 * Reference canvas for all layout numbers below; the resize helpers divide by the ratio of
	 * these to the device size.
	 */
	public static float screen_original_width = 1920;
	public static float screen_original_height = 1200;
	
	/**
	 * Device area the layout is scaled to; these must hold the real size before init runs, since
	 * init and every resize call read them.
	 */
	public static float screen_device_x = 0;
	public static float screen_device_width = 800;
	public static float screen_device_y = 0;
	public static float screen_device_height = 480;
	
	/**
	 * Plain string keys naming the game's screens.
	 */
	public static String STATE_PRELOADING = "STATE.PRELOADING";
	public static String STATE_LOADING = "STATE.LOADING";
	public static String STATE_MENU = "STATE.MENU";
	public static String STATE_THEMES = "STATE.THEMES";
	public static String STATE_GAME = "STATE.GAME";
	public static String STATE_BUY = "STATE.BUY";
	public static String STATE_EMPTY = "STATE.EMPTY";
	public static String STATE_CONFIRM = "STATE.CONFIRM";
	
	public static String MODE_UNKNOWN = "MODE.UNKNOWN";
	public static String MODE_123 = "MODE.123";
	public static String MODE_ABC = "MODE.ABC";
	
	/**
	 * Plain string keys for kinds of texture.
	 */
	public static String TEXTURE_BACKGROUND = "TEXTURE.BACKGROUND";
	public static String TEXTURE_ICON = "TEXTURE.ICON";
	public static String TEXTURE_IMAGE = "TEXTURE.IMAGE";
	
	/**
	 * Root asset folder; the paths below are built from it once, at class load, so later changes
	 * to assets do not reach them.
	 */
	public static String assets = "data/";
	
	public static String assets_gfx_loading = assets + "gfx/loading/";
	public static String assets_gfx_interface = assets + "gfx/interface/";
	public static String assets_gfx_themes = assets + "gfx/themes/";
	public static String assets_gfx_icons = assets + "gfx/icons/";
	public static String assets_gfx_levels = assets + "gfx/levels/";
	public static String assets_gfx_points_abc = assets + "gfx/dots-abc/";
	public static String assets_gfx_points_123 = assets + "gfx/dots-number/";
	
	public static String assets_music = assets + "music/";
	public static String assets_sounds = assets + "sounds/";
	
	public static String assets_sounds_abc = assets_sounds + "abc/";
	public static String assets_sounds_123 = assets_sounds + "123/";
	
	public static String atlas_points_abc = "ctd-points-abc.atlas";
	public static String atlas_points_123 = "ctd-points-123.atlas";
	
	public static String atlas_levels = "ctd-images.atlas";
	
	public static String atlas_loading = "ctd-loading.atlas";
	public static String atlas_interface = "ctd-interface.atlas";
	public static String atlas_themes = "ctd-themes.atlas";
	public static String atlas_icons = "ctd-icons.atlas";

	/**
	 * Region names looked up inside the atlas files named above.
	 */
	public static String atlas_loading_logo = "screen-logo";
	public static String atlas_loading_default = "screen-loading";
	public static String atlas_loading_buy = "screen-buy";
	
	public static String atlas_interface_menu = "screen-menu-full";
	public static String atlas_interface_menu_lite = "screen-menu-xmax";
	public static String atlas_interface_button_exit = "button-exit";
	public static String atlas_interface_button_soundon = "button-sound-on";
	public static String atlas_interface_button_soundoff = "button-sound-off";
	public static String atlas_interface_button_buy = "button-buy";
	
	public static String atlas_interface_button_left = "button-left";
	public static String atlas_interface_button_right = "button-right";
	public static String atlas_interface_button_123 = "button-123";
	public static String atlas_interface_button_abc = "button-abc";
	public static String atlas_interface_button_locked = "button-locked";
	
	public static String atlas_interface_dialog = "dialog-buy";
	
	/**
	 * Touch areas in device pixels, null until init fills them.
	 */
	public static Rectangle bounds_button_sound = null;
	public static Rectangle bounds_button_exit = null;
	public static Rectangle bounds_button_locked = null;
	public static Rectangle bounds_button_123 = null;
	public static Rectangle bounds_button_abc = null;
	public static Rectangle bounds_button_left = null;
	public static Rectangle bounds_button_right = null;
	public static Rectangle bounds_button_play = null;
	public static Rectangle bounds_button_random = null;
	public static Rectangle bounds_button_buy = null;
	public static Rectangle bounds_button_quit = null;
	public static Rectangle bounds_screen = null;
	public static Rectangle bounds_screen_buy = null;
	public static Rectangle bounds_screen_dialog_exit = null;
	public static Rectangle bounds_screen_dialog_buy = null;
	
	/**
	 * Inserts the fixed 800x480 folder whatever the device size, so asset(assets_gfx_icons, name)
	 * gives data/gfx/icons/800x480/name.
	 */
	public static String asset(String source, String asset) {
		return source + "800x480/" + asset;
	}
	
	/**
	 * Each y goes through resizeY with the rectangle's own height, so a canvas top edge lines up
	 * with the screen top.
	 */
	public static void init(){
		bounds_screen = new Rectangle(0, 0, screen_device_width, screen_device_height);
		// Sound and exit take the same 256 square in the top-right corner; on 800x480 that is x
		// 693.3, y 377.6, size 106.7 by 102.4.
		bounds_button_sound = new Rectangle(screen_device_width-resizeX(256), resizeY(0, 256), resizeX(256), resizeH(256));
		bounds_button_exit = new Rectangle(screen_device_width-resizeX(256), resizeY(0, 256), resizeX(256), resizeH(256));
		bounds_button_random = new Rectangle(resizeX(1120), resizeY(670, 399), resizeX(390), resizeH(399));
		bounds_button_play = new Rectangle(resizeX(111), resizeY(668, 110), resizeX(559), resizeH(110));
		bounds_button_buy = new Rectangle(resizeX(111), resizeY(800, 110), resizeX(559), resizeH(110));
		bounds_button_quit = new Rectangle(resizeX(111), resizeY(974, 110), resizeX(559), resizeH(110));
		bounds_screen_dialog_exit = new Rectangle(resizeX(1368), resizeY(289, 144), resizeX(138), resizeH(144));
		bounds_screen_dialog_buy = new Rectangle(resizeX(701), resizeY(660, 106), resizeX(553), resizeH(106));
		
		// Centred 650 square: canvas x 635 becomes 264.6 with width 270.8 on 800x480; it must be
		// built first because the 123 and abc buttons are placed against its left and right edges.
		bounds_button_locked = new Rectangle(resizeX(screen_original_width/2-325), resizeY(screen_original_height/2-325, 650), resizeX(650), resizeH(650));
		bounds_button_123 = new Rectangle(bounds_button_locked.x-resizeX(256), resizeY(screen_original_height/2-128, 256), resizeX(256), resizeH(256));
		bounds_button_abc = new Rectangle(bounds_button_locked.x+bounds_button_locked.width, resizeY(screen_original_height/2-128, 256), resizeX(256), resizeH(256));
		bounds_button_right = new Rectangle(resizeX(screen_original_width-256), resizeY(screen_original_height/2-128, 256), resizeX(256), resizeH(256));
		bounds_button_left = new Rectangle(resizeX(0), resizeY(screen_original_height/2-128, 256), resizeX(256), resizeH(256));
	}
	
	/**
	 * Scales a canvas x or width: 1920 over 800 gives a factor of 2.4, so 256 becomes 106.7.
	 */
	public static float resizeX(float point) {
		float screen_rw = screen_original_width/screen_device_width;
		return point/screen_rw;
	}
	
	/**
	 * Scales a canvas height: 1200 over 480 gives 2.5, so 256 becomes 102.4.
	 */
	public static float resizeH(float point) {
		float screen_rh = screen_original_height/screen_device_height;
		return point/screen_rh;
	}
	
	/**
	 * Turns a top-measured canvas y into the bottom y of a rectangle of the given canvas height:
	 * the scaled point is subtracted from the device height less the scaled height, so resizeY(0,
	 * 256) on 480 gives 480 - 102.4 = 377.6.
	 */
	public static float resizeY(float point, float height) {
		float screen_rh = screen_original_height/screen_device_height;
		return ((point/screen_rh)*-1)+(screen_device_height-resizeH(height));
	}
	
	/**
	 * Strict comparisons, so rectangles that only share an edge do not count as overlapping.
	 */
	public static boolean overlapRectangles(Rectangle r1, Rectangle r2) {
		return r1.x < r2.x + r2.width &&
        r1.x + r1.width > r2.x &&
        r1.y < r2.y + r2.height &&
        r1.y + r1.height > r2.y;
	}
	
	/**
	 * Inclusive on all four edges, so a touch exactly on the border counts as inside.
	 */
	public static boolean pointInRectangle(Rectangle r, Vector2 p) {
		return (r.x <= p.x && r.x + r.width >= p.x &&
				r.y <= p.y && r.y + r.height >= p.y); 
	}
	
	public static boolean pointInRectangle(Rectangle r, float x, float y) {
		return (r.x <= x && r.x + r.width >= x &&
				r.y <= y && r.y + r.height >= y); 
	}
	
	/**
	 * Draws from min to max inclusive, redrawing recursively while the value is already in
	 * current, then records it; once current holds lenght values it is cleared so a new cycle
	 * starts, e.g. 0 to 2 with lenght 3 gives each value once per cycle. It relies on some value
	 * in range being absent from current, and on max not being below min, as nextInt needs a
	 * positive bound.
	 */
	public static int getRandomNumberFrom(int min, int max, List<Integer> current, int lenght){
	    Random generator = new Random();
	    int randomNumber = generator.nextInt((max + 1) - min) + min;
	    
	    if(current.contains(randomNumber)){
	        return getRandomNumberFrom(min, max, current, lenght);
	    }
	    
	    current.add(randomNumber);
	    if(current.size() == lenght){
	    	current.clear();
	    }
	    
	    return randomNumber;
	}
	
	/**
	 * Redraws until the result differs from current, so when current lies in range the range needs
	 * at least two values for the call to return.
	 */
	public static int getRandomNumberFrom(int min, int max, int current){
	    Random generator = new Random();
	    int randomNumber = generator.nextInt((max + 1) - min) + min;
	    
	    if(current == randomNumber){
	        randomNumber = getRandomNumberFrom(min, max, current);
	    }
	    
	    return randomNumber;
	}
	
    /**
     * Angle in degrees from the first point to the second, from -180 to 180 as atan2 gives; from
     * (0,0) to (0,1) it is 90.
     */
    public static double GetAngleOfLineBetweenTwoPoints(float p1x, float p1y, float p2x, float p2y)
    {
        double xDiff = p2x - p1x;
        double yDiff = p2y - p1y;

        return Math.toDegrees(Math.atan2(yDiff, xDiff));
    }
    
    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
     */
    public static double GetLengthOfLineBetweenTwoPoints(float p1x, float p1y, float p2x, float p2y)
    {
    	return Math.sqrt((p2x - p1x)*(p2x - p1x) + (p2y - p1y)*(p2y - p1y));
    }
    
    /**
     * Returns 0 to max - 1; max must be positive or nextInt throws.
     */
    public static int getRandom(int max) {
    	Random generator = new Random();
    	return generator.nextInt(max);
    }
}
