/*
 * Plays a three-frame small explosion on its own thread: start launches the loop, which advances
 * one frame about every 16 ms while visible and hides the sprite at the end of the sequence.
 * Hiding does not end the thread; only stop() clears run.
 */
package newWind.tank.common;

import android.graphics.Bitmap;

import newWind.tank.game.GameView;

/**
 * 播放小爆炸效果
 */
public class SmallExplode extends Sprite implements Runnable {
	private long end, begin;
	private volatile boolean run;
	private Thread enematedThread = null;

	public SmallExplode(Bitmap bitmap, int frameWidth, int frameHeight) {
		super(bitmap, frameWidth, frameHeight);
		// Each of frames 0, 1 and 2 is held for four ticks, about 64 ms.
		setFrameSequence(new int[] { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 });
	}

	@Override
	public void run() {
		while (run) {
			begin = System.currentTimeMillis();
			if (visible) {
				if (frameEnd()) // 到达结尾
				{
					setVisible(false); // 隐藏爆炸效果
					nextFrame();
				} else {
					nextFrame(); // 下一帧
				}
			}
			end = System.currentTimeMillis();
			if (end - begin < 16) {
				try {
					Thread.sleep(16 - end + begin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (SceneMain.gamePaused) {
				synchronized (GameView.mainThread) {
					try {
						if (SceneMain.gamePaused)
							GameView.mainThread.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void start() {
		run = true;
		enematedThread = new Thread(this);
		enematedThread.start();
	}

	public void stop() {
		run = false;
		if (enematedThread != null) {
			enematedThread = null;
		}
	}
}
