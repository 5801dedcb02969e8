/*
 * Desktop entry point: main opens an 800x480 window running Instance with this launcher as its
 * platform hook. openMarket answers the game's store requests by opening the app's store page
 * through Gdx.net.
 */
package com.tf.games.kids.ctd.xmas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the lite edition in an 800x480 window with sound on.
 */
public class DesktopLauncher implements AndroidFunctions {
	public void openMarket() {
		Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.tf.games.kids.ctd.xmas");
	}

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(800, 480);
		new Lwjgl3Application(new Instance(true, true, new DesktopLauncher()), config);
	}
}
