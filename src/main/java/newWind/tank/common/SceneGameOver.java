/*
 * Shows the game-over picture for a fixed number of frames, then moves play on to the high-score
 * scene or the start menu. paint does both the drawing and the timing: each call counts one frame,
 * and reaching the limit triggers the scene change. initGameData resets the count and starts the
 * sound that terminate stops, and save/load carry the count across a restore so the countdown
 * resumes where it was.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;

import newWind.tank.game.GameView;
import newWind.tank.game.Main;
import newWind.tank.game.R;

public class SceneGameOver extends SceneBase {
	private Bitmap bit;
	private int counter;
	private int MAX_KEEP_FRAME = 160;

	public SceneGameOver() {
		bit = BitmapFactory.decodeResource(GameView.res, R.drawable.gameover2);
	}

	@Override
	public void paint(Canvas c) {
		super.paint(c);
		// Timing is in paint calls, not time: after 160 frames the scene leaves. A total equal to
		// the stored best also counts as a new high score, so ties go to the high-score scene.
		if (++counter >= MAX_KEEP_FRAME) {
			if (SceneMain.totalScore >= SceneMain.highScore) {
				SceneMain.highScore = SceneMain.totalScore;
				GameView.writeHiscore();// 写入最高分
				GameView.setCurrentScene(GameView.sceneHiscore);
			} else {
				GameView.setCurrentScene(GameView.sceneStartMenu);
			}
		} else {
			c.drawBitmap(bit, 0, Main.YOUMI_HEIGHT, new Paint());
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
		SoundUtil.playSE(R.raw.gameover);
	}

	@Override
	public void terminate() {
		super.terminate();
		SoundUtil.stopSE(R.raw.gameover);
	}

	@Override
	public void save(Bundle outState) {
		super.save(outState);
		outState.putInt("counter", counter);
	}

	@Override
	public void load(Bundle savedState) {
		super.load(savedState);
		if (savedState != null)
			counter = savedState.getInt("counter");
	}

}
