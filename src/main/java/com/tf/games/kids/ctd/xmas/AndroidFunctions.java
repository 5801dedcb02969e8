/*
 * Interface with a single action, openMarket, for other code to call through.
 */
package com.tf.games.kids.ctd.xmas;

public interface AndroidFunctions {
	void openMarket();
}
