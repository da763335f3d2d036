/*
 * Plays stage 1 through the touch keys and the D-pad, and checks movement, shooting, items, pause
 * and both ways the game ends. Each test starts from StageRun's setup with the player shown. It
 * then moves tanks, bullets and items by hand or through SceneMain's static fields, and waits for
 * the game's own threads to react. Positions are in pixels with 36-pixel cells, so x 144 is column
 * 4 and y 432 is row 12.
 */
package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import newWind.tank.game.GameView;
import newWind.tank.game.Host;
import newWind.tank.game.R;

public class PlayTest extends StageRun {
	@Override
	int stage() {
		return 1;
	}

	@Test
	public void playAStage() {
		assertEquals(144, player.getX());
		assertEquals(432, player.getY());
		assertTrue("with a helmet", player.withHelmet());

		assertTrue(Host.waitFor(() -> SceneMain.sEnemys[0] != null && SceneMain.sEnemys[0].isVisible(), 10000));
		EnemyTank first = SceneMain.sEnemys[0];
		assertEquals(SceneMain.EnemyDatas[0][0], first.getType());
		// The first enemy starts at (216, 0), which is column 6 of row 0, so any change of
		// position shows that it moved.
		assertTrue("it moves by itself", Host.waitFor(() -> first.getX() != 216 || first.getY() != 0, 5000));
		// This holds enemies still, as shoot() does, so the second one stays where it appears.
		SceneMain.clockEated = true;
		EnemyTank second = spawn();
		// x 432 is column 12, the right edge of the map.
		assertEquals(432, second.getX());
		assertEquals(SceneMain.EnemyDatas[0][1], second.getType());

		host.touch(MotionEvent.ACTION_DOWN, "UP");
		// Row 10's brick ends at y 396 (11 × 36), so the tank stops with its top there; the extra
		// 300 ms shows that it stays.
		assertTrue(Host.waitFor(() -> player.getY() <= 396, 5000));
		Host.sleep(300);
		host.touch(MotionEvent.ACTION_UP, "UP");
		Host.sleep(100);
		assertEquals("stopped by the brick at row 10", 396, player.getY());

		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("or a D-pad key", Sprite.TRANS_ROT270, player.getDir());
		assertTrue(player.active);
		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertFalse(player.active);
		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));

		// Column 4, row 10 is the brick straight above the player.
		Cell brick = SceneMain.map.getCell(4, 10);
		fire();
		assertNotEquals(0, brick.getBrokedValues());
		assertTrue(Host.played(R.raw.firebullet));
		assertTrue(Host.played(R.raw.hitearth));

		SceneMain.map.setCell(4, 10, SceneMain.TILE_IRON);
		// Damage is reset so that any mark after the shot can only come from it.
		brick.setBrokedValues(0);
		fire();
		assertEquals("iron stops the bullet unbroken", 0, brick.getBrokedValues());

		// Clearing column 4 lets the bullet reach the enemy placed at (144, 144), which is column
		// 4, row 4.
		for (int row = 0; row <= 10; row++)
			SceneMain.map.setCell(4, row, 0);
		second.setPosition(144, 144);
		int score = SceneMain.totalScore;
		fire();
		assertEquals(score + second.getScore(), SceneMain.totalScore);
		assertTrue("the score shows", Host.waitFor(() -> SceneMain.sScores[1].isVisible(), 3000));
		assertEquals(second.getScore(), SceneMain.sScores[1].value);
		assertTrue(Host.played(R.raw.explodeenemy));

		// Half a brick stops the tank half a cell to the right, so its bullet meets iron off-centre.
		SceneMain.map.setCell(5, 11, 0);
		// (5, 11) is emptied so the tank can move right. (6, 11) gets a brick with 0x3333 damage
		// for the tank to run into, and (6, 10) gets the iron that the shot meets.
		SceneMain.map.setCell(6, 11, SceneMain.TILE_EARTH);
		SceneMain.map.getCell(6, 11).setBrokedValues(0x3333);
		SceneMain.map.setCell(6, 10, SceneMain.TILE_IRON);
		host.touch(MotionEvent.ACTION_DOWN, "RIGHT");
		assertTrue(Host.waitFor(() -> player.getX() >= 194, 5000));
		host.touch(MotionEvent.ACTION_UP, "RIGHT");
		host.press("UP");
		// 198 is 18 pixels, half a 36-pixel cell, past column 5's left edge at 180.
		assertEquals(198, player.getX());
		fire();
		assertTrue(Host.played(R.raw.hitboard));

		host.touch(MotionEvent.ACTION_DOWN, "A");
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the action bits is a second finger
		// going down on UP while A stays held.
		host.touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, "A", "UP");
		host.touch(MotionEvent.ACTION_MOVE, "A", "UP");
		assertTrue("a second finger steers while the first holds fire", player.active);
	}

	@Test
	public void itemsDoWhatTheySay() {
		SceneMain.clockEated = true;
		// With 17 enemies left in reserve, the spawn takes entry 3 of EnemyDatas[0], as the assert
		// reads it; in ClearStageTest, 1 left gives the twentieth.
		SceneMain.backEnemyNum = 17;
		EnemyTank fourth = spawn();
		assertEquals("the 4th enemy flashes", SceneMain.EnemyDatas[0][3] + 4, fourth.getType());
		shoot(fourth);
		assertTrue("and drops an item", SceneMain.sItem.isVisible());
		assertTrue(Host.played(R.raw.itemgen));
		// This is cleared so that eating the clock below can be seen to set it again.
		SceneMain.clockEated = false;

		int score = SceneMain.totalScore;
		eat(SceneMain.ITEM_HELMET);
		assertTrue(SceneMain.sHelmet.isVisible());
		assertEquals(SceneMain.SECOND10_FRAMES, SceneMain.sHelmet.getKeepFrames());
		assertEquals(score + 500, SceneMain.totalScore);
		// The item's points show in the sScores slot at index MAX_SCREEN_ENEMY_NUM.
		assertEquals(500, SceneMain.sScores[SceneMain.MAX_SCREEN_ENEMY_NUM].value);
		assertTrue(Host.played(R.raw.itemeat));

		EnemyTank enemy = spawn();
		eat(SceneMain.ITEM_BOMB);
		for (EnemyTank e : SceneMain.sEnemys)
			assertEquals("all enemies on screen blow up", null, e);
		assertFalse(contains(enemy));

		eat(SceneMain.ITEM_CLOCK);
		assertTrue(SceneMain.clockEated);

		eat(SceneMain.ITEM_SHOVEL);
		assertEquals(SceneMain.TILE_IRON, SceneMain.map.getCell(5, 11).getTileId());
		// The shovel counter is set 20 frames short of twice SECOND10_FRAMES, so the brick returns
		// within the 2-second wait.
		SceneMain.shovelEated_counter = SceneMain.SECOND10_FRAMES * 2 - 20;
		assertTrue("back to brick at the end", Host.waitFor(() -> !SceneMain.shovelEated, 2000));
		assertEquals(SceneMain.TILE_EARTH, SceneMain.map.getCell(5, 11).getTileId());

		int lives = SceneMain.curPlayerNum;
		eat(SceneMain.ITEM_TANK);
		assertEquals(lives + 1, SceneMain.curPlayerNum);
		assertTrue(Host.played(R.raw.numplus));

		for (int grade = 1; grade <= 3; grade++) {
			eat(SceneMain.ITEM_GRADE);
			assertEquals(grade, player.grade);
		}
		// After three grade items, the bullet speed is doubled, two bullets can fly at once, and
		// the second bullet breaks two rows deep.
		assertEquals(SceneMain.BULLET_STAND_SPEED * 2, player.bulletSpeed);
		assertEquals(2, player.maxBulletNum);
		assertEquals(2, player.bullets[1].hitDeep);
		// Eight items at 500 each: helmet, bomb, clock, shovel, tank and three grade items.
		assertEquals(score + 8 * 500, SceneMain.totalScore);

		// 19800 plus the clock's 500 is 20300, which passes 20000.
		SceneMain.totalScore = 19800;
		lives = SceneMain.curPlayerNum;
		eat(SceneMain.ITEM_CLOCK);
		assertEquals("a life at 20000 points", lives + 1, SceneMain.curPlayerNum);
	}

	@Test
	public void startPausesAndGoesOn() {
		EnemyTank enemy = spawn();
		// A bullet is fired first so that the pause is seen to freeze a moving bullet too.
		host.press("A");
		host.press("START");
		assertTrue(SceneMain.gamePaused);
		assertTrue(SceneMain.sGamePause.isVisible());
		Host.sleep(100);
		int ex = enemy.getX(), ey = enemy.getY(), by = player.bullets[0].getY();
		Host.sleep(300);
		assertEquals(ex, enemy.getX());
		assertEquals(ey, enemy.getY());
		assertEquals(by, player.bullets[0].getY());
		host.press("START");
		assertFalse(SceneMain.gamePaused);
		assertFalse(SceneMain.sGamePause.isVisible());
		assertTrue("it goes on", Host.waitFor(() -> enemy.getX() != ex || enemy.getY() != ey, 3000));
	}

	@Test
	public void theLastLifeLostEndsTheGame() {
		// With zero lives left, the coming hit is the last one.
		SceneMain.curPlayerNum = 0;
		SceneMain.totalScore = 100;
		SceneMain.sHelmet.setVisible(false);
		// Enemy bullet slot 0 is placed at x 158, inside the tank's span from 144 to 180, and 32
		// pixels above its top at 432. The helmet is hidden so the hit counts.
		Bullet shot = SceneMain.sBullets[0];
		shot.setDir(2);
		shot.setPosition(158, 400);
		shot.setVisible(true);
		assertTrue(Host.waitFor(() -> !player.isVisible(), 2000));
		assertTrue(Host.played(R.raw.explodeplayer));
		assertTrue("GAME OVER rises", Host.waitFor(() -> SceneMain.sGameOver.isVisible(), 3000));
		assertTrue(Host.waitFor(() -> GameView.currentScene == GameView.sceneCountScore, 10000));
		assertTrue(Host.waitFor(() -> GameView.currentScene == GameView.sceneGameOver, 15000));
		assertTrue("under the high score: the menu", Host.waitFor(() -> GameView.currentScene == GameView.sceneStartMenu, 10000));
		assertEquals(SceneMain.DEFAULT_PLAYER_NUM, SceneMain.curPlayerNum);
	}

	@Test
	public void aHitOnTheBaseEndsTheGame() {
		// 25000 is the score expected to be stored as the new high score at the end.
		SceneMain.totalScore = 25000;
		// Emptying (5, 12), left of the base at (6, 12), lets a shot from the player, turned right
		// by one tap, reach the base.
		SceneMain.map.setCell(5, 12, 0);
		host.touch(MotionEvent.ACTION_DOWN, "RIGHT");
		host.touch(MotionEvent.ACTION_UP, "RIGHT");
		host.press("A");
		assertTrue(Host.waitFor(() -> SceneMain.map.getCell(6, 12).getTileId() == SceneMain.TILE_CENTER_BROKED, 2000));
		assertTrue("GAME OVER rises", Host.waitFor(() -> SceneMain.sGameOver.isVisible(), 3000));
		assertTrue(Host.waitFor(() -> SceneMain.curGameFlag == SceneMain.GAME_FLAG_OVER, 5000));
		assertTrue(Host.waitFor(() -> GameView.currentScene == GameView.sceneGameOver, 20000));
		assertTrue(Host.waitFor(() -> Host.played(R.raw.gameover), 2000));
		assertTrue(Host.waitFor(() -> GameView.currentScene == GameView.sceneHiscore, 10000));
		assertTrue(Host.waitFor(() -> Host.played(R.raw.hiscore), 2000));
		assertEquals(25000, SceneMain.highScore);
		assertEquals(25000, RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
				.getInt("highScore", 0));
		assertTrue(Host.waitFor(() -> GameView.currentScene == GameView.sceneStartMenu, 10000));
	}
}
