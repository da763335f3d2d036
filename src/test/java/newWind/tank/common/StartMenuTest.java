/*
 * Starts the game on its menu and checks that the high score kept in shared preferences is read
 * and that the menu scrolls in and shows its cursor. It also checks that SELECT moves the cursor
 * and START picks an entry.
 */
package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import newWind.tank.game.GameView;
import newWind.tank.game.Host;
import newWind.tank.game.ShadowScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public class StartMenuTest {
	Host host;

	@After
	public void finish() {
		host.finish();
	}

	@Test
	public void startsOnTheMenuWithTheKeptHighScore() {
		// The score is written before Host.start so the value is in place when the game reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putInt("highScore", 31400).commit();
		host = Host.start();
		SceneStartMenu menu = GameView.sceneStartMenu;
		assertSame(menu, GameView.currentScene);
		assertEquals(31400, SceneMain.highScore);
		assertTrue("menu scrolls up", Host.waitFor(() -> menu.sMenu.getY() == 0, 10000));
		assertTrue("cursor shows", Host.waitFor(() -> menu.sTankIdx.isVisible(), 2000));
	}

	@Test
	public void selectMovesTheCursorAndStartPicks() {
		host = Host.start();
		SceneStartMenu menu = GameView.sceneStartMenu;
		host.press("START");
		assertEquals("START while scrolling only ends the scroll", 0, menu.sMenu.getY());
		assertSame(menu, GameView.currentScene);
		// Cursor rows are 40 pixels apart; i % 3 wraps the third SELECT back to entry 0 at y 245.
		int[] rows = { 245, 285, 325 };
		for (int i = 1; i <= 3; i++) {
			host.press("SELECT");
			assertEquals(i % 3, menu.tankIdx);
			assertEquals(rows[i % 3], menu.sTankIdx.getY());
		}
		host.press("START");
		assertSame(GameView.sceneStage, GameView.currentScene);
		// START on entry 0 goes to the stage chooser with curStage at 0.
		assertEquals(0, SceneMain.curStage);
	}
}
