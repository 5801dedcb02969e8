/*
 * Text loader for the game's data files: it decodes them as UTF-8 and reads them line by line
 * through a buffered reader.
 */
package com.tf.games.kids.ctd.xmas.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines of a .data file in order, each trimmed, blank lines skipped.
 */
public class DataLoader {
	/**
	 * Reads to the end and closes the stream even when reading fails; an IOException comes back
	 * unchecked, and an empty or all-blank stream gives an empty list.
	 */
	public static List<String> entries(InputStream stream) {
		List<String> entries = new ArrayList<String>();
		
		// Closing the reader closes the stream.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			String line;
			
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				
				if (!line.isEmpty()) {
					entries.add(line);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		return entries;
	}
}
