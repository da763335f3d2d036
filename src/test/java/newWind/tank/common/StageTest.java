/*
 * Opens the stage chooser from the menu, steps the stage number with A and B within its bounds,
 * and starts the chosen stage's map.
 */
package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
public class StageTest {
	Host host;

	@After
	public void finish() {
		host.finish();
	}

	@Test
	public void aAndBChooseTheStageAndStartOpensItsMap() {
		host = Host.start();
		host.press("START");
		host.press("START");
		assertSame(GameView.sceneStage, GameView.currentScene);
		Host.waitFrames(20);
		host.press("B");
		// curStage counts from 0: B lowers it and stops at 0, and A raises it and stops at 34, the
		// 35th stage.
		assertEquals("B stays at stage 1", 0, SceneMain.curStage);
		host.press("A");
		host.press("A");
		host.press("B");
		assertEquals("stage 2", 1, SceneMain.curStage);
		// The stage is set directly to the top to test the upper bound without 33 presses.
		SceneMain.curStage = 34;
		host.press("A");
		assertEquals("A stays at stage 35", 34, SceneMain.curStage);
		SceneMain.curStage = 1;
		host.press("START");
		assertSame(GameView.sceneMain, GameView.currentScene);
		// map/2.mapa has iron at column 4, row 3
		assertEquals(SceneMain.TILE_IRON, SceneMain.map.getCell(4, 3).getTileId());
		assertTrue("the map opens from the middle", Host.waitFrames(15));
	}
}
