/*
 * Shows the high-score banner and the best score as animated digit sprites for 270 frames, then
 * returns to the start menu. initGameData, and load on a restore, put the banner on layer 0 and
 * one sprite per digit of SceneMain.highScore on layer 1. paint draws and ticks the layer manager
 * and counts the frames.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;

import newWind.tank.game.GameView;
import newWind.tank.game.R;

public class SceneHiscore extends SceneBase {
	private Bitmap bitHiscore;
	private Bitmap bitNum;
	private Sprite sHiscore;
	private Sprite[] sNums;
	private int MAX_KEEP_FRAMES = 270;
	private int counter = 0;
	static int NUM_WIDTH = 63;
	static int MAX_NUM_LEN = 7;
	private int numLen;

	public SceneHiscore() {
		bitHiscore = BitmapFactory.decodeResource(GameView.res, R.drawable.hiscore0);
		bitNum = BitmapFactory.decodeResource(GameView.res, R.drawable.num0);
		sHiscore = new Sprite(bitHiscore, bitHiscore.getWidth(), bitHiscore.getHeight() / 4);
		sHiscore.setPosition(20, 160);
	}

	@Override
	public void paint(Canvas c) {
		super.paint(c);
		if (++counter >= MAX_KEEP_FRAMES) {
			GameView.setCurrentScene(GameView.sceneStartMenu);
		} else {
			layerManager.paint(c, 0, 0);
			layerManager.tick();
		}

	}

	/**
	 * Splits num into decimal digits, lowest first, then builds one sprite per digit. The loop
	 * body runs at least once, so 0 yields the single digit 0. Example: 1250 gives nums {0,5,2,1}
	 * and numLen 4. num must lie between 0 and 9,999,999, since an eighth digit would index past
	 * nums.
	 */
	private void CreateNum(int num) {
		int nums[] = new int[MAX_NUM_LEN];
		int tmp = num % 10;
		num /= 10;
		numLen = 0;
		while (true) {
			nums[numLen++] = tmp;
			if (num == 0)
				break;
			tmp = num % 10;
			num /= 10;
		}
		sNums = new Sprite[numLen];
		for (int i = 0; i < numLen; ++i) {
			sNums[i] = new Sprite(bitNum, NUM_WIDTH, bitNum.getHeight() / 4);
			sNums[i].setFrameSequence(new int[] { nums[i], nums[i] + 10, nums[i] + 20, nums[i] + 30 });
			// Right-aligns the number in a seven-digit field: digit i sits (6 - i) cells right of
			// x = 20, so the ones digit lands at 20 + 6*63 = 398 and the tens digit at 335.
			sNums[i].setPosition(20 + (MAX_NUM_LEN - 1 - i) * NUM_WIDTH, 260);
		}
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
	public void resumeGameData() {
	}

	@Override
	public void pauseGameData() {
	}

	@Override
	public void initGameData() {
		super.initGameData();
		counter = 0;
		layerManager.addLayer(sHiscore, 0);
		CreateNum(SceneMain.highScore);
		for (int i = 0; i < numLen; ++i) {
			layerManager.addLayer(sNums[i], 1);
		}
		SoundUtil.playSE(R.raw.hiscore);
	}

	@Override
	public void terminate() {
		super.terminate();
		SoundUtil.stopSE(R.raw.hiscore);
	}

	@Override
	public void save(Bundle outState) {
		super.save(outState);
		outState.putInt("counter", counter);
	}

	@Override
	public void load(Bundle savedState) {
		super.load(savedState);
		if (savedState != null) {
			counter = savedState.getInt("counter");
			layerManager.addLayer(sHiscore, 0);
			CreateNum(SceneMain.highScore);
			for (int i = 0; i < numLen; ++i) {
				layerManager.addLayer(sNums[i], 1);
			}
		}
	}
}
