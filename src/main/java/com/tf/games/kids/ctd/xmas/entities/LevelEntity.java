/*
 * Holds a level's points in one list that getPoints hands out directly, so callers see every later
 * addition.
 */
package com.tf.games.kids.ctd.xmas.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A level's points, in the order they are joined.
 */
public class LevelEntity extends AbstractEntity {
	private List<PointEntity> points = new ArrayList<PointEntity>();

	public void addPoint(PointEntity point) {
		points.add(point);
	}

	public List<PointEntity> getPoints() {
		return points;
	}
}
