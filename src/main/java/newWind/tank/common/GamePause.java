/*
 * Makes the pause sprite blink: a thread raises a counter about every 16 ms while visible, and
 * paint shows the image only on alternate blocks of 16 counts. Making it visible turns off player
 * control.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class GamePause extends Sprite implements Runnable {
	private volatile boolean run = false;  // 线程标志
	private int counter = 0;      //计数
	public GamePause(Bitmap bitmap) {
		super(bitmap);
	}
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			SceneMain.sPlayer.active = false;
		}
	}
	public void run() {
		while(run) {
			if (visible) {
				counter++;  // 计数每16毫秒增加1
				try {
					Thread.sleep(16);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void paint(Canvas c) {
		boolean show;
		// Counts 0 to 15 show the image and 16 to 31 hide it, repeating.
		if (counter / 16 % 2 == 0) {   // 每16次(约250毫秒) 反转一次  可见/隐藏
			show = true;
		} else {
			show = false;
		}
		if (show) {
			super.paint(c);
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
}
