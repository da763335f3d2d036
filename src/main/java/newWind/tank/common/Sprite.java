/*
 * Holds an image cut into equal frames, plays those frames through a sequence, and draws the
 * current one rotated to one of four directions. It also moves the sprite along that direction and
 * tests collisions against other sprites, the screen border and the tile map. The constructors
 * call initFrames to fill frameCoordsX/Y in row-major order. frameSequences maps sequence
 * positions to frame numbers, and sequenceIdx picks the current position, so paint, nextFrame,
 * setFrame and the pixel test all read a frame through that two-step lookup. curDir drives the
 * paint rotation, the move offsets, which edge CheckCellCollistion scans, and the coordinate
 * mapping in the pixel test.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class Sprite extends Layer  implements Actor
{

	/**
	 * Public constructor to create a single-frame <code>Sprite</code> out of the
	 * given <code>Bitmap</code>.
	 * 
	 * @param image
	 *            the source image to use
	 * 
	 * @throws NullPointerException
	 *             if <code>image</code> is <code>null</code>
	 */
	public Sprite(Bitmap image) {
		// The layer takes the whole image size, so the image becomes one frame of exactly that
		// size.
		super(image.getWidth(), image.getHeight());

		// initialize frame data
		initFrames(image, image.getWidth(), image.getHeight(),true);

		// Must run after super, because it copies the layer's width and height into the collision
		// size.
		initCollisionRect();
	}

	/**
	 * Public constructor to create a <code>Sprite</code> out of multiple frames
	 * in the given <code>Bitmap</code>, given the image and frame dimensions.
	 * <p>
	 * The frames inside the source image are read from left to right, top to
	 * bottom.
	 * 
	 * @param image
	 *            the image containing all frames
	 * @param frameWidth
	 *            the frame width
	 * @param frameHeight
	 *            the frame height
	 * 
	 * @throws IllegalArgumentException
	 *             if <code>frameWidth</code> or <code>frameHeight</code> is not
	 *             greater than zero, or they are not exact divisors of the
	 *             <code>image</code> dimensions
	 * 
	 * @throws NullPointerException
	 *             if <code>image</code> is <code>null</code>
	 */
	public Sprite(Bitmap image, int frameWidth, int frameHeight) {
		super(frameWidth, frameHeight);

		// validate parameters
		if ((frameWidth < 1) || (frameHeight < 1)
				|| (image.getWidth() % frameWidth != 0)
				|| (image.getHeight() % frameHeight != 0)) {
			throw new IllegalArgumentException();
		}

		// init frame data
		initFrames(image, frameWidth, frameHeight,true);

		initCollisionRect();

	}

	public Sprite(Sprite s) {
		// The ternaries keep super from dereferencing a null s, so execution reaches the explicit
		// NullPointerException below.
		super(s == null ? 0 : s.getWidth(), s == null ? 0 : s.getHeight());

		// validate parameters
		if (s == null) {
			throw new NullPointerException();
		}

		this.nFrames = s.nFrames;
		this.nXFrames = s.nXFrames;
		this.nYFrames = s.nYFrames;
		this.nSameDirFrames = s.nSameDirFrames;
		this.curDir = s.curDir;
		this.visible = s.visible;
		this.collisionX = s.collisionX;
		this.collisionY = s.collisionY;
		this.collsionWidth = s.collsionWidth;
		this.collsionHeight = s.collsionHeight;
		this.frameWidth = s.frameWidth;
		this.frameHeight = s.frameHeight;
		this.x = s.x;
		this.y = s.y;
		this.HP = s.HP;
		this.speed = s.speed;
		this.srcBit = Bitmap.createBitmap(s.srcBit);
		// New coordinate arrays are allocated, so this sprite does not share frame tables with s.
		this.frameCoordsX = new int[nFrames];
		this.frameCoordsY = new int[nFrames];
		System.arraycopy(s.frameCoordsX, 0, this.frameCoordsX, 0, nFrames);
		System.arraycopy(s.frameCoordsY, 0, this.frameCoordsY, 0, nFrames);

		// setFrameSequence copies s's sequence into a new array and sets sequenceIdx back to 0, so
		// the copy starts at the first position whatever frame s was showing.
		setFrameSequence(s.frameSequences);

		// 初始化渲染Paint
		this.pnt = new Paint();

	}

	/**
	 * 按当前方向旋转当前帧，并绘制到精灵所在位置
	 * 
	 * @param c
	 *            the Canvas onto which this Sprite will paint
	 * 
	 * @throws NullPointerException
	 *             if <code>c</code> is null
	 */
	@Override
	public void paint(Canvas c) {
		if (c == null) {
			throw new NullPointerException();
		}

		if (visible) {

			Matrix m = new Matrix();

			m.reset();

			// 设置好图片的旋转方向
			switch (curDir) {
			case TRANS_ROT90:
				m.setRotate(90);
				break;
			case TRANS_ROT180:
				m.setRotate(180);
				break;
			case TRANS_ROT270:
				m.setRotate(270);
				break;
			case TRANS_NONE:
				break;
			}

			Rect src = new Rect(0, 0, frameWidth, frameHeight);
			Rect dst = new Rect(x, y, frameWidth + x, frameHeight + y);

			// Cuts the current frame out of srcBit at its stored coordinates and applies the
			// rotation. Each paint call creates a new bitmap, which src and dst then place at the
			// sprite's x, y.
			Bitmap map = Bitmap.createBitmap(srcBit,
					frameCoordsX[frameSequences[sequenceIdx]],
					frameCoordsY[frameSequences[sequenceIdx]], frameWidth,
					frameHeight, m, true);

			c.drawBitmap(map, src, dst, pnt);

		}
	}

	/**
	 * 使用传进来的源地图bitmap，参照帧宽帧高，生成精灵的各帧图像信息
	 * */
	private void initFrames(Bitmap image, int frameWidth, int frameHeight,
			boolean resetSequenceIdx) {
		// Example: a 96x64 image with 32x32 frames gives nXFrames 3, nYFrames 2 and nFrames 6.
		int width = image.getWidth();
		int height = image.getHeight();
		// 计算水平和垂直的帧数
		nXFrames = width / frameWidth;
		nYFrames = height / frameHeight;

		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		srcBit = image;

		// 生成帧的数量并初始化
		this.nFrames = nXFrames * nYFrames;
		frameCoordsX = new int[nFrames];
		frameCoordsY = new int[nFrames];

		// Only the constructors call this method, and both pass true; the flag keeps the current
		// position otherwise.
		if (resetSequenceIdx) {
			sequenceIdx = 0;
		}

		// A caller-defined sequence is kept as it is instead of being replaced by the default
		// 0..nFrames-1.
		if (!userSequenceDefined) {
			frameSequences = new int[nFrames];
		}

		// 默认是放帧的序列，如0，1，2等
		int curFrame = 0;

		// Frames are numbered row by row. In the 96x64 example, frame 4 starts at (32, 32).
		for (int yy = 0; yy < height; yy += frameHeight) {
			for (int xx = 0; xx < width; xx += frameWidth) {
				frameCoordsX[curFrame] = xx;
				frameCoordsY[curFrame] = yy;

				if (!userSequenceDefined) {
					frameSequences[curFrame] = curFrame;
				}

				curFrame++;
			}
		}
	}

	/**
	 * The defined sequence of frames to be used for this Sprite. If
	 * <code>sequence</code> is <code>null</code>, this Sprite's frame sequence
	 * is reset to the default sequence 0, 1, ..., nFrames - 1.
	 * <p>
	 * If <code>sequence</code> is not <code>null</code>, the entries of
	 * <code>sequence</code> are copied from the given array to an internal
	 * array that is unaffected by subsequent operations on the input array.
	 * In both cases the frame index is reset to zero.
	 * <p>
	 * 
	 * 例如：sprite中原始有12帧图像，定义一套帧动画为0到11，先调用setFrameSequence(new
	 * int[]{3,4,5}),表示之后的帧动画中只有3,4,5图像帧，然后调用setFrame(1),指定显示的图像为3,4,5 中下标为1的，即4，依此类推。
	 * 
	 * @param sequence
	 *            the new frame sequence
	 * 
	 * @throws IllegalArgumentException
	 *             if the length of the frame sequence is zero
	 * @throws ArrayIndexOutOfBoundsException
	 *             if any frame index is negative or is greater than or equal to
	 *             the number of frames
	 * @see #setFrame
	 */
	public void setFrameSequence(int[] sequence) {
		if (sequence == null) {
			sequenceIdx = 0;
			userSequenceDefined = false;

			// make it a default sequence
			frameSequences = new int[nFrames];

			for (int i = 0; i < nFrames; i++) {
				frameSequences[i] = i;
			}

			return;
		}

		// Every entry is range-checked before anything is assigned, so a rejected sequence leaves
		// the previous one and sequenceIdx untouched.
		if (sequence.length < 1) {
			throw new IllegalArgumentException();
		}

		for (int i = 0; i < sequence.length; i++) {
			if ((sequence[i] < 0) || (sequence[i] >= nFrames)) {
				throw new ArrayIndexOutOfBoundsException();
			}

		}

		userSequenceDefined = true;
		frameSequences = new int[sequence.length];

		System.arraycopy(sequence, 0, frameSequences, 0, sequence.length);

		sequenceIdx = 0;
	}

	/**
	 * 更换到下一帧
	 * 
	 * */
	public void nextFrame() {
		// Wraps at the end of the sequence. With a 3-entry sequence, position 2 goes back to 0.
		sequenceIdx = (sequenceIdx + 1) % frameSequences.length;
	}
	
	public boolean frameEnd(){
		// True while the last position is shown, which is the tick just before nextFrame wraps to
		// 0.
		if(sequenceIdx == (frameSequences.length - 1)){
			return true;
		}
		return false;
	}

	public void setFrame(int sequenceIndex) {
		// The argument is a position in frameSequences, not a frame number. With sequence {3,4,5},
		// setFrame(1) shows frame 4.
		if ((sequenceIndex < 0) || (sequenceIndex >= frameSequences.length)) {
			throw new IllegalArgumentException();
		}

		sequenceIdx = sequenceIndex;
	}

	public int getFrame() {
		return sequenceIdx;
	}
	
	public void setDir(int dir){
		// nDirs is 4, matching the TRANS constants 0 to 3.
		if ((dir < 0) || (dir >= nDirs)) {
			throw new IllegalArgumentException();
		}

		this.curDir = dir;
	}

	public int getDir() {
		return this.curDir;
	}

	/**
	 * 初始化碰撞矩形区
	 * */
	private void initCollisionRect() {
		// By default the collision box covers the whole layer at offset 0,0.
		collisionX = 0;
		collisionY = 0;
		collsionWidth = width;
		collsionHeight = height;
	}

	/**
	 * 设置精灵的碰撞矩形
	 * */
	public void setCollisionRect(int x, int y, int width, int height) {
		// Only the offsets are checked; width and height are stored as given.
		if (x < 0 || y < 0) {
			throw new IllegalArgumentException();
		}
		collisionX = x;
		collisionY = y;
		collsionWidth = width;
		collsionHeight = height;
	}

	private boolean intersetRect(int aLeft, int aTop, int aRight, int aBottom,
			int bLeft, int bTop, int bRight, int bBottom) {

		// The comparisons are strict, so boxes that only share an edge do not intersect. For
		// example, a box ending at 32 and one starting at 32 give false.
		if (bLeft < aRight && aLeft < bRight && bTop < aBottom && aTop < bBottom) {
			return true;
		}
		return false;
	}

	/**
	 * 当前精灵是否和传入的精灵相交碰撞
	 * */
	public boolean collidesWith(Sprite s, boolean pixelLevel)

	{
		// Starting at true means that a box overlap without pixelLevel counts as a hit.
		boolean isCollision = true;

		// 如果s是隐藏的，那么肯定不碰撞
		if (s.visible == false) {
			return false;
		}

		/** 自身精灵相关属性 */
		// 碰撞矩形左上点偏移
		int aLeft = x + collisionX;
		int aTop = y + collisionY;

		// 碰撞矩形右下点偏移
		int aRight = aLeft + collsionWidth;
		int aBottom = aTop + collsionHeight;

		/** S精灵相关属性 */

		int bx = s.x;
		int by = s.y;

		// 碰撞矩形左上点偏移
		int bLeft = bx + s.collisionX;
		int bTop = by + s.collisionY;

		// 碰撞矩形右下点偏移
		int bRight = bLeft + s.collsionWidth;
		int bBottom = bTop + s.collsionHeight;

		// 先进行矩形相交判断
		if (intersetRect(aLeft, aTop, aRight, aBottom, bLeft, bTop, bRight,
				bBottom)) {
			// 以下代码用于获取矩形交汇区域(Area of Intersection)
			int iLeft = aLeft < bLeft ? bLeft : aLeft;
			int iTop = aTop < bTop ? bTop : aTop;
			int iRight = aRight < bRight ? aRight : bRight;
			int iBottom = aBottom < bBottom ? aBottom : bBottom;

			// 若为像素级碰撞检测的，那么，就根据各自的坦克方向来检查
			if (pixelLevel) {

				// 相交区域不在自身前进方向的前端时，不算碰撞
				if ((curDir == Sprite.TRANS_NONE && iTop > aTop)) {
					return false;
				} else if (((curDir == Sprite.TRANS_ROT90) && iLeft <= aLeft)) {

					return false;
				} else if ((curDir == Sprite.TRANS_ROT180) && iTop <= aTop) {

					return false;
				} else if ((curDir == Sprite.TRANS_ROT270) && iLeft > aLeft) {

					return false;
				}

				// 采用i(intersect)为前缀的，是相交矩形区域的左上角和右下角
				isCollision = doPixelCollision2(this, s, curDir, s.curDir, x, y,
						bx, by, iLeft, iTop, iRight, iBottom);
			}
		} else {
			// 线框都不相交，那肯定不碰撞了
			isCollision = false;
		}

		return isCollision;
	}

	/**
	 * Direction 0 moves up because screen y grows downward. Example: speed 3 facing TRANS_ROT270
	 * calls offset(-3, 0).
	 */
	public void move() {
		int offX = 0, offY = 0;

		switch (curDir) {
		case Sprite.TRANS_NONE:
			offY = -speed;
			break;
		case Sprite.TRANS_ROT180:
			offY = speed;
			break;
		case Sprite.TRANS_ROT270:
			offX = -speed;
			break;
		case Sprite.TRANS_ROT90:
			offX = speed;
			break;
		default:
			break;
		}

		offset(offX, offY);
	}

	/**
	 * Set by initFrames as nXFrames * nYFrames, and used to validate frame sequences.
	 */
	protected int nFrames;

	public int GetFrameCount() {
		return nFrames;
	}

	public boolean collidesBorder() {
		// The sprite counts as inside while x stays within 0..GAME_WIDTH-width. An x of exactly
		// GAME_WIDTH-width is still in bounds.
		if ((x < 0) || (x > (SceneMain.GAME_WIDTH - width))) {
			return true;
		} else if ((y < 0) || (y > (SceneMain.GAME_HEIGHT - height))) {
			return true;
		}
		return false;
	}

	/**
	 * A map location given as a cell index plus a block index inside that cell.
	 */
	public class CellPostion {
		int cellRow;
		int cellCol;
		int brokenRow;
		int brokenCol;
	}

	public void getCellPostion(int x, int y, CellPostion pos) {
		// Each cell is split into BROKEN_NUM_X by BROKEN_NUM_Y blocks. With a 32-wide cell split
		// into 4 blocks, x = 70 gives cellCol 2 and brokenCol 6 / 8 = 0.
		pos.cellCol = x / SceneMain.CELL_WIDTH;
		pos.brokenCol = (x % SceneMain.CELL_WIDTH)
				/ (SceneMain.CELL_WIDTH / SceneMain.BROKEN_NUM_X);
		pos.cellRow = y / SceneMain.CELL_HEIGHT;
		pos.brokenRow = (y % SceneMain.CELL_HEIGHT)
				/ (SceneMain.CELL_HEIGHT / SceneMain.BROKEN_NUM_Y);
	}

	public boolean getNextCellPostion(CellPostion pos, CellPostion nextPos) {
		boolean ret = true;

		nextPos.cellRow = pos.cellRow;
		nextPos.brokenRow = pos.brokenRow;
		nextPos.cellCol = pos.cellCol;
		nextPos.brokenCol = pos.brokenCol;

		// Even directions step one block along the column and carry into the next cell; odd
		// directions step along the row. The method returns false once the carry passes the map's
		// last column or row.
		switch (curDir % 2) {
		case 0:
			nextPos.brokenCol++;
			// 检查这个可能已经超出了cell，只好返回下个cell
			if (nextPos.brokenCol >= SceneMain.BROKEN_NUM_X) {
				nextPos.cellCol++;
				nextPos.brokenCol = 0;
				if (nextPos.cellCol >= SceneMain.map.getColumns()) {
					ret = false;
				}
			}

			break;
		case 1:
			nextPos.brokenRow++;
			// 检查这个可能已经超出了cell，只好返回下个cell
			if (nextPos.brokenRow >= SceneMain.BROKEN_NUM_Y) {
				nextPos.cellRow++;
				nextPos.brokenRow = 0;
				if (nextPos.cellRow >= SceneMain.map.getRows()) {
					ret = false;
				}
			}
			break;
		default:
			break;
		}

		return ret;
	}

	public boolean getPrevCellPostion(CellPostion pos, CellPostion prevPos) {
		boolean ret = true;

		prevPos.cellRow = pos.cellRow;
		prevPos.brokenRow = pos.brokenRow;
		prevPos.cellCol = pos.cellCol;
		prevPos.brokenCol = pos.brokenCol;

		switch (curDir % 2) {
		case 0:

			// The mirror of getNextCellPostion. Borrowing from the previous cell lands on its last
			// block, and the method returns false when the cell index drops below 0.
			prevPos.brokenCol--;
			// 检查这个可能已经超出了cell，只好返回上个cell
			if (prevPos.brokenCol < 0) {
				prevPos.cellCol--;
				prevPos.brokenCol = SceneMain.BROKEN_NUM_X - 1;
				if (prevPos.cellCol < 0) {
					Log.v("test", "prevPos.cellCol" + prevPos.cellCol + ",prevPos.brokenCol" + prevPos.brokenCol);
					ret = false;
				}
			}

			break;
		case 1:
			prevPos.brokenRow--;
			// 检查这个可能已经超出了cell，只好返回上个cell
			if (prevPos.brokenRow < 0) {
				prevPos.cellRow--;
				prevPos.brokenRow = SceneMain.BROKEN_NUM_Y - 1;
				if (prevPos.cellRow < 0) {
					Log.v("test", "prevPos.cellRow" + prevPos.cellRow + ",prevPos.brokenRow" + prevPos.brokenRow);
					ret = false;
				}
			}
			break;
		default:
			break;
		}

		return ret;
	}

	// 检查该逻辑位置的碰撞检测
	// 入参 revize 是否在碰撞的时候还原位置
	// 返回结果表示是否碰撞

	public boolean CheckCellCollistion(boolean revize, boolean isTank) {
		CellPostion startPos = new CellPostion();
		CellPostion endPos = new CellPostion();
		CellPostion tempPos = new CellPostion();
		Cell cell;
		// Local copies of x and y are used while scanning. The fields change only when a hit is
		// corrected below.
		int x = this.x;
		int y = this.y;
		boolean collistion = false;
		int brokenW = SceneMain.CELL_WIDTH / SceneMain.BROKEN_NUM_X;
		int brokenH = SceneMain.CELL_HEIGHT / SceneMain.BROKEN_NUM_Y;

		// Even directions (up, down) scan the leading horizontal edge, and odd directions (left,
		// right) scan the leading vertical edge.
		switch (curDir % 2) {
		case 0: {
			boolean canAdjust = false;
			if (curDir == Sprite.TRANS_NONE) {
				// Facing up, the scan runs from the top-left corner to the top-right corner.
				// Facing down, it uses the bottom row of pixels, y + height - 1.
				getCellPostion(x, y, startPos);
				getCellPostion(x + width - 1, y, endPos);
				if (isTank && (startPos.brokenRow % 2) == 1) {
					canAdjust = true;
				}

			} else {
				getCellPostion(x, y + height - 1, startPos);
				getCellPostion(x + width - 1, y + height - 1, endPos);
				if (isTank && (startPos.brokenRow % 2) == 0) {
					canAdjust = true;
				}

			}

			tempPos.cellCol = startPos.cellCol;
			tempPos.brokenCol = startPos.brokenCol;
			tempPos.cellRow = startPos.cellRow;
			tempPos.brokenRow = startPos.brokenRow;
			// 从左到右的顺序检查碰撞 碎块的 位置
			while ((tempPos.cellCol * SceneMain.BROKEN_NUM_X + tempPos.brokenCol) <= (endPos.cellCol
					* SceneMain.BROKEN_NUM_X + endPos.brokenCol)) {
				cell = getCellImpl(tempPos.cellCol, tempPos.cellRow);
				// A passable cell is skipped whole by jumping to block 0 of the next cell. For a
				// tank, this also records whether the cell is the snow tile.
				if (cell.canPass(isTank)) {
					tempPos.cellCol++;
					tempPos.brokenCol = 0;
					if (isTank) {
						((Tank) this).inIce = (cell.getTileId() == SceneMain.TILE_SNOW);
					}
				} else if (!cell.getBroked(tempPos.brokenCol,
						tempPos.brokenRow)
						|| (canAdjust && curDir == Sprite.TRANS_NONE
								&& (!cell.getBroked(tempPos.brokenCol,
										tempPos.brokenRow - 1)))
						|| (canAdjust && curDir == Sprite.TRANS_ROT180
								&& (!cell.getBroked(tempPos.brokenCol,
										tempPos.brokenRow + 1)))) {
					collistion = true;
					break;
				} else {

					tempPos.brokenCol++;
					// 检查这个可能已经超出了cell，只好返回下个cell
					if (tempPos.brokenCol >= SceneMain.BROKEN_NUM_X) {
						tempPos.cellCol++;
						tempPos.brokenCol = 0;

					}

				}
			}

			// The correction uses the cell at the scan's start, which lies in the same block row
			// as any hit on this edge.
			cell = getCellImpl(startPos.cellCol, startPos.cellRow);
			// 需要校正坦克位置,且真的碰撞了
			if (revize && collistion) {

				// Facing up, y moves to the bottom of the start block. Example: a cell at y 64
				// with 8-pixel blocks and brokenRow 1 gives y = 80. Facing down, y is set so the
				// sprite's bottom meets the top of that block.
				if (curDir == Sprite.TRANS_NONE) {
					// 向上碰撞,调整y为底部碰撞位置
					y = cell.getY() + (startPos.brokenRow + 1) * brokenH;
					
				} else {
					// 向下 碰撞
					y = cell.getY() + startPos.brokenRow * brokenH - height;
				}
				this.y = y;
			}
			break;
		}
		case 1: {
			boolean canAdjust = false;
			// Facing left, the scan uses the left column x from top to bottom. Facing right, it
			// uses the right column x + width - 1.
			if (curDir == Sprite.TRANS_ROT270) {
				getCellPostion(x, y, startPos);
				getCellPostion(x, y + height - 1, endPos);
				if (isTank && (startPos.brokenCol % 2) == 1) {
					canAdjust = true;
				}
			} else {
				getCellPostion(x + width - 1, y, startPos);
				getCellPostion(x + width - 1, y + height - 1, endPos);
				if (isTank && (startPos.brokenCol % 2) == 0) {
					canAdjust = true;
				}
			}

			tempPos.cellCol = startPos.cellCol;
			tempPos.brokenCol = startPos.brokenCol;
			tempPos.cellRow = startPos.cellRow;
			tempPos.brokenRow = startPos.brokenRow;
			// 从上到下的顺序检查碰撞 碎块的 位置
			while (((tempPos.cellRow * SceneMain.BROKEN_NUM_Y) + tempPos.brokenRow) <= ((endPos.cellRow
					* SceneMain.BROKEN_NUM_Y) + endPos.brokenRow)) {
				cell = getCellImpl(tempPos.cellCol, tempPos.cellRow);
				if (cell.canPass(isTank)) {
					tempPos.cellRow++;
					tempPos.brokenRow = 0;
					if (isTank) {
						((Tank) this).inIce = (cell.getTileId() == SceneMain.TILE_SNOW);
					}
				} else if (!cell.getBroked(tempPos.brokenCol,
						tempPos.brokenRow)
						|| (canAdjust && curDir == Sprite.TRANS_ROT270
								&& (!cell.getBroked(tempPos.brokenCol - 1,
										tempPos.brokenRow)))
						|| (canAdjust && curDir == Sprite.TRANS_ROT90
								&& (!cell.getBroked(tempPos.brokenCol + 1,
										tempPos.brokenRow)))) {
					collistion = true;
					break;
				} else {

					tempPos.brokenRow++;
					// 检查这个可能已经超出了cell，只好返回下个cell
					if (tempPos.brokenRow >= SceneMain.BROKEN_NUM_Y) {
						tempPos.cellRow++;
						tempPos.brokenRow = 0;

					}
				}

			}

			cell = getCellImpl(startPos.cellCol, startPos.cellRow);
			// 需要校正坦克位置,且真的碰撞了
			if (revize && collistion) {

				// Facing left, x moves to the right side of the start block. Facing right, x is
				// set so the sprite's right side meets that block's left side.
				if (curDir == Sprite.TRANS_ROT270) {
					// 向左碰撞
					x = cell.getX() + (startPos.brokenCol + 1) * brokenW;
					
				} else {
					// 向右碰撞
					x = cell.getX() + startPos.brokenCol * brokenW - width;
				}
				this.x = x;
			}
			break;
		}
		default:
			break;
		}

		return collistion;

	}
	
	
	@Override
	public void tick() {
		// Every tick advances the animation by exactly one sequence position.
		this.nextFrame();
	}
	
	private Cell getCellImpl(int col, int row) {
		// Rejects positions outside the map's columns and rows before asking SceneMain.map for the
		// cell.
		if ((col < 0) || (col >= SceneMain.map.getColumns())
				|| (row < 0) || (row >= SceneMain.map.getRows())) {
			throw new IndexOutOfBoundsException();
		}

		return SceneMain.map.getCell(col, row);
	}

	
	/**
	 * Each entry is a frame number into frameCoordsX/Y, so its values must stay below nFrames.
	 */
	int[] frameSequences;

	private int getImageOffY() {
		// Gives the source-image coordinate of the frame that is currently shown.
		return frameCoordsY[frameSequences[sequenceIdx]];
	}

	private int getImageOffX() {
		return frameCoordsX[frameSequences[sequenceIdx]];
	}

	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT90 = 1;
	public static final int TRANS_ROT180 = 2;
	public static final int TRANS_ROT270 = 3;
	
	// 当前精灵方向
	int curDir = 0;

	// 碰撞矩形的X坐标，Y坐标，  宽度和高度
	int collisionX, collisionY, collsionWidth, collsionHeight;
	// 帧序列的宽和高
	int frameWidth, frameHeight;
	int nXFrames, nYFrames;

	// 每个方形帧有几个同向帧组成
	int nSameDirFrames = 1;
	static int nDirs = 4;

	Bitmap srcBit;
	// 分别表示图片中各帧的x和y坐标
	int[] frameCoordsX;
	int[] frameCoordsY;

	private int sequenceIdx = 0;

	private Paint pnt;
	/**
	 * While true, initFrames keeps frameSequences instead of rebuilding the default sequence.
	 */
	private boolean userSequenceDefined = false;
	public int HP;
	public int speed;
	static boolean useTrans = true;

	/**
	 * Selects the alpha byte of an ARGB pixel; a pixel is solid when that byte is nonzero.
	 */
	private static final int ALPHA_BITMASK = 0xFF << 24;

	private boolean doPixelCollision2(Sprite sa, Sprite sb, int dirA,
			int dirB, int ax, int ay, int bx, int by, int iLeft, int iTop,
			int iRight, int iBottom) {

		// Each buffer holds one unrotated frame of layer size, read from the current frame's
		// position in the source image.
		int maLen = sa.width * sa.height;
		int mbLen = sb.width * sb.height;

		// 这两个数组用来存放两个精灵当前帧的像素，作为碰撞检查的mask
		int ma[] = new int[maLen];
		int mb[] = new int[mbLen];

		int imgoffx1 = sa.getImageOffX();
		int imgoffy1 = sa.getImageOffY();

		int imgoffx2 = sb.getImageOffX();
		int imgoffy2 = sb.getImageOffY();

		getPixels(sa.srcBit, ma, 0, sa.width, imgoffx1, imgoffy1, sa.width,
				sa.height);

		getPixels(sb.srcBit, mb, 0, sb.width, imgoffx2, imgoffy2, sb.width,
				sb.height);

		// 进行黑白掩码的碰撞检查
		for (int y = iTop; y < iBottom; y++) {
			for (int x = iLeft; x < iRight; x++) {
				int ax0, ay0;
				int bx0, by0;
				// 请注意，此处的运算使用的是相交矩形修正后的 左上角点
				// 按各自的方向，把相交矩形内的每个点换算回未旋转帧中的像素位置再比较

				if (dirA == Sprite.TRANS_NONE) {
					ax0 = (x - ax);
					ay0 = (y - ay);
				} else if (dirA == Sprite.TRANS_ROT90) {
					ax0 = (y - ay);
					ay0 = sa.height - 1 - (x - ax);
				} else if (dirA == Sprite.TRANS_ROT180) {
					ax0 = sa.width - 1 - (x - ax);
					ay0 = sa.height - 1 - (y - ay);
				} else {
					ax0 = sa.width - 1 - (y - ay);
					ay0 = (x - ax);
				}

				int indexa = ax0 + ay0 * sa.width;

				if (dirB == Sprite.TRANS_NONE) {
					bx0 = (x - bx);
					by0 = (y - by);
				} else if (dirB == Sprite.TRANS_ROT90) {
					bx0 = (y - by);
					by0 = sb.height - 1 - (x - bx);
				} else if (dirB == Sprite.TRANS_ROT180) {
					bx0 = sb.width - 1 - (x - bx);
					by0 = sb.height - 1 - (y - by);
				} else {
					bx0 = sb.width - 1 - (y - by);
					by0 = (x - bx);
				}

				int indexb = bx0 + by0 * sb.width;
				if (indexa >= maLen || indexb >= mbLen || indexa < 0
						|| indexb < 0) {
					throw new OutOfMemoryError();
				}

				// Returns at the first point where both frames have a solid pixel.
				if (((ma[indexa] & ALPHA_BITMASK) != 0)
						&& ((mb[indexb] & ALPHA_BITMASK) != 0)) {
					return true;
				}
			}
		}
		return false;
	}

	private void getPixels(Bitmap bitmap, int[] ma, int offset, int nPixels,
			int left, int top, int width, int height) {
		if (left + width > 72 || top + height > 360 || left < 0 || top < 0) {
			throw new OutOfMemoryError();

		}

		// Copies a width by height block starting at left, top into ma, with nPixels as the row
		// stride.
		bitmap.getPixels(ma, offset, nPixels, left, top, width, height);

	}
}
