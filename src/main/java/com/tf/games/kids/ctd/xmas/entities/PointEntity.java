/*
 * A dot placed in canvas coordinates, keeping the raw point and a 98-unit hit box scaled to the
 * device; canvas (0,0) on 800x480 gives a 40.8 by 39.2 box with its bottom at 440.8. setPoint does
 * not move the box.
 */
package com.tf.games.kids.ctd.xmas.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.tf.games.kids.ctd.xmas.Const;

public class PointEntity extends AbstractEntity {
	private Vector2 point;
	private Rectangle bounds;
	
	public PointEntity(float x, float y) {
		point = new Vector2(x, y);
		
		float x2 = Const.resizeX(x);
		float y2 = Const.resizeY(y, 98);
		float width = Const.resizeX(98);
		float height = Const.resizeH(98);
		
		bounds = new Rectangle(x2, y2, width, height);
	}

	public Vector2 getPoint() {
		return point;
	}

	public void setPoint(Vector2 point) {
		this.point = point;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
}
