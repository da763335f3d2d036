/*
 * Checks single game rules with the game sitting on its menu: what a stage file loads and which
 * cells tanks and bullets pass. It also checks how deep a bullet breaks brick and iron, extra
 * lives from score, saving a map's cells and damage in a Bundle, and the scene id each scene
 * saves. Maps are built from the tile bitmap as 13 by 13 cells of 36 pixels.
 */
package newWind.tank.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import newWind.tank.game.GameView;
import newWind.tank.game.Host;
import newWind.tank.game.R;
import newWind.tank.game.ShadowScreen;

/** The rules the jobs rest on, with the game started on its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public class RulesTest {
	Host host;

	@Before
	public void start() {
		host = Host.start();
	}

	@After
	public void finish() {
		host.finish();
	}

	static Map newMap() {
		return new Map(BitmapFactory.decodeResource(GameView.res, R.drawable.tile), 13, 13, 36, 36);
	}

	static Map stageMap(int stage) {
		Map map = newMap();
		// Stage files are read as map/<n>.mapa; StageTest shows curStage 1 opening map/2.mapa.
		map.loadFromFile("map/" + stage + ".mapa");
		return map;
	}

	@Test
	public void aStageFileLoadsEveryKindOfCell() {
		Map map = stageMap(4);
		assertEquals(0, map.getCell(0, 0).getTileId());
		assertEquals(SceneMain.TILE_IRON, map.getCell(1, 5).getTileId());
		assertEquals(SceneMain.TILE_EARTH, map.getCell(2, 5).getTileId());
		// (5, 5) holds tile -1, which the round-trip test below animates as water.
		assertEquals(-1, map.getCell(5, 5).getTileId());
		assertEquals(SceneMain.TILE_SNOW, map.getCell(1, 7).getTileId());
		assertEquals(SceneMain.TILE_CENTER, map.getCell(6, 12).getTileId());
		assertEquals(0x33FF, map.getCell(5, 11).getBrokedValues());
		assertEquals(0xCCCC, map.getCell(7, 12).getBrokedValues());
		assertEquals(0, map.getCell(2, 5).getBrokedValues());
	}

	@Test
	public void tanksAndBulletsPassWhatTheyMay() {
		Map map = stageMap(4);
		// The cells in order are empty, brick, iron, -1, snow and base. Tanks pass only empty and
		// snow, and bullets also pass -1.
		int[][] cells = { { 0, 0 }, { 2, 5 }, { 1, 5 }, { 5, 5 }, { 1, 7 }, { 6, 12 } };
		boolean[] tank = { true, false, false, false, true, false };
		boolean[] bullet = { true, false, false, true, true, false };
		for (int i = 0; i < cells.length; i++) {
			Cell cell = map.getCell(cells[i][0], cells[i][1]);
			assertEquals(tank[i], cell.canPass(true));
			assertEquals(bullet[i], cell.canPass(false));
		}
		Cell grass = map.getCell(0, 0);
		grass.setTileId(SceneMain.TILE_GRASS);
		assertTrue(grass.canPass(true));
		assertTrue(grass.canPass(false));
	}

	/** Fires the player's bullet up from under the cell at (4, 5), as the game moves it. */
	long hit(int tile, int grade, int x) {
		SceneMain.map.setCell(4, 5, tile);
		SceneMain.map.setCell(5, 5, tile);
		SceneMain.map.getCell(4, 5).setBrokedValues(0);
		SceneMain.map.getCell(5, 5).setBrokedValues(0);
		for (int row = 6; row < 13; row++) {
			SceneMain.map.setCell(4, row, 0);
			SceneMain.map.setCell(5, row, 0);
		}
		// Unpaused so the bullet moves; setGrade decides how deep it breaks.
		SceneMain.gamePaused = false;
		SceneMain.sPlayer.setGrade(grade);
		Bullet bullet = SceneMain.sPlayer.bullets[0];
		bullet.setDir(Sprite.TRANS_NONE);
		bullet.setPosition(x, 220);
		bullet.speed = SceneMain.BULLET_STAND_SPEED;
		bullet.setVisible(true);
		bullet.start();
		assertTrue(Host.waitFor(() -> !bullet.isVisible(), 2000));
		bullet.stop();
		return SceneMain.map.getCell(4, 5).getBrokedValues();
	}

	@Test
	public void bulletsBreakBrickAndIronAsDeepAsTheirGrade() {
		SceneMain.map.loadFromFile("map/1.mapa");
		// x 158 lies well inside column 4 (144 to 180), so only that cell is hit. At x 176 the
		// bullet spans the edge at 180 and marks 0xC000 in column 4 and 0x3000 in column 5.
		assertEquals("a row of the brick", 0xF000, hit(SceneMain.TILE_EARTH, 0, 158));
		assertEquals("two rows at grade 3", 0xFF00, hit(SceneMain.TILE_EARTH, 3, 158));
		assertEquals("iron holds below grade 3", 0, hit(SceneMain.TILE_IRON, 2, 158));
		assertEquals("iron breaks at grade 3", 0xFF00, hit(SceneMain.TILE_IRON, 3, 158));
		assertEquals("on the edge: a quarter of each cell", 0xC000, hit(SceneMain.TILE_EARTH, 0, 176));
		assertEquals(0x3000, SceneMain.map.getCell(5, 5).getBrokedValues());
	}

	@Test
	public void aLifeEveryTwentyThousandPoints() {
		PlayerTank player = SceneMain.sPlayer;
		SceneMain.curPlayerNum = 2;
		SceneMain.totalScore = 19800;
		// Traced: a type 0 kill adds 100 (19800 to 19900, no life). A type 6 kill adds 300,
		// crosses 20000 for a life, and is counted under 6 % 4 = 2. From 39700, a type 3 kill
		// crosses 40000 for the next life.
		player.DestroyEnemy(0);
		assertEquals(19900, SceneMain.totalScore);
		assertEquals(2, SceneMain.curPlayerNum);
		player.DestroyEnemy(6);
		assertEquals(20200, SceneMain.totalScore);
		assertEquals(3, SceneMain.curPlayerNum);
		assertEquals(1, player.getDestroyEnemyNums()[2]);
		SceneMain.totalScore = 39700;
		player.DestroyEnemy(3);
		assertEquals(4, SceneMain.curPlayerNum);
	}

	@Test
	public void aMapKeepsItsCellsAndDamageThroughABundle() {
		Map map = stageMap(4);
		// Damage 0x0F0F is set so the round trip carries a value that does not come from the file.
		map.getCell(2, 5).setBrokedValues(0x0F0F);
		Bundle state = new Bundle();
		map.saveCellData(state, "cells");
		map.saveBrokenData(state, "broken");
		Map back = newMap();
		back.loadCellData(state, "cells");
		back.loadBrokenData(state, "broken");
		for (int row = 0; row < 13; row++)
			for (int col = 0; col < 13; col++) {
				assertEquals(map.getCell(col, row).getTileId(), back.getCell(col, row).getTileId());
				assertEquals(map.getCell(col, row).getBrokedValues(), back.getCell(col, row).getBrokedValues());
			}
		// The restored -1 cell still blocks tanks, and four ticks advance its animation frame to
		// 1.
		assertFalse(back.getCell(5, 5).canPass(true));
		for (int i = 0; i < 4; i++)
			back.tick();
		assertEquals("its water moves", 1, back.getCell(5, 5).curAnimated);
	}

	@Test
	public void eachSceneSavesTheIdThatMainLoads() {
		SceneMain.map.loadFromFile("map/1.mapa");
		SceneBase[] scenes = { GameView.sceneStartMenu, GameView.sceneStage, GameView.sceneMain,
				GameView.sceneCountScore, GameView.sceneGameOver, GameView.sceneHiscore, GameView.sceneCreateMap };
		int[] ids = { GameView.SCENE_STARTMENU_CLASSID, GameView.SCENE_STAGE_CLASSID, GameView.SCENE_MAIN_CLASSID,
				GameView.SCENE_COUNTSCORE_CLASSID, GameView.SCENE_GAMEOVER_CLASSID, GameView.SCENE_HISCORE_CLASSID,
				GameView.SCENE_CREATEMAP_CLASSID };
		for (int i = 0; i < scenes.length; i++) {
			Bundle state = new Bundle();
			scenes[i].save(state);
			// Each scene must write its class id under the key "SceneID".
			assertEquals(ids[i], state.getInt("SceneID"));
		}
	}
}
