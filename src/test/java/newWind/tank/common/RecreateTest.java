/*
 * Recreates the activity on the start menu, in the map editor and during the score tally, and
 * checks that each scene comes back with its state. A scene's state is read by calling its save()
 * into a fresh Bundle and comparing the values by key.
 */
package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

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
public class RecreateTest {
	Host host;

	@After
	public void finish() {
		host.finish();
	}

	static Bundle saved(SceneBase scene) {
		Bundle state = new Bundle();
		scene.save(state);
		return state;
	}

	@Test
	public void theMenuComesBack() {
		host = Host.start();
		host.press("START");
		host.press("SELECT");
		// Two SELECTs put the cursor on entry 2, the row at y 325.
		host.press("SELECT");
		// A static score set by hand must survive the recreate.
		SceneMain.totalScore = 700;
		host.recreate();
		assertSame(GameView.sceneStartMenu, GameView.currentScene);
		assertEquals(2, GameView.sceneStartMenu.tankIdx);
		assertEquals(325, GameView.sceneStartMenu.sTankIdx.getY());
		assertEquals(0, GameView.sceneStartMenu.sMenu.getY());
		assertEquals(700, SceneMain.totalScore);
	}

	@Test
	public void theEditorComesBackWithItsMap() {
		host = Host.start();
		host.press("START");
		host.press("SELECT");
		host.press("START");
		host.press("B");
		host.press("B");
		host.press("B");
		host.press("DOWN");
		// This is saved after the edits and a DOWN, so the cursor's row has moved and can be
		// compared.
		Bundle before = saved(GameView.sceneCreateMap);
		host.recreate();
		assertSame(GameView.sceneCreateMap, GameView.currentScene);
		assertEquals(SceneMain.TILE_SNOW, SceneCreateMap.editorMap.getCell(0, 0).getTileId());
		assertEquals(SceneMain.TILE_CENTER, SceneCreateMap.editorMap.getCell(6, 12).getTileId());
		// The damage 0xCCCC at (7, 12), beside the base, comes back too.
		assertEquals(0xCCCC, SceneCreateMap.editorMap.getCell(7, 12).getBrokedValues());
		Bundle after = saved(GameView.sceneCreateMap);
		assertEquals(before.getInt("row"), after.getInt("row"));
		assertEquals(before.getInt("selIdx"), after.getInt("selIdx"));
	}

	@Test
	public void theTallyComesBackWhereItWas() {
		host = Host.start();
		int[] kills = { 3, 1, 0, 2 };
		System.arraycopy(kills, 0, SceneMain.sPlayer.getDestroyEnemyNums(), 0, 4);
		// The tally scene is entered directly, with made-up kills per type and the finished-stage
		// flag.
		SceneMain.curGameFlag = SceneMain.GAME_FLAG_DONE;
		GameView.setCurrentScene(GameView.sceneCountScore);
		// Waiting until the tally has reached at least type 1 makes the recreate happen mid-count;
		// afterwards the tally must not have gone back.
		assertTrue(Host.waitFor(() -> saved(GameView.sceneCountScore).getInt("typeIdx") >= 1, 10000));
		int typeIdx = saved(GameView.sceneCountScore).getInt("typeIdx");
		host.recreate();
		assertSame(GameView.sceneCountScore, GameView.currentScene);
		Bundle after = saved(GameView.sceneCountScore);
		assertTrue(after.getInt("typeIdx") >= typeIdx);
		for (int i = 0; i < 4; i++)
			assertEquals(kills[i], after.getInt("destroyNums" + i));
	}
}
