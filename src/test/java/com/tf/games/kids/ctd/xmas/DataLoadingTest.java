/*
 * Checks loading data from a raw stream, and how the game handles a level file that cannot be
 * found.
 */
package com.tf.games.kids.ctd.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.tf.games.kids.ctd.xmas.entities.LevelEntity;
import com.tf.games.kids.ctd.xmas.entities.ThemeEntity;
import com.tf.games.kids.ctd.xmas.util.DataLoader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;

public class DataLoadingTest {
	@Test
	public void entriesAreTrimmedLinesWithoutBlanksAndTheStreamIsClosed() {
		boolean[] closed = new boolean[1];
		// The third line is a tab ending in CR LF, so it trims to nothing and is skipped like the
		// empty line; close is overridden to record that entries closed the stream.
		ByteArrayInputStream in = new ByteArrayInputStream(" tree,2 \n\n\t\r\nsnowman,3\n".getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		assertEquals(List.of("tree,2", "snowman,3"), DataLoader.entries(in));
		assertTrue(closed[0]);
	}
	
	@Test
	@SuppressWarnings("unchecked")
	public void aLevelWhoseFileIsMissingHasNoPointsAndOpensFinished() throws InterruptedException {
		Player p = new Player(true);
		p.start();
		Files files = spy(Gdx.files);
		// Points tree1's data file at a path that does not exist, then resume reloads the data;
		// the spy stays in Gdx.files until the next Player puts the real Files back.
		doReturn(Gdx.files.internal("data/missing.data")).when(files).internal("data/gfx/levels/tree/tree1.data");
		Gdx.files = files;
		p.game.resume();
		
		ThemeEntity tree = ((List<ThemeEntity>) p.get("game_themes")).get(0);
		assertEquals(2, tree.getLevels().size());
		for (LevelEntity level : tree.getLevels()) {
			// Exactly the level pictured as tree1 comes back without points.
			assertEquals(level.getTexture(Const.TEXTURE_IMAGE).equals("tree1"), level.getPoints().isEmpty());
		}
		
		InstanceTest.tap(p, InstanceTest.PLAY);
		InstanceTest.play(p, InstanceTest.ABC);
		// If the level with points came up first, it is finished and the touch moves on to the
		// empty one.
		if (!p.points().isEmpty()) {
			p.finishLevel();
			p.tap(960, 600);
		}
		assertTrue(p.points().isEmpty());
		int level = (Integer) p.get("game_level");
		// With no points the level counts as done at once, so one touch changes the level.
		p.tap(960, 600);
		assertNotEquals(level, p.get("game_level"));
	}
}
