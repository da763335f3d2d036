/*
 * Shows the game-over sprite and, on its own thread, raises it 2 pixels about every 16 ms until it
 * is vertically centred, then keeps setting the game-over flag. Making it visible turns off player
 * control.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class GameOver extends Sprite implements Runnable {
	private volatile boolean run = false;   //线程标识
	public GameOver(Bitmap bitmap) {
		super(bitmap);
	}

	public void run() {
		while (run) {
			if (visible) {
				// Stops once the top edge reaches GAME_HEIGHT / 2 - height / 2, the point where
				// the sprite is centred.
				if (y > SceneMain.GAME_HEIGHT / 2 - height / 2) {
					y -= 2; 
				} else {  // 升到屏幕中间后设置游戏结束状态
					SceneMain.curGameFlag = SceneMain.GAME_FLAG_OVER;
				}
				try {
					Thread.sleep(16);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			SceneMain.sPlayer.active = false;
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
	public void paint(Canvas c) {
		if (isVisible()) {
			super.paint(c);
		}
	}

}
