package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import newWind.tank.game.GameView;
import newWind.tank.game.Host;
import newWind.tank.game.ShadowScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public class PlayTest {
	Host host;
	PlayerTank player;

	@Before
	public void start() {
		host = Host.start();
		host.playStage(1);
		player = SceneMain.sPlayer;
		assertTrue("the player appears", Host.waitFor(() -> player.isVisible(), 10000));
	}

	@After
	public void finish() {
		host.finish();
	}

	/** Fires A and waits until the player's bullet is gone again. */
	void fire() {
		Bullet bullet = player.bullets[0];
		host.press("A");
		assertTrue(Host.waitFor(() -> !bullet.isVisible(), 5000));
	}

	@Test
	public void playAStage() {
		assertEquals(144, player.getX());
		assertEquals(432, player.getY());
		assertTrue("with a helmet", player.withHelmet());

		Host.waitFor(() -> SceneMain.sEnemys[0] != null && SceneMain.sEnemys[0].isVisible(), 10000);
		EnemyTank first = SceneMain.sEnemys[0];
		assertEquals(SceneMain.EnemyDatas[0][0], first.getType());
		assertTrue("it moves by itself", Host.waitFor(() -> first.getX() != 216 || first.getY() != 0, 5000));
		SceneMain.clockEated = true;
		GameView.sceneMain.enemy_bore_counter = SceneMain.ENEMY_BORE_INTERVAL;
		assertTrue(Host.waitFor(() -> SceneMain.sEnemys[1] != null, 3000));
		assertEquals(432, SceneMain.sEnemys[1].getX());
		assertEquals(SceneMain.EnemyDatas[0][1], SceneMain.sEnemys[1].getType());

		host.touch(MotionEvent.ACTION_DOWN, "UP");
		Host.sleep(600);
		host.touch(MotionEvent.ACTION_UP, "UP");
		assertEquals("stopped by the brick at row 10", 396, player.getY());

		Cell brick = SceneMain.map.getCell(4, 10);
		fire();
		assertNotEquals(0, brick.getBrokedValues());

		SceneMain.map.setCell(4, 10, SceneMain.TILE_IRON);
		brick.setBrokedValues(0);
		fire();
		assertEquals("iron stops the bullet unbroken", 0, brick.getBrokedValues());

		for (int row = 0; row <= 10; row++)
			SceneMain.map.setCell(4, row, 0);
		EnemyTank target = SceneMain.sEnemys[1];
		target.setPosition(144, 144);
		int score = SceneMain.totalScore;
		fire();
		assertEquals(score + target.getScore(), SceneMain.totalScore);
		assertTrue("the score shows", Host.waitFor(() -> SceneMain.sScores[1].isVisible(), 3000));
		assertEquals(target.getScore(), SceneMain.sScores[1].value);
	}
}
