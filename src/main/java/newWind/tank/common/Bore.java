/*
 * Plays the spawn animation for an enemy or for the player, and creates or places that tank.
 * Making it visible decides by position. At y <= 0 it builds an EnemyTank from the stage's enemy
 * list, gives it its slice of the shared bullet pool and adds it to the layers. Otherwise it moves
 * the player there and spends one from curPlayerNum. The thread started by start() steps frames
 * about every 16 ms. At the last frame it shows the waiting tank, and an enemy's own thread is
 * started then.
 */
package newWind.tank.common;

import android.graphics.Bitmap;

import newWind.tank.game.GameView;

public class Bore extends Sprite implements Runnable {
	private long begin, end;
	private volatile boolean run;
	/**
	 * Set by setVisible(true) for an enemy spawn; run() relies on it being set before the frames
	 * end.
	 */
	private EnemyTank enemy;

	public Bore(Bitmap bitmap, int width, int height) {
		super(bitmap, width, height);
		// Frames climb from 0 to 3 and back, rest on frame 0 at indices 26–31, then climb and fall
		// again, ending on frame 0 at 54–55.
		int[] frameSequence = new int[14 * 4];
		frameSequence[4] = 1;
		frameSequence[5] = 1;
		frameSequence[6] = 1;
		frameSequence[7] = 1;

		frameSequence[8] = 2;
		frameSequence[9] = 2;
		frameSequence[10] = 2;
		frameSequence[11] = 2;

		frameSequence[12] = 3;
		frameSequence[13] = 3;
		frameSequence[14] = 3;
		frameSequence[15] = 3;

		frameSequence[16] = 3;
		frameSequence[17] = 3;
		frameSequence[18] = 2;
		frameSequence[19] = 2;

		frameSequence[20] = 2;
		frameSequence[21] = 2;
		frameSequence[22] = 1;
		frameSequence[23] = 1;

		frameSequence[24] = 1;
		frameSequence[25] = 1;
		frameSequence[32] = 1;
		frameSequence[33] = 1;

		frameSequence[34] = 1;
		frameSequence[35] = 1;
		frameSequence[36] = 2;
		frameSequence[37] = 2;

		frameSequence[38] = 2;
		frameSequence[39] = 2;
		frameSequence[40] = 3;
		frameSequence[41] = 3;

		frameSequence[42] = 3;
		frameSequence[43] = 3;
		frameSequence[44] = 3;
		frameSequence[45] = 3;

		frameSequence[46] = 2;
		frameSequence[47] = 2;
		frameSequence[48] = 2;
		frameSequence[49] = 2;

		frameSequence[50] = 1;
		frameSequence[51] = 1;
		frameSequence[52] = 1;
		frameSequence[53] = 1;

		this.setFrameSequence(frameSequence);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		/**
		 * 出生动画开始时，如果是敌人则创建敌人坦克，如果是玩家则设置玩家的出生位置
		 */
		if (visible) {
			if (y <= 0) {
				// Count of enemies already spawned this stage, used as the index into the stage's
				// enemy type row.
				int nextE = SceneMain.MAX_ENEMY_NUM - SceneMain.backEnemyNum;
				int type = SceneMain.EnemyDatas[SceneMain.curStage % SceneMain.MAX_STAGE_NUM][nextE];
				// The 4th, 11th and 18th enemies take the prototype four places further on, and
				// any item still on screen is hidden.
				if (nextE == 3 || nextE == 10 || nextE == 17) {
					type += 4;
					// 隐藏道具
					if (SceneMain.sItem.isVisible()) {
						SceneMain.sItem.setVisible(false);
					}
				}
				SceneMain.backEnemyNum--;
				int i = 0;
				// First empty on-screen enemy slot; in Bullet the same index also picks this
				// enemy's big explosion sprite.
				for (; i < SceneMain.MAX_SCREEN_ENEMY_NUM; i++) {
					if (SceneMain.sEnemys[i] == null) {
						break;
					}
				}
				SceneMain.sEnemys[i] = new EnemyTank(SceneMain.sEnemyProtoTypes[type]);
				SceneMain.sEnemys[i].setPosition(x, y);
				SceneMain.sEnemys[i].setDir(2);
				Bullet[] bs = new Bullet[SceneMain.MAX_ENEMY_BULLET_NUM];
				// Slot i owns pool entries from i*MAX_ENEMY_BULLET_NUM up to the next slot's
				// start; with 2 bullets per enemy, slot 1 gets entries 2 and 3.
				for (int j = 0; j < SceneMain.MAX_ENEMY_BULLET_NUM; j++) {
					bs[j] = SceneMain.sBullets[i * SceneMain.MAX_ENEMY_BULLET_NUM + j];
				}
				SceneMain.sEnemys[i].setBullets(bs);

				SceneMain.layerManager
						.addLayer(SceneMain.sEnemys[i], SceneMain.Z_ENEMY);
				enemy = SceneMain.sEnemys[i];
			} else {
				// The player stays inactive until the animation ends, and is turned to face
				// direction 0 (up).
				SceneMain.curPlayerNum--;
				SceneMain.sPlayer.active = false;
				SceneMain.sPlayer.setPosition(x, y);
				// 如果是测试版本则直接升三级
				if (SceneMain.isTest) {
					SceneMain.sPlayer.setGrade(3);
				}
				SceneMain.sPlayer.setDir(0);
			}
		}
	}

	@Override
	public void run() {
		while (run) {
			begin = System.currentTimeMillis();
			if (visible) {
				if (frameEnd()) {
					// This class clears run only in stop(), so the thread keeps looping, idle,
					// after the sprite hides.
					setVisible(false);
					nextFrame();
					// y > 0 is the player case, matching the split in setVisible; the helmet is
					// kept for half of SECOND10_FRAMES.
					if (y > 0) {
						SceneMain.sPlayer.setVisible(true);
						SceneMain.sHelmet
								.setKeepFrames(SceneMain.SECOND10_FRAMES / 2);
						SceneMain.sPlayer.updateHelmetPos();
						SceneMain.sPlayer.CheckCollidesWhenBore();
					} else {
						// 检查是否与玩家碰撞
						enemy.CheckCollidesWhenBore();
						// Collision is checked before the enemy becomes visible and its own thread
						// starts.
						enemy.setVisible(true);
						enemy.start();
					}
				} else {
					nextFrame();
				}
			}
			end = System.currentTimeMillis();
			if ((end - begin) < 16) {
				try {
					Thread.sleep(16 - end + begin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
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

	/**
	 * Each call starts another thread over the same run flag.
	 */
	public void start() {
		run = true;
		Thread c = new Thread(this);
		c.start();
	}

	public void stop() {
		run = false;
	}

}
