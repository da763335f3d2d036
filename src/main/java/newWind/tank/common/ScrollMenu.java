/*
 * Menu background sprite that also draws the current and high scores as bitmap digits cut from a
 * ten-cell strip. UpdateScore splits both scores into digits and crops any digit bitmaps not yet
 * cached; paint then draws them, so nothing is drawn until UpdateScore has run.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import newWind.tank.game.GameView;
import newWind.tank.game.R;

public class ScrollMenu extends Sprite {
	private Bitmap bitSrcNum;
	private Bitmap[] bitNums;
	private int[] curScore_nums;
	private int[] hiScore_nums;
	private int curScore_numLen;
	private int hiScore_numLen;
	private static int MAX_NUM_LEN = 7;
	private Paint pnt;

	public ScrollMenu(Bitmap bitmap) {
		super(bitmap);
		pnt = new Paint();
		bitSrcNum = BitmapFactory.decodeResource(GameView.res, R.drawable.menunum);
		bitNums = new Bitmap[10];
		curScore_nums = new int[MAX_NUM_LEN];
		hiScore_nums = new int[MAX_NUM_LEN];
	}

	@Override
	public void paint(Canvas c) {
		super.paint(c);
		showNum(c, curScore_nums, curScore_numLen, 144, 33);
		showNum(c, hiScore_nums, hiScore_numLen, 304, 33);
	}

	/**
	 * Digits are stored lowest first, and the loop runs once for 0. A score must have at most
	 * seven digits to fit dstNum.
	 */
	private int CreateNum(int num, int[] dstNum) {
		int tmp = num % 10;
		num /= 10;
		int numLen = 0;
		while (true) {
			dstNum[numLen++] = tmp;
			if (num == 0)
				break;
			tmp = num % 10;
			num /= 10;
		}
		for (int i = 0; i < numLen; ++i) {
			int idx = dstNum[i];
			int w = bitSrcNum.getWidth() / 10;
			int h = bitSrcNum.getHeight();
			if (bitNums[idx] == null)
				bitNums[idx] = Bitmap.createBitmap(bitSrcNum, idx * w, 0, w, h);
		}
		return numLen;
	}

	private void showNum(Canvas c, int[] nums, int numLen, int x, int y) {
		for (int i = 0; i < numLen; ++i) {
			int idx = nums[i];
			int w = bitSrcNum.getWidth() / 10;
			// Digit i is drawn i cells left of the anchor, which right-aligns the number: 305 puts
			// 5 at x, 0 at x - w and 3 at x - 2w.
			c.drawBitmap(bitNums[idx], this.x + x - i * w, this.y + y, pnt);
		}
	}

	public void UpdateScore() {
		curScore_numLen = CreateNum(SceneMain.totalScore, curScore_nums);
		hiScore_numLen = CreateNum(SceneMain.highScore, hiScore_nums);
	}
}
