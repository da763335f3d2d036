package newWind.tank.common;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import newWind.tank.game.GameView;
import newWind.tank.game.Host;
import newWind.tank.game.ShadowScreen;

/** A stage started from the menu as a player starts it, and what a test does in it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public abstract class StageRun {
	Host host;
	PlayerTank player;

	@Before
	public void start() {
		host = Host.start();
		host.playStage(stage());
		player = SceneMain.sPlayer;
		assertTrue("the player appears", Host.waitFor(() -> player.isVisible(), 10000));
	}

	abstract int stage();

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

	/** Opens the next enemy bore at once and waits for the new enemy to show. */
	EnemyTank spawn() {
		EnemyTank[] before = SceneMain.sEnemys.clone();
		GameView.sceneMain.enemy_bore_counter = SceneMain.ENEMY_BORE_INTERVAL;
		EnemyTank[] found = new EnemyTank[1];
		assertTrue(Host.waitFor(() -> {
			for (int i = 0; i < before.length; i++) {
				EnemyTank e = SceneMain.sEnemys[i];
				if (e != null && e != before[i] && e.isVisible())
					found[0] = e;
			}
			return found[0] != null;
		}, 5000));
		return found[0];
	}

	/** Clears column 4 above the player's spawn and shoots the enemy, held still there. */
	void shoot(EnemyTank target) {
		SceneMain.clockEated = true;
		for (int row = 0; row <= 11; row++)
			SceneMain.map.setCell(4, row, 0);
		target.setPosition(144, 144);
		for (int hits = 0; hits < 4 && contains(target); hits++)
			fire();
	}

	/** Drives the player onto an item of the given type. */
	void eat(int type) {
		SceneMain.sItem.setType(type);
		SceneMain.sItem.setPosition(player.getX(), player.getY());
		SceneMain.sItem.setVisible(true);
		host.touch(MotionEvent.ACTION_DOWN, "UP");
		assertTrue(Host.waitFor(() -> !SceneMain.sItem.isVisible(), 2000));
		host.touch(MotionEvent.ACTION_UP, "UP");
	}

	boolean contains(Layer layer) {
		for (int i = 0; i < SceneMain.layerManager.getCount(); i++)
			if (SceneMain.layerManager.getLayer(i) == layer)
				return true;
		return false;
	}
}
