/*
 * Runs the title screen: the menu picture scrolls up into place, then an animated tank marks one
 * of three entries that SELECT cycles and START runs. paint draws the layer manager and moves the
 * scroll three pixels per frame; only once the menu reaches y = 0 does the tank appear and animate
 * and do touches pick entries. initGameData resets the stage and menu mode and refreshes the score
 * digits, and save/load keep the selection and scroll offset. Static helpers pad numbers and
 * measure text for other scenes.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import newWind.tank.game.GameView;
import newWind.tank.game.Main;
import newWind.tank.game.R;

public class SceneStartMenu extends SceneBase {
	Bitmap bitStartMenu; // 背景图
	public int score = 0;
	int tankIdx = 0; // 坦克索引
	Bitmap bitTank;
	ScrollMenu sMenu;
	Sprite sTankIdx;
	Paint pntBmp = null;
	Paint pntText = null;
	/**
	 * Set when a SceneStartMenu is built; SceneStage reads it in its own constructor, so it is
	 * null until then.
	 */
	static Typeface tf_arcadepix;

	public SceneStartMenu() {
		pntBmp = new Paint();
		pntText = new Paint();
		tf_arcadepix = Typeface.createFromAsset(Main.assetManager, "fonts/Arcadepix.TTF");
		bitStartMenu = BitmapFactory.decodeResource(GameView.res, R.drawable.startmenu);
		sMenu = new ScrollMenu(bitStartMenu);

		bitTank = BitmapFactory.decodeResource(GameView.res, R.drawable.player1);
		sTankIdx = new Sprite(bitTank, SceneMain.CELL_WIDTH, SceneMain.CELL_HEIGHT);
		sTankIdx.setFrameSequence(new int[] { 0, 0, 0, 0, 1, 1, 1, 1 });
		sTankIdx.setDir(1);
	}

	@Override
	public void paint(Canvas c) {
		super.paint(c);
		layerManager.setViewWindow(0, 0, sMenu.getWidth(), sMenu.getHeight());
		layerManager.useClipRect(true);
		layerManager.paint(c, 0, 0);
		int y = sMenu.getY();
		// The scroll steps up 3 pixels per frame and clamps at 0, e.g. y = 2 becomes 0 rather than
		// -1. The first frame at 0 only shows the tank; later frames animate it.
		if (y == 0) {
			if (!sTankIdx.isVisible()) { // 显示坦克
				sTankIdx.setVisible(true);
			} else {
				sTankIdx.nextFrame(); // 坦克花朵动画
			}
		} else {
			// 滚屏背景
			if (y < 3)
				y = 0;
			else
				y -= 3;
			sMenu.setPosition(0, y);
		}
	}

	@Override
	public void start() {
		super.start();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// 获取屏幕触摸事件
		int act = event.getAction();
		switch (act) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) event.getX(); // 获取触摸点
				int y = (int) event.getY();
				if (sMenu.getY() == 0) {
					if (rStickStart.contains(x, y)) { // 处理START按键
						// Entry 0 starts a new game from score 0, entry 1 opens the map-editing
						// scene, entry 2 shows the about dialog.
						if (tankIdx == 0) {
							SceneMain.totalScore = 0;
							if (GameView.sceneStage == null)
								GameView.sceneStage = new SceneStage();
							GameView.setCurrentScene(GameView.sceneStage);
						} else if (tankIdx == 1) {
							GameView.setCurrentScene(GameView.sceneCreateMap);
						} else if (tankIdx == 2) {
							Main.thisAct.aboutDialog();
						}
					} else if (rStickSel.contains(x, y)) { // 处理SELECT按键
						tankIdx = (tankIdx + 1) % 3;
						// Entries are 40 pixels apart: index 0, 1 and 2 put the tank at y 245, 285
						// and 325.
						sTankIdx.setPosition(124, 245 + tankIdx * 40);
					}
				} else {
					if (rStickStart.contains(x, y) || rStickSel.contains(x, y)) {
						// 按下Start键或选择键， 跳过滚屏动画
						sMenu.setPosition(0, 0);
					}
				}
				break;
		}
		return true;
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
		SceneMain.curStage = 0;
		SceneMain.curGameFlag = SceneMain.GAME_FLAG_MENU;
		// Coming back from map editing skips the scroll and keeps the current selection; otherwise
		// the menu starts one full height down and scrolls in with the tank hidden.
		if (SceneMain.isCreateMap) {
			sMenu.setPosition(0, 0);
		} else {
			sMenu.setPosition(0, sMenu.getHeight());
			tankIdx = 0;
			sTankIdx.setVisible(false);
		}
		sTankIdx.setPosition(124, 245 + tankIdx * 40);
		sMenu.UpdateScore();
		layerManager.addLayer(sMenu, 0);
		layerManager.addLayer(sTankIdx, 1); // 添加到精灵层
	}

	@Override
	public void save(Bundle outState) {
		super.save(outState);
		outState.putInt("tankIdx", tankIdx);
		int MenuY = sMenu.getY();
		outState.putInt("MenuY", MenuY);
		Log.v("START", "save:tankIdx=" + tankIdx + ",MenuY=" + MenuY);
	}

	@Override
	public void load(Bundle savedState) {
		super.load(savedState);
		if (savedState != null) {
			tankIdx = savedState.getInt("tankIdx");
			sTankIdx.setPosition(124, 245 + tankIdx * 40); // 设置坦克索引位置
			int MenuY = savedState.getInt("MenuY");
			sMenu.setPosition(0, MenuY); // 设置滚屏菜单位置
			Log.v("START", "load:paused=" + paused + ",tankIdx=" + tankIdx + ",MenuY=" + MenuY);
			sMenu.UpdateScore();
			layerManager.addLayer(sMenu, 0);
			layerManager.addLayer(sTankIdx, 1); // 添加到精灵层
		}
	}

	/**
	 * Left-pads with spaces to maxLen characters; a longer string is kept whole. Example: (7,
	 * false, 3) gives "  7", and (0, true, 4) gives "  00".
	 */
	public static String getFormatStr(int score, boolean doubleZero, int maxLen) {
		String str = "" + score;
		if (doubleZero && score == 0) {
			str = "00";
		}
		String ret = str;
		for (int i = 0; i < maxLen - str.length(); ++i)
			ret = " " + ret;
		return ret;
	}

	public static int getTextHeight(Paint pnt) {
		Paint.FontMetrics fontMetrics = pnt.getFontMetrics();
		// FontMetrics.top is negative above the baseline, so descent - top is the full line
		// extent, plus 2 pixels.
		int fontHeight = (int) (fontMetrics.descent - fontMetrics.top + 2);
		return fontHeight;
	}

	/**
	 * Sums the per-character widths, each truncated to int, so the total can fall short of the
	 * measured width by under one pixel per character.
	 */
	public static int getTextWidth(Paint pnt, String text) {
		int len = text.length();
		float width[] = new float[len + 1];
		pnt.getTextWidths(text, width);
		int ret = 0;
		for (int i = 0; i < len; ++i) {
			ret += (int) width[i];
		}
		return ret;
	}
}
