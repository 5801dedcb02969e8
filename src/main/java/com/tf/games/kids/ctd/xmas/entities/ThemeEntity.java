/*
 * Holds a theme's name, an availability flag and its levels in the order added; the name is fixed
 * at construction.
 */
package com.tf.games.kids.ctd.xmas.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme and its levels. The level list is handed out as it is, so shuffling it reorders the
 * theme's levels.
 */
public class ThemeEntity extends AbstractEntity {
	private String name;
	/**
	 * A new theme counts as available until setAvailable(false) is called.
	 */
	private boolean available = true;
	private List<LevelEntity> levels = new ArrayList<LevelEntity>();
	
	public ThemeEntity(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void addLevel(LevelEntity level) {
		levels.add(level);
	}

	public List<LevelEntity> getLevels() {
		return levels;
	}
}
