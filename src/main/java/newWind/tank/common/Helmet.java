/*
 * Runs an invulnerability helmet sprite on its own thread that alternates two frames and hides
 * itself after KEEP_FRAMES passes of about 16 ms. Showing it resets the counter, and it waits on
 * GameView.mainThread like the tanks while the game is paused.
 */
package newWind.tank.common;

import android.graphics.Bitmap;

import newWind.tank.game.GameView;

public class Helmet extends Sprite implements Runnable {
	/**
	 * Static, so setKeepFrames changes the length for every helmet; while it is 0 a shown helmet
	 * hides on its first pass.
	 */
	private static int KEEP_FRAMES;        // 无敌保持总帧数
	private long begin;
	private long end;
	private int counter = 0;               // 计数
	private volatile boolean run;          // 线程标识
	public Helmet(Bitmap image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
		// Each of the two frames is shown for two passes.
		int[] seqs = new int[]{0,0,1,1};
		setFrameSequence(seqs);
	}
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			counter = 0;
		}
	}
	public void run() {
		while (run) {
			begin = System.currentTimeMillis();
			if (visible) {
				counter++;
				// Hiding here stops the counter, because it only advances while visible.
				if (counter >= KEEP_FRAMES) {
					setVisible(false);
				} else {
					nextFrame();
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
						// Checked again under the lock so a resume that came first does not leave
						// this thread waiting.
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
		Thread c = new Thread(this);
		c.start();
	}
	public void stop() {
		run = false;
	}
	public void setKeepFrames(int keepFrames) {
		KEEP_FRAMES = keepFrames;
	}
	public int getKeepFrames() {
		return KEEP_FRAMES;
	}
	public int getCounter() {
		return counter;
	}
	
	/**
	 * @param Counter counter要设置的值
	 */
	public void setCounter(int Counter) {
		this.counter = Counter;
	}
	
	
}
