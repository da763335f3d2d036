/*
 * Plays an explosion animation on its own thread once made visible, then reacts to what exploded
 * when the frames run out. setVisible(true) spawns a thread that steps frames about every 16 ms.
 * At the last frame the sprite hides itself, which clears the run flag so the thread exits. The
 * owner type, set by the caller, picks the follow-up: show the game-over sprite, or count down the
 * remaining enemies and show the Score at this explosion's index. The loop blocks on
 * GameView.mainThread while SceneMain.gamePaused is set.
 */
package newWind.tank.common;

import android.graphics.Bitmap;

import newWind.tank.game.GameView;

/**
 * 爆炸精灵
 */
public class BigExplode extends Sprite implements Runnable {

	private long begin, end;
	private Thread enematedThread = null;
	private volatile boolean run;
	/**
	 * Points shown by showScore; the caller sets it before the animation ends.
	 */
	int value = 0;
	protected int owner_type;

	public static int OWNER_TYPE_DESROY_HOME = 0;// 基地被毁导致的死亡
	public static int OWNER_TYPE_DESROY_PLAYER = 1;// 玩家死亡
	public static int OWNER_TYPE_DESTROY_ENEMY = 2;// 敌人被摧毁
	public static int OWNER_TYPE_EAT_ITEM = 3;// 玩家吃掉道具

	public BigExplode(Bitmap bitmap, int width, int height) {
		super(bitmap, width, height);
		// Indices 0–3 keep the default frame 0, and each later frame index appears four times in a
		// row, so the sequence ends on frame 2.
		int[] frameSequence = new int[24];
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

		frameSequence[16] = 4;
		frameSequence[17] = 4;
		frameSequence[18] = 4;
		frameSequence[19] = 4;

		frameSequence[20] = 2;
		frameSequence[21] = 2;
		frameSequence[22] = 2;
		frameSequence[23] = 2;

		this.setFrameSequence(frameSequence);
	}

	@Override
	public void run() {
		while (run) {
			begin = System.currentTimeMillis();
			if (visible) {
				if (frameEnd()) {
					// Hiding goes through this class's override, which clears run, so this is the
					// thread's last pass.
					this.setVisible(false);
					nextFrame();
					// 假如游戏死亡
					if (owner_type == OWNER_TYPE_DESROY_HOME) {
						// The isVisible check keeps a second explosion from restarting game over;
						// the sprite is centred horizontally and placed at GAME_HEIGHT.
						if (!SceneMain.sGameOver.isVisible()) {
							SceneMain.sGameOver.setPosition(SceneMain.GAME_WIDTH
									/ 2 - SceneMain.sGameOver.getWidth() / 2,
									SceneMain.GAME_HEIGHT);
							SceneMain.sGameOver.setVisible(true);
							SceneMain.sGameOver.start();
						}
					} else if (owner_type == OWNER_TYPE_DESROY_PLAYER) {
						// Game over follows a player explosion only when curPlayerNum is already
						// 0.
						if (SceneMain.curPlayerNum == 0) {
							if (!SceneMain.sGameOver.isVisible()) {
								SceneMain.sGameOver.setPosition(
										SceneMain.GAME_WIDTH / 2
												- SceneMain.sGameOver
														.getWidth() / 2,
										SceneMain.GAME_HEIGHT);
								SceneMain.sGameOver.setVisible(true);
								SceneMain.sGameOver.start();
							}
						}
					} else {
						int left;
						// Explosions run on separate threads, so the decrement and its read share
						// one class-wide lock; reaching 0 marks the stage done.
						synchronized (BigExplode.class) {
							left = --SceneMain.curEnemyNum;
						}
						if (left == 0) {
							if (!SceneMain.sPlayer.active)
								SoundUtil.pauseBGM();
							SceneMain.curGameFlag = SceneMain.GAME_FLAG_DONE;
						}
						if (owner_type == OWNER_TYPE_DESTROY_ENEMY) {
							showScore();
						}
					}
				} else {
					nextFrame();
				}
			}
			end = System.currentTimeMillis();
			// Pads each pass to at least 16 ms: a pass that took 5 ms sleeps 11 ms.
			if ((end - begin) < 16) {
				try {
					Thread.sleep(16 - end + begin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The flag is checked again inside the monitor so that a resume between the two checks
			// does not leave this thread waiting.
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

	private void showScore() {
		int i = 0;
		// The Score used is the one at this explosion's own index in sBigExplodes.
		for (i = 0; i < SceneMain.sBigExplodes.length; i++) {
			if (SceneMain.sBigExplodes[i] == this) {
				break;
			}
		}
		Score score = SceneMain.sScores[i];
		score.setValue(value);
		score.AlignCenterWith(this);
		score.setVisible(true);

	}

	public void setOwnerType(int type) {
		owner_type = type;
	}

	public int getOwnerType() {
		return owner_type;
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

	/**
	 * Each call starts a new thread on this object; stop() only clears the shared flag and drops
	 * the reference, so a running thread ends after its current pass.
	 */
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
}
