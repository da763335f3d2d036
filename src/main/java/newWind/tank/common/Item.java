/*
 * A flickering pickup sprite: start() launches a background thread that, while the item is
 * visible, flips show every FLICKER_FRAME_COUNT ticks of roughly 16 ms, and paint draws the sprite
 * only while show is true. The thread blocks on GameView.mainThread's monitor while
 * SceneMain.gamePaused is set.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import newWind.tank.game.GameView;

public class Item extends Sprite implements Runnable {
	static int FLICKER_FRAME_COUNT = 8;

	private Thread enematedThread = null;

	private volatile boolean run;

	private int now = 0;

	private long begin;
	private long end;

	private int type;

	boolean show;

	public Item(Bitmap image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
		// The type doubles as the frame index, so each item type is a single-frame sequence.
		int[] seqs = { type };
		setFrameSequence(seqs);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			now = 0;
		}
	}

	public void run() {
		while (run) {

			begin = System.currentTimeMillis();
			if (visible) {
				// With 8 ticks per toggle and about 16 ms per tick, the item switches between
				// drawn and hidden about every 128 ms.
				if (++now % FLICKER_FRAME_COUNT == 0) {
					show = !show;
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
						// Re-tested while holding the monitor, since the flag may have cleared
						// after the outer check.
						if (SceneMain.gamePaused)
							GameView.mainThread.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void randomPosition() {

		// Retries until the item lies outside the band from 5 to 7 cell widths in x at or below
		// row 11, the area that Map.setCenterGround rewrites.
		do {
			x = SceneMain.random.nextInt(SceneMain.GAME_WIDTH - this.width);
			y = SceneMain.random.nextInt(SceneMain.GAME_HEIGHT - this.height);
		} while (x >= SceneMain.CELL_WIDTH * 5 && x <= SceneMain.CELL_WIDTH * 7
				&& y >= SceneMain.CELL_HEIGHT * 11);
	}

	public void paint(Canvas g) {
		if (show) {
			super.paint(g);
		}
	}

	public void start() {
		this.run = true;
		if (enematedThread == null) {
			enematedThread = new Thread(this);
			enematedThread.start();
		}
	}

	public void stop() {
		this.run = false;
		if (enematedThread != null) {
			enematedThread = null;
		}
	}
}
