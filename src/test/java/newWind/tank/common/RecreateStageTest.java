/*
 * Pauses stage 2 with an enemy on screen, a player bullet in flight, and a changed score, lives
 * and brick damage. It then recreates the activity and checks that each of these comes back.
 */
package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import newWind.tank.game.GameView;
import newWind.tank.game.Host;

public class RecreateStageTest extends StageRun {
	@Override
	int stage() {
		return 2;
	}

	@Test
	public void aStageComesBackAsItWas() {
		EnemyTank enemy = spawn();
		SceneMain.totalScore = 4321;
		SceneMain.curPlayerNum = 4;
		SceneMain.map.getCell(2, 1).setBrokedValues(0x00FF);
		host.press("A");
		host.press("START");
		Host.sleep(100);
		// The bullet fired by A is the one at index MAX_SCREEN_ENEMY_NUM in sBullets.
		Bullet bullet = SceneMain.sBullets[SceneMain.MAX_SCREEN_ENEMY_NUM];
		assertTrue(bullet.isVisible());
		// The enemy's slot is kept so the restored enemy can be looked up in the same place.
		int slot = java.util.Arrays.asList(SceneMain.sEnemys).indexOf(enemy);

		host.recreate();
		assertSame(GameView.sceneMain, GameView.currentScene);
		assertTrue(SceneMain.gamePaused);
		// curStage counts from 0, so 1 is the stage 2 this test started.
		assertEquals(1, SceneMain.curStage);
		assertEquals(4321, SceneMain.totalScore);
		assertEquals(4, SceneMain.curPlayerNum);
		assertEquals(0x00FF, SceneMain.map.getCell(2, 1).getBrokedValues());
		EnemyTank back = SceneMain.sEnemys[slot];
		assertNotNull("the enemy", back);
		assertEquals(enemy.getType(), back.getType());
		// a restored part takes its first step before it waits for the pause to end
		assertEquals(enemy.getX(), back.getX(), enemy.speed);
		assertEquals(enemy.getY(), back.getY(), enemy.speed);
		Bullet bulletBack = SceneMain.sBullets[SceneMain.MAX_SCREEN_ENEMY_NUM];
		assertTrue("the bullet", bulletBack.isVisible());
		// The bullet may likewise be one speed step off.
		assertEquals(bullet.getY(), bulletBack.getY(), bullet.speed);
		assertEquals(SceneMain.sPlayer.getX(), 144);
	}
}
