/*
 * Accumulates time toward a threshold: setPassed adds each value to the total, isPassed turns true
 * once the total reaches check, and resetPassed restarts it.
 */
package com.tf.games.kids.ctd.xmas;

public class GameTimer {
	private float passed;
	private float check;
	
	public GameTimer(float check) {
		this.check = check;
	}
	
	public float getPassed() {
		return passed;
	}

	public void setPassed(float passed) {
		this.passed += passed;
	}

	public float getCheck() {
		return check;
	}

	public void setCheck(float check) {
		this.check = check;
	}
	
	public void resetPassed() {
		passed = 0;
	}

	public boolean isPassed(){
		return (! (check > passed));
	}
}
