/*
 * Models a tank sprite that faces four directions, fires from a fixed pool of bullets, animates
 * its tracks while moving, and pushes itself back out of borders and other sprites. setBullets
 * must run before setMaxBulletNum and fireBullet, and setMoveFrame must run before move, because
 * those methods read the arrays it fills. Each collision correction adds to collidesCount. After a
 * turn, XYTurn snaps the coordinate across the new travel axis onto a half-cell grid.
 */
package newWind.tank.common;

import android.graphics.Bitmap;

public class Tank extends Sprite {
	public boolean inIce = false;
	protected Bore bore;
	protected int boreStartX;
	protected int boreStartY;
	protected boolean collidesWhenBore;
	/**
	 * Two frame sequences of equal length; move swaps between them on each step so the tracks
	 * appear to roll.
	 */
	protected int[] moveFrameSeqs0;
	protected int[] moveFrameSeqs1;
	protected boolean inMoveFrameSeqs0 = true;
	protected boolean isNPC;
	protected Bullet[] bullets;
	protected int maxBulletNum = 1;
	protected int collidesCount = 0 ;
	int bulletSpeed;
	/**
	 * for :构造函数
	 *
	 * @param image 图片资源
	 * @param w 宽度
	 * @param h 高度
	 */
	public Tank(Bitmap image, int w, int h) {
		super(image, w, h);
	}

	/**
	 * Copies only the sprite state and bulletSpeed; bullets, frame sequences, maxBulletNum and the
	 * NPC flag keep the new object's defaults.
	 */
	public Tank(Tank src) {
		super(src);
		this.bulletSpeed = src.bulletSpeed;
	}

	/**
	 * <p>Title: IsNPC </p>
	 * <p>Description:获取类型 </p>
	 *
	 * @return true 电脑；false 玩家
	 */
	public final boolean IsNPC() {
		return isNPC;
	}

	public final void SetNPC(boolean isNPC) {
		this.isNPC = isNPC;
	}
	
	/**
	 * for :set bullets
	 *
	 * @param bb
	 */
	public void setBullets(Bullet[] bb) {
		// The array is copied, so later changes to the caller's array do not alter the pool, but
		// the Bullet objects are shared and each one is bound to this tank through master.
		if (bb == null || bb.length == 0)
			throw new IllegalArgumentException();
		bullets = new Bullet[bb.length];
		System.arraycopy(bb, 0, bullets, 0, bb.length);
		for (int i = 0; i < bb.length; i++) {
			bb[i].master = this;
		}
	}

	public void setMaxBulletNum(int num) {
		// Limits how many pool slots fireBullet scans; a value above the pool size is refused, so
		// a pool of 3 accepts at most 3.
		if (bullets == null || num > bullets.length) {
			throw new IllegalArgumentException();
		}
		maxBulletNum = num;
	}

	/**
	 * for :fire a bullet
	 *
	 * @return 管理是否发射子弹成功的布尔值
	 */
	public boolean fireBullet() {
		if (!visible)
			return false;
		// Only the first maxBulletNum slots are tried, so with the default of 1 a second shot
		// fails until the first bullet turns invisible.
		for (int i = 0; i < maxBulletNum; i++) {
			if (!bullets[i].isVisible()) {
				bullets[i].setVisible(true);
				int x = 0;
				int y = 0;
				// 方向：0 上，1 右，2 下，3 左
				switch (getDir()) {
					case 0:
						y = this.y - bullets[i].getHeight();
						bullets[i].setPosition(x, y);
						bullets[i].AlignXCenterWith(this);
						break;
					case 2:
						y = this.y + height;
						bullets[i].setPosition(x, y);
						bullets[i].AlignXCenterWith(this);
						break;
					case 3:
						x = this.x - bullets[i].getWidth();
						bullets[i].setPosition(x, y);
						bullets[i].AlignYCenterWith(this);
						break;
					case 1:
						x = this.x + width;
						bullets[i].setPosition(x, y);
						bullets[i].AlignYCenterWith(this);
						break;
				}
				// Direction and speed are copied at firing time, so a later change to bulletSpeed
				// affects only new shots.
				bullets[i].setDir(getDir());
				bullets[i].speed = bulletSpeed;
				return true;
			}
		}
		return false;
	}

    /**
     * for :坦克移动
     *
     */
    @Override
    public void move() {
        super.move();
        // change tank's appearance
        int f = getFrame();
        if (inMoveFrameSeqs0) {
            inMoveFrameSeqs0 = false;
            setFrameSequence(moveFrameSeqs1);
        } else {
            inMoveFrameSeqs0 = true;
            setFrameSequence(moveFrameSeqs0);
        }
        setFrame(f);
    }

	public void setMoveFrame(int[] frames0, int[] frames1) {
		if (frames0.length != frames1.length)
			throw new IllegalArgumentException();
		moveFrameSeqs0 = new int[frames0.length];
		moveFrameSeqs1 = new int[frames1.length];
		System.arraycopy(frames0, 0, moveFrameSeqs0, 0, frames0.length);
		System.arraycopy(frames1, 0, moveFrameSeqs1, 0, frames1.length);
		inMoveFrameSeqs0 = true;
		setFrameSequence(moveFrameSeqs0);
	}
	/**
	 * for :当碰撞到游戏边缘时，修改坐标
	 */
	public void revizeWithBorder() {
		// Sets the leading edge flush with the game area edge in the travel direction; for
		// example, moving right puts x at GAME_WIDTH - width.
		switch (curDir) {
			case 0:
				y = 0;
				break;
			case 1:
				x = SceneMain.GAME_WIDTH - width;
				break;
			case 2:
				y = SceneMain.GAME_HEIGHT - height;
				break;
			case 3:
				x = 0;
				break;
		}
		collidesCount++;
	}

	/**
	 * for :当碰撞到其他精灵时，修改坐标
	 *
	 * @param sprite
	 */
	public void revizeWithSprite(Sprite sprite) {
		// Corrects only when the other sprite lies ahead in the travel direction, then places this
		// tank flush against it; a sprite behind is ignored and not counted.
		switch (curDir) {
			case 0:
				if (sprite.y < y) {
					y = sprite.y + sprite.height;
					collidesCount++;
				}
				break;
			case 1:
				if (sprite.x > x) {
					x = sprite.x - width;
					collidesCount++;
				}
				break;
			case 2:
				if (sprite.y > y) {
					y = sprite.y - height;
					collidesCount++;
				}
				break;
			case 3:
				if (sprite.x < x) {
					x = sprite.x + sprite.width;
					collidesCount++;
				}
				break;
		}
	}
	//针对x,y277，320，321，278等转身后的坐标
	public void XYTurn(int oldDir) {
		int pos;
		// After a turn from vertical travel, y is snapped to the nearest multiple of half a cell
		// height, with ties rounding down. For example, with a unit of 16, y 277 gives pos 17 and
		// distances 5 and 11, so y becomes 272.
		if (oldDir == 0 || oldDir == 2) {
		    int unit = SceneMain.CELL_HEIGHT / 2;								//y坐标
            if (y % unit != 0) {//避免277,278类似的坐标。
				pos = y / unit;
                if (y - pos * unit <= (pos + 1) * unit - y) {
					this.setPosition(x, pos * unit);
				} else {
					this.setPosition(x, (pos + 1) * unit);
				}
			}
		} else {
            // Applies the same rounding to x, using half a cell width, after a turn from
            // horizontal travel.
            int unit = SceneMain.CELL_WIDTH / 2;
            if (x % unit != 0) {
				pos = x / unit;
                if (x - pos * unit <= (pos + 1) * unit - x) {
					this.setPosition(pos * unit, y);
				} else {
					this.setPosition((pos + 1) * unit, y);
				}
			}
		}
	}
}
