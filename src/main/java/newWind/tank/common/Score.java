/*
 * Draws a popup score that hides itself after a short time. setVisible(true) calls start, which
 * runs a timing thread that counts ticks of at least 16 ms while the score is visible. At
 * KEEP_FRAME ticks the thread calls setVisible(false), which calls stop and so ends its own loop.
 * paint draws the value as three digit cells.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import newWind.tank.game.GameView;

/**
 * Popup score shown for KEEP_FRAME ticks of its own thread, then hidden. Each setVisible(true)
 * starts a new thread, and the one before it ends.
 */
public class Score extends Layer implements Runnable {
	protected int value;
	private long end, begin;
	private Bitmap srcBit;
	private volatile boolean run;
	private volatile Thread enematedThread = null;
	private int counter = 0;
	private Paint pnt = new Paint();
	private static int KEEP_FRAME = 20;

	public Score(Bitmap bitmap) {
		super(bitmap.getWidth() / 2, bitmap.getHeight());
		srcBit = bitmap;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	@Override
	public void run() {
		while (run && enematedThread == Thread.currentThread()) {
			begin = System.currentTimeMillis();
			if (visible) {
				if (++counter >= KEEP_FRAME) {
					setVisible(false);
					counter = 0;
				}
			}
			end = System.currentTimeMillis();
			// Each pass is padded to at least 16 ms, so 20 ticks keep the score up for about 320
			// ms plus any paused time.
			if (end - begin < 16) {
				try {
					Thread.sleep(16 - end + begin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// While the game is paused, the thread blocks on GameView.mainThread until that object
			// is notified; the flag is checked again while holding its lock.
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

	@Override
	public void paint(Canvas c) {
		if (visible) {
			// Only the hundreds digit comes from value: it picks a cell width / 3 wide, and two
			// copies of cell 0 follow, so 300 is drawn as 3, 0, 0.
			int num = value / 100;
			int numWidth = width / 3;
			Bitmap numBit = Bitmap.createBitmap(srcBit, num * numWidth, 0, numWidth, height);
			Bitmap zeroBit = Bitmap.createBitmap(srcBit, 0, 0, numWidth, height);
			c.drawBitmap(numBit, x, y, pnt);
			c.drawBitmap(zeroBit, x + numWidth, y, pnt);
			c.drawBitmap(zeroBit, x + numWidth * 2, y, pnt);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			start();
		} else {
			stop();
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

	@Override
	public void tick() {
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getCounter() {
		return counter;
	}
}
