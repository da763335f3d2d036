/*
 * Kills the last enemy of a stage and follows the game through the score tally into the next
 * stage. It checks that a life is awarded, the kill is counted by type, the tally's sound plays,
 * and the new stage opens with its map reloaded and its first enemy taken from the start of the
 * enemy list.
 */
package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import newWind.tank.game.GameView;
import newWind.tank.game.Host;
import newWind.tank.game.R;

public class ClearStageTest extends StageRun {
	@Override
	int stage() {
		return 35;
	}

	@Test
	public void theTwentiethEnemyClearsTheStage() {
		// The counters are set so that the spawned tank is the stage's last enemy and its death
		// clears the stage.
		SceneMain.backEnemyNum = 1;
		EnemyTank last = spawn();
		SceneMain.curEnemyNum = 1;
		int lives = SceneMain.curPlayerNum;
		shoot(last);
		assertTrue("the tally", Host.waitFor(() -> GameView.currentScene == GameView.sceneCountScore, 5000));
		assertEquals("a life for the cleared stage", lives + 1, SceneMain.curPlayerNum);
		// Kills are counted by type modulo 4, so a flashing type (base type + 4) lands in its base
		// type's column.
		assertEquals(1, player.getDestroyEnemyNums()[last.getType() % 4]);
		assertTrue("kills are counted", Host.waitFor(() -> Host.played(R.raw.countscore), 5000));
		assertTrue("the next stage's curtain", Host.waitFor(() -> GameView.currentScene == GameView.sceneStage, 15000));
		assertEquals(35, SceneMain.curStage);
		// shoot cleared column 4 of the old map; the scene is set before it loads the next one
		assertTrue("stage 36 on map 1", Host.waitFor(() -> GameView.currentScene == GameView.sceneMain
				&& SceneMain.map.getCell(4, 10).getTileId() == SceneMain.TILE_EARTH, 5000));
		assertTrue(Host.waitFor(() -> SceneMain.sEnemys[0] != null && SceneMain.sEnemys[0].isVisible(), 10000));
		assertEquals(SceneMain.EnemyDatas[0][0], SceneMain.sEnemys[0].getType());
	}
}
