/*
 * Draws one map tile that can be empty, static or animated, and reports whether tanks or bullets
 * may pass it. The tile is split into a grid of small pieces whose broken state is kept both as a
 * boolean grid and as a bit mask, where bit i is piece row i / brokenCols, column i % brokenCols.
 * brokedNum counts broken pieces and must match the grid, because paint picks whole, partial or
 * nothing from it. The caller sets the bitmap and source position before paint, and calls tick
 * once per frame to step animated tiles.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Cell extends Layer implements Actor {
	/**
	 * 0 means an empty tile that draws nothing and lets everything pass; a positive id is a static
	 * tile; a negative id marks an animated tile whose real id comes from
	 * animatedTileIds[curAnimated].
	 */
	protected int tileId;
	protected int srcX, srcY;  //图片源坐标
	protected int[] animatedTileIds;  //动画 图块编号
	protected int[] animatedSrcX;  //动画 源坐标向量
	protected int[] animatedSrcY;  //动画 源坐标向量
	/**
	 * Index into the three animated arrays; tick keeps it in 0..animatedNum-1.
	 */
	protected int curAnimated; //当前动画
	protected int animatedNum; //动画张数
	protected Bitmap srcBit;  //砖块原 图片
	/**
	 * 小格子的水平行数
	 */
	protected int brokenCols;
	/**
	 * 小格子的垂直行数
	 */
	protected int brokenRows;
	/**
	 * 小格子的宽度
	 */
	private int brokenWidth;
	/**
	 * 小格子的高度
	 */
	private int brokenHeight;
	/**
	 * 已被打碎的小格子的个数
	 */
	private int brokedNum;
	/**
	 * 小格子总个数
	 */
	private int brokenNum;
	/**
	 * 记录每个小格子是否被打碎,"true"--被打碎
	 */
	private boolean[][] brokedSet;
	
	/**
	 * Ticks since the last frame change; reset to 0 each time curAnimated advances.
	 */
	private int interval_counter = 0;
	private int animatedInterval = 4;  // 每几次tick 换一下动画
	/**
	 * The zero checks run before the modulo checks, so a zero count throws
	 * IllegalArgumentException rather than ArithmeticException. Example: a 16x16 tile with 4x4
	 * pieces gives 4x4-pixel pieces and brokenNum 16.
	 */
	public Cell(int width, int height, int brokenCols, int brokenRows) {
		super(width, height);
		if (brokenCols == 0 || brokenRows == 0 || width % brokenCols != 0
				|| height % brokenRows != 0) {
			throw new IllegalArgumentException();
		}
		this.brokenCols = brokenCols;
		this.brokenRows = brokenRows;
		brokenWidth = width / brokenCols;
		brokenHeight = height / brokenRows;
		brokenNum = brokenCols * brokenRows;
		brokedSet = new boolean[brokenRows][brokenCols];
		brokedNum = 0;
	}
	/** 为小格子赋值
	 * @param val
	 * 
	 * brokedSet[0][0]=1;  brokedSet[0][1]=2; brokedSet[0][2]=4;  brokedSet[0][3]=8;
	 * brokedSet[1][0]=16; brokedSet[1][1]=32; brokedSet[1][2]=64;  brokedSet[1][3]=128;
	 * ......
	 * brokedSet[3][0]; brokedSet[3][1]; brokedSet[3][2]; brokedSet[3][3];
	 */
	public void setBrokedValues(long val) {
		// Reset first because setBrokedImpl only ever increments the count. Example with 4
		// columns: val 32 sets bit 5, so piece row 1, column 1 is broken and brokedNum ends at 1.
		brokedNum = 0;
		for (int i = 0; i < brokenNum; i++) {
			if (((1 << i) & val) != 0) {
				setBrokedImpl(i, true);
			} else {
				setBrokedImpl(i, false);
			}
		}
	}
	/** 返回小格子的状态
	 * @return
	 */
	public long getBrokedValues() {
		// Sums 1 << i for each broken piece. Example with 4 columns: the whole top row broken
		// gives 1 + 2 + 4 + 8 = 15.
		int ret = 0;
		for (int i = 0; i < brokenNum; i++) {
			if (brokedSet[i / brokenCols][i % brokenCols]) {
				ret += (1 << i);
			}
		}
		return ret;
	}
	/**
	 * Counts only newly broken pieces, so callers must zero brokedNum before a full rebuild, as
	 * setBrokedValues does.
	 */
	private void setBrokedImpl(int idx, boolean broked) {
		brokedSet[idx / brokenCols][idx % brokenCols] = broked;
		if (broked) {
			brokedNum++;
		}
	}
	public void setBroked(int col, int row, boolean broked) {
		if (col < 0 || row < 0 || col >= brokenCols || row >= brokenRows) {
			throw new IllegalArgumentException();
		}
		// The count changes only when the state really flips, so setting the same value twice does
		// not count a piece twice.
		if (brokedSet[row][col] != broked) {
			brokedSet[row][col] = broked;
			if (broked) {
				brokedNum++;
			} else {
				brokedNum--;
			}
		}
	}
	/**
	 * Unlike setBroked there is no range check, so bad indexes throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean getBroked(int col, int row) {
		return brokedSet[row][col];
	}
	public void paint(Canvas c) {
		// When every piece is broken (brokedNum == brokenNum) neither branch below runs, so
		// nothing is drawn.
		if (visible && tileId != 0) {
			int srcX, srcY;
			if (tileId > 0) {
				srcX = this.srcX;
				srcY = this.srcY;
			} else {
				srcX = animatedSrcX[curAnimated];
				srcY = animatedSrcY[curAnimated];
			}
			if (brokedNum == 0) { // 没有碎块
				Rect src= new Rect(srcX, srcY, srcX + width,
						srcY + height);
				Rect dst = new Rect(x, y, x + width, y + height);
				c.drawBitmap(srcBit, src, dst, new Paint());
			} else if (brokedNum != brokenNum) {// 部分碎块
				// The masks and multipliers below assume a 4x4 piece grid with one 4-bit group per
				// row, bit j being column j.
				long val = getBrokedValues();

				// 13107 is 0x3333, meaning columns 0 and 1 are broken in all four rows, so only
				// columns 2 and 3 are copied.
				if (val == 13107) { // 右两列
					Rect src= new Rect(brokenWidth * 2 + srcX, 0
							+ srcY, brokenWidth * 2 + srcX + brokenWidth * 2,
							0 + srcY + brokenHeight * 4);
					Rect dst = new Rect(x + brokenWidth * 2, 0
							+ y, x + brokenWidth * 2 + brokenWidth * 2, 0 + y
							+ brokenHeight * 4);
					c.drawBitmap(srcBit, src, dst, new Paint());

				} else if (val == 255) { // 下两行
					Rect src= new Rect(0 + srcX, brokenHeight * 2
							+ srcY, 0 + srcX + brokenWidth * 4,
							brokenHeight * 2 + srcY + brokenHeight * 2);
					Rect dst = new Rect(0 + x, brokenHeight * 2 + y, 0 + x
							+ brokenWidth * 4, brokenHeight * 2 + y
							+ brokenHeight * 2);
					c.drawBitmap(srcBit, src, dst, new Paint());

				} else if (val == 52428) { // 左两列
					Rect src= new Rect(0 + srcX, 0 + srcY, 0
							+ srcX + brokenWidth * 2, 0 + srcY + brokenHeight
							* 4);
					Rect dst = new Rect(0 + x, 0 + y, 0 + x
							+ brokenWidth * 2, 0 + y + brokenHeight * 4);
					c.drawBitmap(srcBit, src, dst, new Paint());

				} else if (val == 65280) { // 上两行
					Rect src= new Rect(0 + srcX, 0 + srcY, 0
							+ srcX + brokenWidth * 4, 0 + srcY + brokenHeight
							* 2);
					Rect dst = new Rect(0 + x, 0 + y, 0 + x
							+ brokenWidth * 4, 0 + y + brokenHeight * 2);
					c.drawBitmap(srcBit, src, dst, new Paint());

				} else {
					// Each row is drawn from its own 4-bit group; any group value with no branch
					// below, such as 15 for a fully broken row, draws nothing for that row.
					for (int i = 0; i < 4; i++) {
						long lineVal = (0xf) & (val >> (i * 4));
						// 14 is binary 1110: columns 1 to 3 are broken, so only column 0 is
						// copied.
						if (lineVal == 14) {  // 第一块
							Rect src= new Rect(0 + srcX, brokenHeight
									* i + srcY, 0 + srcX + brokenWidth,
									brokenHeight * i + srcY + brokenHeight);
							Rect dst = new Rect(0 + x, brokenHeight * i
									+ y, 0 + x + brokenWidth, brokenHeight * i
									+ y + brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 13) {  // 第二块
							Rect src= new Rect(brokenWidth + srcX,
									brokenHeight * i + srcY, brokenWidth + srcX
											+ brokenWidth, brokenHeight * i
											+ srcY + brokenHeight);
							Rect dst = new Rect(brokenWidth + x, brokenHeight
									* i + y, brokenWidth + x + brokenWidth,
									brokenHeight * i + y + brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 11) {   // 第三块
							Rect src= new Rect(brokenWidth * 2 + srcX,
									brokenHeight * i + srcY, brokenWidth * 2
											+ srcX + brokenWidth, brokenHeight
											* i + srcY + brokenHeight);
							Rect dst = new Rect(brokenWidth * 2 + x,
									brokenHeight * i + y, brokenWidth * 2 + x
											+ brokenWidth, brokenHeight * i + y
											+ brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 7) {   // 第四块
							Rect src= new Rect(brokenWidth * 3 + srcX,
									brokenHeight * i + srcY, brokenWidth * 3
											+ srcX + brokenWidth, brokenHeight
											* i + srcY + brokenHeight);
							Rect dst = new Rect(brokenWidth * 3 + x,
									brokenHeight * i + y, brokenWidth * 3 + x
											+ brokenWidth, brokenHeight * i + y
											+ brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 12) { // 左两块
							Rect src= new Rect(0 + srcX, brokenHeight
									* i + srcY, 0 + srcX + brokenWidth * 2,
									brokenHeight * i + srcY + brokenHeight);
							Rect dst = new Rect(0 + x, brokenHeight * i
									+ y, 0 + x + brokenWidth * 2, brokenHeight
									* i + y + brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 9) {  // 中间两块
							Rect src= new Rect(brokenWidth + srcX,
									brokenHeight * i + srcY, brokenWidth + srcX
											+ brokenWidth * 2, brokenHeight * i
											+ srcY + brokenHeight);
							Rect dst = new Rect(brokenWidth + x, brokenHeight
									* i + y, brokenWidth + x + brokenWidth * 2,
									brokenHeight * i + y + brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 3) { // 右两块
							Rect src= new Rect(brokenWidth * 2 + srcX,
									brokenHeight * i + srcY, brokenWidth * 2
											+ srcX + brokenWidth * 2,
									brokenHeight * i + srcY + brokenHeight);
							Rect dst = new Rect(brokenWidth * 2 + x,
									brokenHeight * i + y, brokenWidth * 2 + x
											+ brokenWidth * 2, brokenHeight * i
											+ y + brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 8) {
							Rect src= new Rect(0 + srcX, brokenHeight
									* i + srcY, 0 + srcX + brokenWidth * 3,
									brokenHeight * i + srcY + brokenHeight);
							Rect dst = new Rect(0 + x, brokenHeight * i
									+ y, 0 + x + brokenWidth * 3, brokenHeight
									* i + y + brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 1) {
							Rect src= new Rect(brokenWidth + srcX,
									brokenHeight * i + srcY, brokenWidth + srcX
											+ brokenWidth * 3, brokenHeight * i
											+ srcY + brokenHeight);
							Rect dst = new Rect(brokenWidth + x, brokenHeight
									* i + y, brokenWidth + x + brokenWidth * 3,
									brokenHeight * i + y + brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						} else if (lineVal == 0) {
							Rect src= new Rect(0 + srcX, brokenHeight
									* i + srcY, 0 + srcX + brokenWidth * 4,
									brokenHeight * i + srcY + brokenHeight);
							Rect dst = new Rect(0 + x, brokenHeight * i
									+ y, 0 + x + brokenWidth * 4, brokenHeight
									* i + y + brokenHeight);
							c.drawBitmap(srcBit, src, dst, new Paint());
						}
					}
				}
			}
		}
	}

	public final int getTileId() {
		return tileId;
	}

	/**
	 * Only 0 or a static id is allowed here; animated tiles must go through the four-argument
	 * overload.
	 */
	public final void setTileId(int tileId) {
		if (tileId < 0) {
			throw new IllegalArgumentException();
		}
		this.tileId = tileId;
	}
	/**
	 * Requires a negative id and three equal-length, non-empty arrays. The arrays are copied, so
	 * later changes to the caller's arrays do not reach this cell, and the animation restarts at
	 * frame 0.
	 */
	public final void setTileId(int tileId, int[] animatedTileIds, int[] animatedSrcX, int[] animatedSrcY) {
		if (tileId >= 0 || animatedTileIds.length == 0 || animatedTileIds.length != animatedSrcX.length || animatedTileIds.length != animatedSrcY.length) {
			throw new IllegalArgumentException();
		} 
		this.tileId = tileId;
		this.animatedNum = animatedTileIds.length;
		this.animatedTileIds = new int[animatedNum];
		System.arraycopy(animatedTileIds, 0, this.animatedTileIds, 0, animatedNum);
		this.animatedSrcX = new int[animatedNum];
		System.arraycopy(animatedSrcX, 0, this.animatedSrcX, 0, animatedNum);
		this.animatedSrcY = new int[animatedNum];
		System.arraycopy(animatedSrcY, 0, this.animatedSrcY, 0, animatedNum);
		curAnimated = 0;
	}
	public final void setBitmap(Bitmap srcBit) {
		this.srcBit = srcBit;
	}
	public final void setSrcPos(int srcX, int srcY) {
		this.srcX = srcX;
		this.srcY = srcY;
	}
	/**
	 * Only animated tiles advance. With animatedInterval 4 and three frames, curAnimated goes 0,
	 * 1, 2, 0, moving one step every fourth tick.
	 */
	@Override
	public void tick() {
		if (tileId < 0) {
			interval_counter++;
			if (interval_counter >= animatedInterval) {
				curAnimated =  (curAnimated + 1) % animatedNum;
				interval_counter = 0;
			}
		}
	}
	/**
	 * An animated tile is judged by the id of its current frame, so its passability can change as
	 * it animates. Tanks pass only empty, grass and snow tiles.
	 */
	public final boolean tankCanPass() {
		int tileId = this.tileId;
		if (tileId != 0) {
			if (tileId < 0) {
				tileId = animatedTileIds[curAnimated];
			}
			if (tileId == SceneMain.TILE_GRASS || tileId == SceneMain.TILE_SNOW) {
				return true;
			} 	
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Bullets are stopped only by earth, iron and center tiles; every other id, including empty,
	 * lets them through.
	 */
	public final boolean bulletCanPass() {
		int tileId = this.tileId;
		if (tileId != 0) {
			if (tileId < 0) {
				tileId = animatedTileIds[curAnimated];
			}
			if (tileId == SceneMain.TILE_EARTH || tileId == SceneMain.TILE_IRON || tileId == SceneMain.TILE_CENTER) {
				return false;
			} 	
			return true;
		} else {
			return true;
		}
	}
	public final boolean canPass(boolean isTank) {
		return isTank ? tankCanPass() : bulletCanPass();
	}
}
