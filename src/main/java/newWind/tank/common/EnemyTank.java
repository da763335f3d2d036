/*
 * Runs each enemy tank on its own thread, which wakes about every 16 ms to animate, move, resolve
 * collisions, pick a new direction at random and sometimes fire. Stats and frame sequences come
 * from type % 4; types 4 and above use flashing frames and drop an item. Shared game state in
 * SceneMain is read directly: the clock item freezes movement and firing, the enemy array and
 * player are checked for overlaps, and the pause flag parks the thread on GameView.mainThread
 * until notified. start must be called to begin the loop and stop ends it.
 */
package newWind.tank.common;

import android.graphics.Bitmap;

import newWind.tank.game.GameView;
import newWind.tank.game.R;

/**
 * 
 * @description: 敌方坦克
 * @type: EnemyTank
 */
public class EnemyTank extends Tank implements Runnable {
	/**
	 * Each value is compared with a fresh random float in 0..1 on every loop pass, so 0.055 fires
	 * on about 5.5% of passes.
	 */
	static float PROBAB_FIREBULLET = 0.055f; // 小于这个值 发射子弹
	static float PROBAB_TURN = 0.018f;       // 小于这个值  转向
	static float PROBAB_XYTURN = 0.05f;      // 小于这个值 垂直方向转向
	static int MAX_COLLISION_COUNT = 5;      // 碰撞次数达到这个值 强制转向
	private Thread enematedThread = null;    // 线程
	private volatile boolean run;		         // 线程运行标志
	private long begin;                      // 本帧开始时间
	private long end;                        // 本帧结束时间
	/**
	 * Flipped on each pass for normal tanks, so they move only on every other pass; isTwoSpeed
	 * tanks move on every pass.
	 */
	private boolean isMoveTime = false;      // 是否有权行动           
	private int type;                        // 坦克类型   0-3 分别代表坦克的四种基本型号,,,
	private int score;                       // 坦克分数
	private boolean isTwoSpeed;              // 是否有两倍速行动的特权
	public EnemyTank(Bitmap image, int frameWidth, int frameHeight, int type) {
		super(image, frameWidth, frameHeight);
		this.type = type;
		// Types 4 to 7 get the same stats as types 0 to 3; only the frames and item drops differ.
		switch (type % 4) { // 坦克属性由其类型决定
		case 0:
			HP = 1;
			score = 100;
			speed = SceneMain.TANK_STAND_SPEED;
			bulletSpeed = SceneMain.BULLET_STAND_SPEED;
			isTwoSpeed = false;
			break;
		case 1:
			HP = 1;
			score = 200;
			isTwoSpeed = true;
			speed = SceneMain.TANK_STAND_SPEED;
			bulletSpeed = SceneMain.BULLET_STAND_SPEED;
			break;
		case 2:
			HP = 1;
			score = 300;
			speed = SceneMain.TANK_STAND_SPEED;
			bulletSpeed = SceneMain.BULLET_STAND_SPEED * 2;
			isTwoSpeed = false;
			break;
		case 3:
			HP = 4;
			score = 400;
			speed = SceneMain.TANK_STAND_SPEED;
			bulletSpeed = SceneMain.BULLET_STAND_SPEED;
			isTwoSpeed = false;
			break;
		}
	}
	/**
	 * Types below 4 use single frames; types 4 and above repeat each of two frames twice so the
	 * tank flashes. For type % 4 == 3 the frames follow HP, so getHit must call this after each
	 * loss of HP.
	 */
	public void setEnemySeqs() {
		int[] frame0, frame1;
		
		if (type % 4 == 0) {
			if (type < 4) {
				frame0 = new int[]{0};
				frame1 = new int[]{1};
			} else {
				frame0 = new int[]{2,2, 0,0};
				frame1 = new int[]{3,3, 1,1};
			}
		} else if (type % 4 == 1) {
			if (type < 4) {
					frame0 = new int[]{4};
					frame1 = new int[]{5};
			} else {
				frame0 = new int[]{6,6, 4,4};
				frame1 = new int[]{7,7, 5,5};
			}
		} else  if (type % 4 == 2) {
			if (type < 4) {
				frame0 = new int[]{8};
				frame1 = new int[]{9};
			} else {
				frame0 = new int[]{10,10, 8,8};
				frame1 = new int[]{11,11, 9,9};
			}
		} else {
			if (HP == 4) {
				if (type < 4) {
					frame0 = new int[]{16,12};
					frame1 = new int[]{17,13};
				} else {
					frame0 = new int[]{18,18, 12,12};
					frame1 = new int[]{19,19, 13,13};
				}
			} else if (HP == 3) {
				frame0 = new int[]{14,12};
				frame1 = new int[]{15,13};
			} else if (HP == 2) {
				frame0 = new int[]{14,16};
				frame1 = new int[]{15,17};
			} else {
				frame0 = new int[]{12};
				frame1 = new int[]{13};
			}
		}
		setMoveFrame(frame0, frame1);
	}
	/**
	 * Frames are rebuilt from the copied type and HP rather than taken from the source tank.
	 */
	public EnemyTank(EnemyTank t) {
		super(t);
		this.score = t.score;
		this.type = t.type;
		this.isTwoSpeed = t.isTwoSpeed;
		setEnemySeqs();
	}
	public final int getType() {
		return type;
	}
	public final int getScore() {
		return score;
	}
	/**
	 * Type 7 drops its item on the first hit, when HP goes from 4 to 3; types 4 to 6 drop theirs
	 * only when HP reaches 0.
	 */
	public void getHit() {
		HP--;
		setEnemySeqs();
		if (HP == 3 && type == 7) {  // 类型7的坦克第一次被击中时出道具
			SceneMain.sItem.setType(SceneMain.random.nextInt(SceneMain.MAX_ITEM_NUM));
			SceneMain.sItem.randomPosition();
			SceneMain.sItem.setVisible(true);
			SoundUtil.playSE(R.raw.itemgen);
		}  else if (type != 7 && type >= 4 && HP == 0) {  // 其他类型不小于4的坦克被击毁时出道具
			SceneMain.sItem.setType(SceneMain.random.nextInt(SceneMain.MAX_ITEM_NUM));
			SceneMain.sItem.randomPosition();
			SceneMain.sItem.setVisible(true);
			SoundUtil.playSE(R.raw.itemgen);
		}
	}
	
	 
	public void run() {
		while (run) {
			begin = System.currentTimeMillis();
			if (visible) {
				nextFrame();
				// Firing sits inside this check too, so a frozen tank neither moves nor shoots.
				if (!SceneMain.clockEated) { // 如果没有吃到时钟,那么坦克就是活动的
					if (!isTwoSpeed) {
						isMoveTime = !isMoveTime;
					}
					if (isTwoSpeed || isMoveTime) {
						// Saved so a collision with another tank can put the tank back where it
						// was.
						int ox = x, oy = y;
						move();
						// Only the first collision found is handled and counted: border, then map
						// cells, then other tanks and the player.
						if (collidesBorder()) {
							revizeWithBorder();
							collidesCount++;
						} else if (CheckCellCollistion(true, true)) {
							collidesCount++;// 和砖块障碍碰撞
						} else if (!collidesWhenBore) { // 出生时未与其他坦克重叠
							boolean collides = false;
							for (int i = 0; i < SceneMain.MAX_SCREEN_ENEMY_NUM; i++) {  //与敌方坦克碰撞
								if (SceneMain.sEnemys[i] != null && SceneMain.sEnemys[i] != this && !SceneMain.sEnemys[i].collidesWhenBore) {
									if (collidesWith(SceneMain.sEnemys[i], true)) {
										collides = true;
										setPosition(ox, oy);
										collidesCount++;
										break;
									}
								}
							}
							if (!collides && !SceneMain.sPlayer.collidesWhenBore) {  //与主角碰撞
								if (collidesWith(SceneMain.sPlayer, true)) {
									setPosition(ox, oy);
									collidesCount++;
								}
							}
						} else {
							CheckCollidesWhenBore();   // 出生时重叠, 检查是否已分开
						}
						
						// 改变方向
						int oldDir = curDir;
						// Odd directions move along x and even along y, so this checks whether the
						// tank sits on a half-cell boundary of its moving axis.
						if ((oldDir % 2 == 1 && x % (SceneMain.CELL_WIDTH / 2) == 0)
								|| (oldDir % 2 == 0 && y % (SceneMain.CELL_HEIGHT / 2) == 0)) {
							// 对齐半格时 有几率转向垂直方向
							if (SceneMain.random.nextFloat() < PROBAB_XYTURN || collidesCount >= MAX_COLLISION_COUNT) {
								// Adds 1 or 3, which always gives a perpendicular direction: from
								// 1 the result is 2 or 0.
								int newDir = (oldDir + 1 + SceneMain.random.nextInt(2) * 2) % 4;  // 垂直转向
								setDir(newDir);
								collidesCount = 0;
							}
						} else {
							// 其他时刻 有几率改变方向  
							if (SceneMain.random.nextFloat() < PROBAB_TURN || collidesCount >= MAX_COLLISION_COUNT) {
								// Adds 0 or 2, keeping or reversing the direction: from 3 the
								// result is 3 or 1.
								int newDir = (SceneMain.random.nextInt(2) * 2 + oldDir) % 4;  // 保持或反向
								setDir(newDir);
								collidesCount = 0;
							}
						}
					}
					// 发射子弹
					if (SceneMain.random.nextFloat() < PROBAB_FIREBULLET) {
						fireBullet();
					}
				}
			}
			end = System.currentTimeMillis();
			// Sleeps off the rest of a 16 ms pass, so a pass that took 5 ms sleeps 11 ms.
			if (end - begin < 16) {
				try {
					Thread.sleep(16 - end + begin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The flag is read again under the lock so that a resume which already happened does
			// not leave this thread waiting.
			if (SceneMain.gamePaused) {  //等待游戏继续
				synchronized (GameView.mainThread) {
					try {
						// While still paused, this blocks until another thread notifies on
						// GameView.mainThread.
						if (SceneMain.gamePaused)
							GameView.mainThread.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Sets collidesWhenBore while this tank overlaps any other enemy, whatever that enemy's own
	 * flag, or the player; it clears once all overlaps end.
	 */
	public void CheckCollidesWhenBore() {
		boolean collides = false;
		for (int i = 0; i < SceneMain.MAX_SCREEN_ENEMY_NUM; i++) {
			if (SceneMain.sEnemys[i] != null && SceneMain.sEnemys[i] != this) {
				if (collidesWith(SceneMain.sEnemys[i], true)) {
					collides = true;
					break;
				}
			}
		}
		if (collides || collidesWith(SceneMain.sPlayer, true)) {
			collidesWhenBore = true;
		} else {
			collidesWhenBore = false;
		}
	}
	/**
	 * Each call creates a new thread.
	 */
	public void start() {
		run = true;
		enematedThread = new Thread(this);
		enematedThread.start();
	}
	/**
	 * The loop exits after its current pass; a thread waiting for pause to end stays blocked until
	 * notified.
	 */
	public void stop() {
		run = false;
		if (enematedThread != null) {
			enematedThread = null;
		}
	}
}
