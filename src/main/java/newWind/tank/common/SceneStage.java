/*
 * Plays the stage-intro screen: two grey bars close in from above and below the play area, then
 * the stage number is shown. During a game it moves on to SceneMain after 40 more frames; when
 * entered from the menu it waits for touches that pick the stage or start play. paint both draws
 * and advances the bars, so its state (topEnd, bottomStart, counter) is set by initGameData and
 * carried across a restore by save and load.
 */
package newWind.tank.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import newWind.tank.game.GameView;
import newWind.tank.game.Main;

public class SceneStage extends SceneBase {
	private int MAX_KEEP_FRAMES = 40;
	private int counter;
	private int topEnd;
	private int bottomStart;
	private Paint pnt;
	private Paint pntText;
	private int bottomEnd;
	private int tx = 171;
	private int ty = 244;
	private int step;

	public SceneStage() {
		pnt = new Paint();
		pnt.setARGB(255, 127, 127, 127);
		pntText = new Paint();
		pntText.setTypeface(SceneStartMenu.tf_arcadepix);
		pntText.setTextSize(20);
		// The lower bar stops getStickHeight() above the bottom of the screen.
		bottomEnd = Main.sh - getStickHeight();
		// Each bar moves half a cell per frame, so the gap of GAME_WIDTH shrinks by a full
		// CELL_WIDTH each frame and closes in about GAME_WIDTH / CELL_WIDTH frames.
		step = (SceneMain.CELL_WIDTH / 2);
	}

	@Override
	public void paint(Canvas c) {
		super.paint(c);
		c.drawRect(0, Main.YOUMI_HEIGHT, Main.sw, topEnd, pnt);
		c.drawRect(0, bottomStart, Main.sw, bottomEnd, pnt);
		if (topEnd < bottomStart) {
			topEnd += step;
			bottomStart -= step;
		} else {
			c.drawText("STAGE" + SceneStartMenu.getFormatStr(SceneMain.curStage + 1, false, 3), tx, ty
					+ Main.YOUMI_HEIGHT, pntText);
			if (SceneMain.isTest) {
				c.drawText("x:" + tx + ",y:" + ty, 10, 10, pntText);
			}
			// In menu mode the counter never runs, so the screen stays until START is touched.
			if (SceneMain.curGameFlag != SceneMain.GAME_FLAG_MENU && ++counter >= MAX_KEEP_FRAMES) {
				counter = 0;
				GameView.setCurrentScene(GameView.sceneMain);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Touches count only in menu mode and only after the bars have met.
		if (SceneMain.curGameFlag == SceneMain.GAME_FLAG_MENU && topEnd >= bottomStart) {
			int act = event.getAction();
			switch (act) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (rStickB.contains(x, y)) { // 处理B按键
						--SceneMain.curStage;
						if (SceneMain.curStage < 0) {
							SceneMain.curStage = 0;
						}
					} else if (rStickA.contains(x, y)) { // 处理A按键
						++SceneMain.curStage;
						// curStage is zero-based and shown as curStage + 1, so the choice runs
						// from STAGE 1 to STAGE 35.
						if (SceneMain.curStage > 34) {
							SceneMain.curStage = 34;
						}
					} else if (rStickStart.contains(x, y)) { // 处理START按键
						if (GameView.sceneMain == null)
							GameView.sceneMain = new SceneMain();
						SceneMain.sPlayer.setGrade(0);
						GameView.setCurrentScene(GameView.sceneMain);
					} else if (SceneMain.isTest) {
						if (rStickL.contains(x, y)) { // 处理LEFT按键
							--tx;
						} else if (rStickR.contains(x, y)) { // 处理RIGHT按键
							++tx;
						} else if (rStickUp.contains(x, y)) { // 处理UP按键
							--ty;
						} else if (rStickDn.contains(x, y)) { // 处理DOWN按键
							++ty;
						} else if (rStickSel.contains(x, y)) { // 处理SELECT按键
							// Puts the bars back to their open position so the closing effect
							// plays again.
							topEnd = Main.YOUMI_HEIGHT + (Main.sw - SceneMain.GAME_WIDTH) / 2;
							bottomStart = topEnd + SceneMain.GAME_WIDTH;
						} else if (rStickStart.contains(x, y)) { // 处理START按键
							if (GameView.sceneGameOver == null)
								GameView.sceneGameOver = new SceneGameOver();
							GameView.setCurrentScene(GameView.sceneGameOver);
						}
					}
					break;
			}
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	@Override
	protected void resumeGameData() {
	}

	@Override
	protected void pauseGameData() {
	}

	@Override
	public void initGameData() {
		super.initGameData();
		// The top bar ends half the unused screen width below YOUMI_HEIGHT, and the gap between
		// the bars is GAME_WIDTH.
		topEnd = Main.YOUMI_HEIGHT + (Main.sw - SceneMain.GAME_WIDTH) / 2;
		bottomStart = topEnd + SceneMain.GAME_WIDTH;
		counter = 0;
		Log.v("STAGE", "initGameData: topEnd=" + topEnd + ",bottomStart=" + bottomStart + ",counter=" + counter);
	}

	@Override
	public void save(Bundle outState) {
		super.save(outState);
		outState.putInt("topEnd", topEnd);
		outState.putInt("bottomStart", bottomStart);
		outState.putInt("counter", counter);
	}

	@Override
	public void load(Bundle savedState) {
		super.load(savedState);
		if (savedState != null) {
			topEnd = savedState.getInt("topEnd");
			bottomStart = savedState.getInt("bottomStart");
			counter = savedState.getInt("counter");
			Log.v("STAGE", "load: topEnd=" + topEnd + ",bottomStart=" + bottomStart + ",counter=" + counter);
		}
	}
}
