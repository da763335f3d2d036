/*
 * Walks from the menu into the map editor and checks its default map, the repeat of a held
 * direction key, the tiles that A and B put in a cell, and that the map built is the one played.
 * Each step is checked on SceneCreateMap.editorMap, and the last steps on SceneMain.map.
 */
package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import newWind.tank.game.GameView;
import newWind.tank.game.Host;
import newWind.tank.game.ShadowScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public class EditorTest {
	Host host;

	@After
	public void finish() {
		host.finish();
	}

	static void assertCell(Map map, int col, int row, int tile, long broken) {
		assertEquals(tile, map.getCell(col, row).getTileId());
		assertEquals(broken, map.getCell(col, row).getBrokedValues());
	}

	/**
	 * Reads the cursor column back through the scene's save bundle, under the key "col".
	 */
	static int cursorColumn() {
		Bundle state = new Bundle();
		GameView.sceneCreateMap.save(state);
		return state.getInt("col");
	}

	@Test
	public void buildAMapAndPlayIt() {
		host = Host.start();
		host.press("START");
		host.press("SELECT");
		host.press("START");
		assertSame(GameView.sceneCreateMap, GameView.currentScene);
		Map map = SceneCreateMap.editorMap;
		// A new editor map has an empty cell at (3, 4), the base at (6, 12) and brick with damage
		// value 0xFF at (6, 11).
		assertCell(map, 3, 4, 0, 0);
		assertCell(map, 6, 12, SceneMain.TILE_CENTER, 0);
		assertCell(map, 6, 11, SceneMain.TILE_EARTH, 0xFF);

		host.press("A");
		assertCell(map, 0, 0, SceneMain.TILE_EARTH, 0x3333);

		// at the left edge LEFT moves nothing; pressed again at once, it repeats on one thread
		host.touch(MotionEvent.ACTION_DOWN, "LEFT");
		host.touch(MotionEvent.ACTION_UP, "LEFT");
		host.touch(MotionEvent.ACTION_DOWN, "LEFT");
		// Host.threads counts live threads in DirPressRun.run, so the second press must not start
		// a second one.
		assertTrue("one repeat", Host.waitFor(() -> Host.threads(SceneCreateMap.DirPressRun.class.getName(), "run") == 1, 1000));
		host.touch(MotionEvent.ACTION_UP, "LEFT");

		host.touch(MotionEvent.ACTION_DOWN, "RIGHT");
		assertTrue("holding repeats", Host.waitFor(() -> cursorColumn() >= 2, 3000));
		host.touch(MotionEvent.ACTION_UP, "RIGHT");
		// Both reads come after release and are 300 ms apart, and they must give the same column.
		Host.sleep(300);
		int col = cursorColumn();
		Host.sleep(300);
		assertEquals("stops on release", col, cursorColumn());

		// Traced from here: A gives brick 0x3333, A again gives 0x00FF, two Bs empty the cell, and
		// A gives 0x3333 again. After that, each B moves on to snow, -1, grass and then iron.
		host.press("A");
		assertCell(map, col, 0, SceneMain.TILE_EARTH, 0x3333);
		host.press("A");
		assertCell(map, col, 0, SceneMain.TILE_EARTH, 0x00FF);
		host.press("B");
		host.press("B");
		assertCell(map, col, 0, 0, 0);
		host.press("A");
		assertCell(map, col, 0, SceneMain.TILE_EARTH, 0x3333);
		host.press("B");
		host.press("B");
		assertCell(map, col, 0, SceneMain.TILE_SNOW, 0);
		host.press("B");
		assertCell(map, col, 0, -1, 0);
		host.press("B");
		assertCell(map, col, 0, SceneMain.TILE_GRASS, 0);
		host.press("B");
		assertCell(map, col, 0, SceneMain.TILE_IRON, 0);

		host.press("START");
		assertSame(GameView.sceneStartMenu, GameView.currentScene);
		assertEquals("back without scrolling", 0, GameView.sceneStartMenu.sMenu.getY());
		host.press("SELECT");
		host.press("SELECT");
		host.playStage(1);
		assertSame(GameView.sceneMain, GameView.currentScene);
		assertCell(SceneMain.map, col, 0, SceneMain.TILE_IRON, 0);
		// (0, 0) was set to brick in the editor but plays empty.
		assertEquals("the spawn is kept clear", 0, SceneMain.map.getCell(0, 0).getTileId());
		assertCell(SceneMain.map, 6, 12, SceneMain.TILE_CENTER, 0);
		assertCell(SceneMain.map, 4, 10, 0, 0);
	}
}
