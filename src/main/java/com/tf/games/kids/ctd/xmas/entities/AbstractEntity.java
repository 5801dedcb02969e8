/*
 * Gives every entity a map from texture key to region name; setting a key again keeps the last
 * name, and an unset key gives null.
 */
package com.tf.games.kids.ctd.xmas.entities;

import java.util.HashMap;

/**
 * Keeps the atlas region names of an entity under Const's texture keys.
 */
public abstract class AbstractEntity {
	private HashMap<String, String> textures = new HashMap<String, String>();
	
	public void addTexture(String key, String name) {
		textures.put(key, name);
	}
	
	public String getTexture(String key) {
		return textures.get(key);
	}
}
